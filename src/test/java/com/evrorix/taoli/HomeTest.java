/*
 * Robolectric tests of the home screen against StubServer and the app's files. They cover merging
 * the song list from the server, the message dialog shown at startup, recording and deleting
 * history, the drawer's web pages and the action bar and remove-ad items. Shared state is reached
 * through singletons such as MainData and AdManager. Whenever a check depends on something read
 * while the screen is created, HomeActivity is built again with Robolectric.buildActivity.
 */
package com.evrorix.taoli;

import static com.evrorix.taoli.TestApp.idleUntil;
import static com.evrorix.taoli.TestApp.latestDialog;
import static com.evrorix.taoli.TestApp.launch;
import static com.evrorix.taoli.TestApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrorix.taoli.Activity.CouponActivity;
import com.evrorix.taoli.Activity.HomeActivity;
import com.evrorix.taoli.Activity.SearchActivity;
import com.evrorix.taoli.Activity.ShowActivity;
import com.evrorix.taoli.Activity.WebActivity;
import com.evrorix.taoli.Activity.home.SongListFragment;
import com.evrorix.taoli.manager.AdManager;
import com.evrorix.taoli.model.QuPu;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The parameters UrlUtils appends after each page's own query in this setup, beginning with
     * "&".
     */
    private static final String APP_PARAMS = "&os=android&pname=com.evrorix.taoli&vname=1.0&vcode=1";

    /**
     * Selects a page and runs the main looper. Because only the current page is resumed, isResumed
     * identifies the visible tab's fragment.
     */
    private static ListView tab(HomeActivity home, int position) {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment instanceof SongListFragment) {
                // The fragment's view is the ListView itself, since onCreateView returns it
                // directly.
                return (ListView) fragment.getView();
            }
        }
        throw new AssertionError("no list in tab " + position);
    }

    /**
     * Replaces data.json in the app's files directory and has MainData load it again, so later
     * reads see the new list.
     */
    private static void writeSongList(HomeActivity home, String songList) {
        Util.writeStringToFile(songList, new File(home.getFilesDir(), "data.json"));
        MainData.getInstance(null).load();
    }

    @Test
    public void listUpdateMergesServerSongsAndRefreshesTheTab() throws Exception {
        final MainData mainData = MainData.getInstance(null);
        HomeActivity home = launch(HomeActivity.class, null);
        // Starts from the bundled data.json asset.
        writeSongList(home, Util.readStringFromAssetFile(home, "data.json"));
        // A file for song 1002 is planted so the test can see it removed once the server marks
        // that song.
        Util.writeStringToFile("old", mainData.getSongFile("1002"));

        mainData.sync();
        // sync completes in the background, so the test waits until the merged list holds five
        // songs.
        idleUntil(() -> mainData.getSongList().size() == 5);

        String ids = "";
        for (JSONObject song : mainData.getSongList()) {
            ids += song.getString("id") + " ";
        }
        // The merged order; 1002 sits at index 2, which the next line checks.
        assertEquals("1005 1004 1002 1003 1001 ", ids);
        // The server's mark for 1002 arrives as delete_flag 1, and its local file is deleted.
        assertEquals(1, mainData.getSongByIndex(2).optInt("delete_flag"));
        assertFalse(mainData.getSongFile("1002").exists());
        // The full-list tab shows all five titles in merged order, including the flagged song.
        assertEquals(Arrays.asList("梁祝", "康定情歌", "送别", "茉莉花", "二泉映月"), rows(tab(home, 0)));
    }

    @Test
    public void messageDialogOffersTheUrlOnlyWhenThereIsOne() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        writeSongList(home, "{\"message\": {\"title\": \"新曲谱\", \"url\": \"http://localhost:18080/web/news.php\"}}");
        // A new activity is built because the message dialog is shown while the screen is being
        // created.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // When the message has a url the dialog has two buttons, and the positive one opens the
        // url as the started intent's data.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:18080/web/news.php", shadowOf(home).getNextStartedActivity().getDataString());

        writeSongList(home, "{\"message\": {\"title\": \"新曲谱\"}}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dialog = (AlertDialog) latestDialog();
        // Without a url the negative button is hidden and the positive one only closes the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shownSongLeadsHistoryAndLongPressDeletesIt() throws Exception {
        // Song 1001 has a local file, so ShowActivity has a score to show.
        Util.writeStringToFile("score", MainData.getInstance(null).getSongFile("1001"));
        HomeActivity home = launch(HomeActivity.class, null);
        ListView songs = tab(home, 0);
        // Row 4 of the bundled list is song 1001, "二泉映月".
        songs.performItemClick(null, 4, 0);
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals("1001", ((QuPu) show.getSerializableExtra("qupu")).getQupuUuid());
        // Running ShowActivity's setup is what records the song in the history.
        Robolectric.buildActivity(ShowActivity.class, show).setup();

        ListView history = tab(home, 1);
        assertEquals(Arrays.asList("二泉映月"), rows(history));
        // Long-presses the only history row and confirms the deletion.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The row disappears from the list and from MainData's stored history.
        assertTrue(rows(history).isEmpty());
        assertEquals(0, MainData.getInstance(null).readHistory().length());
    }

    /**
     * Chooses a drawer menu item and expects a WebActivity intent whose "url" contains each given
     * part; the url is the failure message.
     */
    private static void assertOpensPage(HomeActivity home, int item, String... parts) {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        for (String part : parts) {
            assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains(part));
        }
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        // Each page title is percent-encoded as UTF-8 and followed directly by the app parameters.
        assertOpensPage(home, R.id.action_qiupu, "http://localhost:18080/web/qiupu.php?title=%E6%B1%82%E8%B0%B1" + APP_PARAMS);
        assertOpensPage(home, R.id.action_donate, "http://localhost:18080/web/donate.php?title=%E6%8D%90%E5%8A%A9" + APP_PARAMS);
        assertOpensPage(home, R.id.action_version, "http://localhost:18080/web/version.php?title=%E7%89%88%E6%9C%AC" + APP_PARAMS);
        // The feedback page has a second parameter, thread_key, so its parts are checked one by
        // one: the map's order decides which comes first.
        assertOpensPage(home, R.id.action_feedback, "http://localhost:18080/web/post.php?", "thread_key=taoli", "title=%E5%8F%8D%E9%A6%88%E5%BB%BA%E8%AE%AE", APP_PARAMS);

        String url = "http://localhost:18080/web/donate.php?title=%E6%8D%90%E5%8A%A9" + APP_PARAMS;
        // Built straight from a donate address, the screen decodes "捐助" for its title and loads
        // the address unchanged.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals("捐助", web.getSupportActionBar().getTitle());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(web.isFinishing());
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void actionBarAndRemoveAdItems() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View navigation = home.findViewById(R.id.navigation);
        // The home item toggles the drawer: open the first time, closed the second.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(navigation));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Menu menu = ((NavigationView) navigation).getMenu();
        // With ads showing, the remove-ad item is visible and opens CouponActivity.
        assertTrue(menu.findItem(R.id.action_remove_ad).isVisible());
        menu.performIdentifierAction(R.id.action_remove_ad, 0);
        assertEquals(CouponActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once ads are off, a newly built screen hides the item.
        AdManager.getInstance().setAdShow(false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.action_remove_ad).isVisible());
        AdManager.getInstance().setAdShow(true);
        // With ads back on but the server value set to "0", the item is still hidden.
        writeSongList(home, "{\"android_can_remove_ad\": \"0\"}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.action_remove_ad).isVisible());
    }
}
