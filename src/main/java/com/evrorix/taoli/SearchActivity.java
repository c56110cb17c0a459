/*
 * Search screen that switches one ListView between two modes, driven by the SearchView text. With
 * empty text it lists saved search keywords; otherwise it lists the titles of catalogue songs
 * matching the text. Tapping a keyword puts it into the search box, which switches to song mode.
 * Tapping a song sets MainData.currentSong and opens ShowActivity. Submitting a query saves it as
 * a keyword, and long-pressing a keyword offers to delete it.
 */
package com.evrorix.taoli;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView mListView;

    /**
     * Matching songs in list order; ListView positions index into it while mKeyword is set.
     */
    private ArrayList<JSONObject> mListViewData = null;
    /**
     * Keywords shown in keyword mode; ListView positions index into it in that mode.
     */
    private ArrayList<String> mListViewKey = null;
    /**
     * Non-null only while song results are shown; the click handler uses it to tell which mode is
     * on screen.
     */
    private String mKeyword = null;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("搜索");

        mSearchView = findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(this);

        mListView = findViewById(R.id.songListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mListViewData keeps the last results even after returning to keyword mode, so
                // mKeyword is what decides the mode.
                if (mKeyword != null && mListViewData != null) {
                    MainData.getInstance(SearchActivity.this).currentSong = mListViewData.get(position);
                    Intent intent = new Intent(SearchActivity.this, ShowActivity.class);
                    SearchActivity.this.startActivity(intent);
                } else {
                    String key = mListViewKey.get(position);
                    // Setting the query without submitting fires onQueryTextChange and shows
                    // matching songs, but does not save the keyword again.
                    mSearchView.setQuery(key, false);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // remove the record if we are browsing records
                if (mSearchView.getQuery().length() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setMessage("要删除这条记录吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reloads the keyword list so the deleted entry disappears from the
                            // adapter.
                            MainData.getInstance(SearchActivity.this).writeSearchKeyword(mListViewKey.get(position), true);
                            onDataChanged("");
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
                return true;
            }
        });

        onDataChanged("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isAccept;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                isAccept = true;
                break;
            }
            default:
                isAccept = super.onOptionsItemSelected(item);
                break;
        }
        return isAccept;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke rebuilds the list; clearing the text goes back to the keyword list.
        onDataChanged(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Saves the keyword at the front of the history; returning true marks the submit as
        // handled here.
        MainData.getInstance(this).writeSearchKeyword(query);
        return true;
    }

    public void onDataChanged(final String key) {
        ArrayList<String> songList = new ArrayList<String>();

        if (key.length() > 0) {
            mKeyword = key;
            mListViewData = MainData.getInstance(this).searchSongs(key);
            for (int i = 0; i < mListViewData.size(); i++) {
                songList.add(mListViewData.get(i).optString("title"));
            }
        } else {
            mKeyword = null;
            JSONArray data = MainData.getInstance(this).readSearchHistory();
            for (int i = 0; i < data.length(); i++) {
                songList.add(data.optString(i));
            }
            // Only keyword mode replaces mListViewKey, so the keyword positions stay valid until
            // the next return to keyword mode.
            mListViewKey = songList;
        }

        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, songList);
        mListView.setAdapter(itemsAdapter);
    }
}
