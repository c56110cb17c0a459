/*
 * Drives the search screens with Robolectric: a keyword filters the song list, an empty query
 * lists saved keywords instead, and clicks or long presses on rows open a song, refill the query
 * or delete a keyword. Saved keywords are checked both on screen and in MainData's stored search
 * history.
 */
package com.evrorix.taoli;

import static com.evrorix.taoli.TestApp.latestDialog;
import static com.evrorix.taoli.TestApp.launch;
import static com.evrorix.taoli.TestApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import com.evrorix.taoli.Activity.ShowActivity;
import com.evrorix.taoli.model.QuPu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Long-pressing row 0 must open an AlertDialog whose positive button confirms; idling the main
     * looper then runs work the click posted before the caller reads the rows.
     */
    private static void deleteFirstRow(ListView list) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchOpensSongAndKeepsKeywords() throws Exception {
        Activity search = launch(com.evrorix.taoli.Activity.SearchActivity.class, null);
        SearchView query = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.songListView);

        query.setQuery("茉莉", false);
        assertEquals(Arrays.asList("茉莉花"), rows(list));
        // Neither listed title contains 民歌, and 送别 does not contain 李叔同, so matching goes beyond
        // titles.
        query.setQuery("民歌", false);
        assertEquals(Arrays.asList("康定情歌", "茉莉花"), rows(list));
        query.setQuery("李叔同", false);
        assertEquals(Arrays.asList("送别"), rows(list));

        query.setQuery("民歌", false);
        list.performItemClick(null, 1, 0);
        // Clicking row 1 (茉莉花, song 1003) twice still saves 民歌 only once, as the history check
        // shows.
        list.performItemClick(null, 1, 0);
        Intent show = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("1003", ((QuPu) show.getSerializableExtra("qupu")).getQupuUuid());
        assertEquals("[\"民歌\"]", MainData.getInstance(null).readSearchHistory().toString());

        query.setQuery("", false);
        assertEquals(Arrays.asList("民歌"), rows(list));
        // Clicking a history row puts its keyword back in the query, which lists its two songs
        // again.
        list.performItemClick(null, 0, 0);
        assertEquals("民歌", query.getQuery().toString());
        assertEquals(2, rows(list).size());

        query.setQuery("", false);
        deleteFirstRow(list);
        assertTrue(rows(list).isEmpty());
        assertEquals(0, MainData.getInstance(null).readSearchHistory().length());
    }

    @Test
    public void olderSearchSavesSubmittedQueries() throws Exception {
        // This SearchActivity is the one in the com.evrorix.taoli package, not the Activity
        // package's; here queries are submitted, and saved keywords list newest first, so deleting
        // row 0 removes 送别 and leaves 二泉.
        Activity search = launch(SearchActivity.class, null);
        SearchView query = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.songListView);

        query.setQuery("二泉", true);
        assertEquals(Arrays.asList("二泉映月"), rows(list));
        query.setQuery("送别", true);
        query.setQuery("", false);
        assertEquals(Arrays.asList("送别", "二泉"), rows(list));

        deleteFirstRow(list);
        assertEquals(Arrays.asList("二泉"), rows(list));
    }
}
