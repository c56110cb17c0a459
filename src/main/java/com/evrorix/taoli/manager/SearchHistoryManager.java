/*
 * A singleton that passes song searches and the search-keyword history to MainData. searchSongs
 * turns each matched JSON song into a QuPu with fromJson and keeps MainData's order. The keyword
 * methods return MainData's resulting JSONArray, so a caller can redraw the history straight from
 * the return value.
 */
package com.evrorix.taoli.manager;

import com.evrorix.taoli.MainData;
import com.evrorix.taoli.common.util.AppContext;
import com.evrorix.taoli.model.QuPu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryManager {
    private static final SearchHistoryManager instance = new SearchHistoryManager();

    public static SearchHistoryManager getInstance() {
        return instance;
    }

    private MainData mainData() {
        return MainData.getInstance(AppContext.getContext());
    }

    public List<QuPu> searchSongs(String key) {
        List<QuPu> songs = new ArrayList<>();
        for (JSONObject song : mainData().searchSongs(key)) {
            songs.add(QuPu.fromJson(song));
        }
        return songs;
    }

    public JSONArray readSearchHistory() {
        return mainData().readSearchHistory();
    }

    public JSONArray writeSearchKeyword(String key) {
        return mainData().writeSearchKeyword(key);
    }

    /**
     * The delete flag is passed through unchanged, letting one call either add or remove a
     * keyword.
     */
    public JSONArray writeSearchKeyword(String key, boolean delete) {
        return mainData().writeSearchKeyword(key, delete);
    }
}
