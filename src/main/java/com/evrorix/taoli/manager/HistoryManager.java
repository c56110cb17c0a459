/*
 * A singleton that records a shown song in MainData's history by turning the QuPu into its {"id",
 * "title"} JSON form; the history tab in SongListFragment reads these entries back.
 */
package com.evrorix.taoli.manager;

import com.evrorix.taoli.MainData;
import com.evrorix.taoli.common.util.AppContext;
import com.evrorix.taoli.model.QuPu;

public class HistoryManager {
    private static final HistoryManager instance = new HistoryManager();

    public static HistoryManager getInstance() {
        return instance;
    }

    public void writeHistory(QuPu quPu) {
        MainData.getInstance(AppContext.getContext()).writeHistory(quPu.toJson());
    }
}
