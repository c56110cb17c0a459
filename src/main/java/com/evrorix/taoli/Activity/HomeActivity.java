/*
 * Main screen: a ViewPager of tabs built by HomePagerAdapter and linked to a TabLayout, plus a
 * navigation drawer opened from the action-bar home button. Drawer items and action-bar items
 * share one handler, onOptionsItemSelected, which opens web pages, search or the coupon screen and
 * then toggles the drawer. On creation it may show a server message read from QuPuManager's
 * "message" object. It also registers itself with MainData through a WeakReference, so MainData
 * can later call onMainDataChanged to make each SongListFragment refresh.
 */
package com.evrorix.taoli.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.evrorix.taoli.Activity.home.SongListFragment;
import com.evrorix.taoli.Activity.home.adapter.HomePagerAdapter;
import com.evrorix.taoli.MainData;
import com.evrorix.taoli.R;
import com.evrorix.taoli.common.util.AppContext;
import com.evrorix.taoli.common.util.StringUtils;
import com.evrorix.taoli.common.util.ObjectUtils;
import com.evrorix.taoli.common.util.UrlUtils;
import com.evrorix.taoli.common.browser.BrowserUtils;
import com.evrorix.taoli.manager.AdManager;
import com.evrorix.taoli.manager.QuPuManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * Shows nothing unless QuPuManager has a "message" object with a non-empty "title"; that title
     * becomes the dialog text. For example, {"title":"Hi"} gives a single-button dialog that only
     * closes, while adding a non-empty "url" makes confirm open that URL in the browser.
     */
    private void showMessageDialog() {
        final JSONObject message = QuPuManager.getInstance().optObject("message");
        if (ObjectUtils.isNull(message)) return;
        if (message.optString("title", "").equalsIgnoreCase("")) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message.optString("title"));
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The url is read again at click time from the same final JSONObject, so it
                // matches what the dialog was built from.
                String url = message.optString("url", "");
                if (StringUtils.notEmpty(url)) {
                    BrowserUtils.startBrowser(HomeActivity.this, url);
                }
            }
        });
        // A cancel button is added only when there is a link, so a plain notice has one button and
        // a notice with a link lets the user decline opening it.
        if (StringUtils.notEmpty(message.optString("url", ""))) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks the views up on every call instead of keeping fields; it closes the drawer if open and
     * opens it otherwise.
     */
    private void toggleDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigation = findViewById(R.id.navigation);
        if (drawer.isDrawerOpen(navigation)) {
            drawer.closeDrawer(navigation);
        } else {
            drawer.openDrawer(navigation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        HomePagerAdapter adapter = new HomePagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        TabLayout tabs = findViewById(R.id.tabs);
        // Once linked, the tabs take their titles from the adapter's page titles and switch pages
        // together with the pager.
        tabs.setupWithViewPager(viewPager);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The home button shows a menu icon instead of the up arrow; pressing it reaches
        // onOptionsItemSelected as android.R.id.home, which toggles the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.action_open, R.string.action_close);
        drawer.addDrawerListener(drawerToggle);
        // syncState brings the toggle's indicator in line with the drawer's current open or closed
        // state after the listener is attached.
        drawerToggle.syncState();

        NavigationView navigation = findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Drawer taps are routed into onOptionsItemSelected, so each item id there serves
                // both the drawer and the action-bar menu.
                return HomeActivity.this.onOptionsItemSelected(item);
            }
        });

        MenuItem menuItem = navigation.getMenu().findItem(R.id.action_remove_ad);
        // The remove-ads entry is visible only while ads are shown and AdManager allows removing
        // them. It is set only here in onCreate, so a change made on the coupon screen appears the
        // next time this activity is created.
        menuItem.setVisible(AdManager.getInstance().shouldAdShow() && AdManager.getInstance().canRemoveAd());

        showMessageDialog();

        // A weak reference lets MainData call back into this activity without keeping it alive
        // after it is destroyed.
        MainData.getInstance(this).setMainActivity(new WeakReference<HomeActivity>(this));
    }

    /**
     * Called by MainData when the song list update brought new songs: each tab reads its list again.
     */
    public void onMainDataChanged() {
        // Only the fragments the manager currently holds are visited, so only tabs that already
        // exist are refreshed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongListFragment) {
                ((SongListFragment) fragment).refresh();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entries that start another screen from the drawer call toggleDrawer afterwards, which
        // closes the drawer that was just used; search only starts its activity and leaves the
        // drawer alone.
        switch (item.getItemId()) {
            case R.id.action_qiupu:
                WebActivity.qiupu(this);
                toggleDrawer();
                return true;

            case R.id.action_donate:
                WebActivity.donate(this);
                toggleDrawer();
                return true;

            case R.id.action_feedback:
                WebActivity.startBrowser(this, UrlUtils.encodeUrl("/web/post.php", new HashMap<String, String>() {{
                    // The feedback thread key is the app code from AppContext's application info,
                    // so each app build posts to its own thread; the title is a fixed feedback
                    // label.
                    put("thread_key", AppContext.getApplicationInfo().get("appCode"));
                    put("title", "反馈建议");
                }}));
                toggleDrawer();
                return true;

            case R.id.action_version:
                WebActivity.version(this);
                toggleDrawer();
                return true;

            // Here the home button toggles the drawer instead of navigating up.
            case android.R.id.home:
                toggleDrawer();
                return true;

            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;

            case R.id.action_remove_ad:
                startActivity(new Intent(this, CouponActivity.class));
                toggleDrawer();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
