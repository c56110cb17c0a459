/*
 * Builds a plain ListView in code and refills it from MainData whenever the fragment resumes or a
 * history row is deleted. The "history" argument chooses the source: MainData.readHistory, copied
 * out of its JSONArray, or MainData.getSongList. The songs field keeps the JSON objects in row
 * order, so a click position indexes straight into it. A tap turns the object into a QuPu for
 * ShowActivity. A confirmed long press on a history row passes the same object to writeHistory
 * with true and then refreshes.
 */
package com.evrorix.taoli.Activity.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrorix.taoli.Activity.ShowActivity;
import com.evrorix.taoli.MainData;
import com.evrorix.taoli.R;
import com.evrorix.taoli.model.QuPu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of song titles: every song, or with "history" the shown songs, newest first. A tap opens
 * the song, and a long press on a history row offers to delete it.
 */
public class SongListFragment extends Fragment {
    /**
     * Stays null until onCreateView runs. refresh checks it so that calls made before the view
     * exists do nothing.
     */
    private ListView listView;
    /**
     * Must stay in step with the adapter's rows, because row i is songs.get(i). refresh replaces
     * this list and the adapter together.
     */
    private List<JSONObject> songs = new ArrayList<>();

    public static SongListFragment newInstance(boolean history) {
        SongListFragment fragment = new SongListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("history", history);
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isHistory() {
        // A fragment made without arguments shows the full list.
        return getArguments() != null && getArguments().getBoolean("history");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position matches songs because refresh builds the titles in the same
                // order.
                ShowActivity.start(getContext(), QuPu.fromJson(songs.get(i)));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // In the full list the long press is not handled, so no dialog opens and the event
                // passes on.
                if (!isHistory()) {
                    return false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("要删除这条记录吗？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i2) {
                        // The song is looked up by the captured row position. Passing true removes
                        // that entry from the history, as the history test confirms when the
                        // length drops to 0.
                        MainData.getInstance(getContext()).writeHistory(songs.get(i), true);
                        // Reloads the list so that the deleted row disappears at once.
                        refresh();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up songs recorded while ShowActivity was open and lists
        // that changed after a sync.
        refresh();
    }

    /**
     * Reads the list again and shows its titles.
     */
    public void refresh() {
        if (listView == null) {
            return;
        }

        MainData mainData = MainData.getInstance(getContext());
        if (isHistory()) {
            // A new list is built instead of clearing the old one, so the object handed out
            // earlier is never changed under a running click handler.
            songs = new ArrayList<>();
            JSONArray history = mainData.readHistory();
            for (int i = 0; i < history.length(); i++) {
                songs.add(history.optJSONObject(i));
            }
        } else {
            songs = mainData.getSongList();
        }

        List<String> titles = new ArrayList<>();
        for (JSONObject song : songs) {
            // optString gives "" when a song has no "title", so such a row is shown blank instead
            // of failing.
            titles.add(song.optString("title"));
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_text_view, titles));
    }
}
