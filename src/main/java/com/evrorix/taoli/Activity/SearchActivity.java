/*
 * Search screen that shows one list in two modes: with an empty query it lists saved search
 * keywords, and otherwise it lists songs matching the query. Every text change calls
 * onDataChanged, which rebuilds the adapter and sets currentQuery, songs and keywords; the click
 * handlers read these fields to tell the two modes apart. Picking a song opens ShowActivity and
 * saves the query; picking a keyword puts it into the search box, which triggers a new search.
 * Long-pressing a keyword offers to delete it from the history.
 */
package com.evrorix.taoli.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrorix.taoli.R;
import com.evrorix.taoli.manager.SearchHistoryManager;
import com.evrorix.taoli.model.QuPu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private ListView songListView;
    /**
     * songs holds the latest search results and keywords holds the latest history list; both keep
     * their values across mode switches, while currentQuery is null exactly when history is shown.
     */
    private List<QuPu> songs = null;
    private List<String> keywords = null;
    private String currentQuery = null;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("搜索");

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        songListView = findViewById(R.id.songListView);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null currentQuery means history mode, so position i indexes keywords. setQuery
                // with submit set to false still changes the text, which fires onQueryTextChange
                // and switches the list to results.
                if (currentQuery == null || songs == null) {
                    String keyword = keywords.get(i);
                    searchView.setQuery(keyword, false);
                } else {
                    ShowActivity.start(SearchActivity.this, songs.get(i));
                    // The query is saved only when a result is opened, so a search that leads
                    // nowhere is not recorded.
                    SearchHistoryManager.getInstance().writeSearchKeyword(currentQuery);
                }
            }
        });
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A long press does nothing while a query is typed, because the rows are then
                // songs and not deletable keywords; returning true still consumes the press.
                if (searchView.getQuery().length() > 0) {
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                builder.setMessage("要删除这条记录吗？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i2) {
                        // The trailing true is the delete variant of writeSearchKeyword, applied
                        // to the keyword under the pressed row.
                        SearchHistoryManager.getInstance().writeSearchKeyword(keywords.get(i), true);
                        // Reloading with an empty string rebuilds the history list so row
                        // positions match keywords again.
                        SearchActivity.this.onDataChanged("");
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i2) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            }
        });

        // The screen opens in history mode.
        onDataChanged("");
    }

    /**
     * Rebuilds the list for the given text, so that row i maps to songs.get(i) for non-empty text
     * or to keywords.get(i) for empty text. For example, with history ["a","b"] and empty text,
     * tapping row 1 sets the query to "b", which runs this again with "b" and lists its matches.
     */
    public void onDataChanged(String search) {
        List<String> songTitles = new ArrayList<>();

        if (search.length() > 0) {
            currentQuery = search;
            songs = SearchHistoryManager.getInstance().searchSongs(search);
            for (QuPu quPu : songs) {
                songTitles.add(quPu.getQupuName());
            }
        } else {
            currentQuery = null;
            JSONArray array = SearchHistoryManager.getInstance().readSearchHistory();
            for (int i = 0; i < array.length(); i++) {
                songTitles.add(array.optString(i));
            }

            // keywords is the same list handed to the adapter, so it matches the rows one to one.
            keywords = songTitles;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_text_view, songTitles);
        songListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        onDataChanged(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting only hides the keyboard, because results already update on each keystroke.
        searchView.clearFocus();
        return true;
    }
}
