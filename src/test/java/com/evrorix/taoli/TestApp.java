/*
 * Prepares every Robolectric run of the app and holds the tests' shared helpers: onCreate resets
 * singletons and starts the stub server before the app's own start, and the helpers drive the main
 * looper and read dialogs and list rows.
 */
package com.evrorix.taoli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrorix.taoli.common.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app under test: it drops the singletons of the test before and runs the stub server, then
 * starts as the app does.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            // Nulling the static instances makes the app's start build new ones instead of keeping
            // an earlier test's state.
            for (Field field : new Field[] {MainData.class.getDeclaredField("mInstance"), EventBus.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
            // Later calls to StubServer.start return at once, so all tests share one server on
            // server_url's port.
            StubServer.start(getString(R.string.server_url));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Idling runs posted main-thread work; the sleep gives background threads, such as a
            // download, time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the song list update of the app's start has come. */
    static void awaitSync() throws Exception {
        // Only exactly five songs end the wait; any other count makes every launch time out.
        idleUntil(() -> MainData.getInstance(null).getSongList().size() == 5);
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) throws Exception {
        awaitSync();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        // No adapter gives an empty list; each row is String.valueOf of its item.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }
}
