/*
 * Opens scores in the show screens and checks downloading, stored files, a failed download, drawer
 * actions, full-screen toggling, sharing and the back key while an ad is due. Scores come from the
 * stub server's pdf folder, and the stub PDFView marks a loaded file by setting its content
 * description to the file name, which shown reads.
 */
package com.evrorix.taoli;

import static com.evrorix.taoli.TestApp.idleUntil;
import static com.evrorix.taoli.TestApp.latestDialog;
import static com.evrorix.taoli.TestApp.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrorix.taoli.Activity.ShowActivity;
import com.evrorix.taoli.manager.AdManager;
import com.evrorix.taoli.model.QuPu;
import com.google.android.material.navigation.NavigationView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    /**
     * The score goes in as a QuPu under the extra qupu, the same key the search test reads back.
     */
    private static ShowActivity open(String id, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class).putExtra("qupu", new QuPu(id, title));
        return launch(ShowActivity.class, intent);
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/server/stubserver/pdf", name).toPath());
    }

    /**
     * True only when the progress bar is hidden, the view has loaded id.pdf and that song heads
     * the view history; for 1003 the content description must be 1003.pdf.
     */
    private static boolean shown(android.app.Activity show, String id) {
        return show.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && (id + ".pdf").equals(show.findViewById(R.id.pdfView).getContentDescription())
                && MainData.getInstance(null).readHistory().optJSONObject(0).optString("id").equals(id);
    }

    @Test
    public void downloadsFromTheSecondUrlWhenTheFirstFileIsSmall() throws Exception {
        // Seeding 1001 lets the length check show that opening 1003 adds an entry in front instead
        // of replacing the history.
        MainData.getInstance(null).writeHistory(new JSONObject().put("id", "1001"));
        final ShowActivity show = open("1003", "茉莉花");
        idleUntil(() -> shown(show, "1003"));
        assertArrayEquals(served("1003.pdf"), Files.readAllBytes(MainData.getInstance(null).getSongFile("1003").toPath()));
        assertFalse(MainData.getInstance(null).getCacheFile("1003").exists());
        assertEquals(2, MainData.getInstance(null).readHistory().length());
    }

    @Test
    public void missingScoreEndsInTheFailedDialog() throws Exception {
        // The stub server answers 404 for a PDF its folder lacks, and the test expects no 9999.pdf
        // there, so loading ends in the failure dialog, whose positive button finishes the screen.
        ShowActivity show = open("9999", "无此曲");
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("曲谱下载失败，请检查网络", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(show.isFinishing());
    }

    @Test
    public void storedScoreShowsAtOnceWithItsActions() throws Exception {
        TestApp.awaitSync();
        // With the song file already written, the screen shows it at once, without a download or
        // any idling.
        Util.writeStringToFile("score", MainData.getInstance(null).getSongFile("1001"));
        ShowActivity show = open("1001", "二泉映月");
        assertTrue(shown(show, "1001"));

        Menu drawer = ((NavigationView) show.findViewById(R.id.navigation)).getMenu();
        drawer.performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("二泉映月", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Comment and buy each start an activity whose data is a page under the stub server's url,
        // told apart by their query parameters.
        drawer.performIdentifierAction(R.id.action_comment, 0);
        String comment = shadowOf(show).getNextStartedActivity().getDataString();
        assertTrue(comment, comment.startsWith("http://localhost:18080/web/post.php?") && comment.contains("thread_key=Q-1001"));
        drawer.performIdentifierAction(R.id.action_buy_score, 0);
        String buy = shadowOf(show).getNextStartedActivity().getDataString();
        assertTrue(buy, buy.startsWith("http://localhost:18080/web/score.php?") && buy.contains("source_id=1001") && buy.contains("source_type=qupu"));

        View pdf = show.findViewById(R.id.pdfView);
        // The first click hides the action bar and sets FLAG_FULLSCREEN; the second click's
        // restore is checked only after a second of main-looper time.
        pdf.performClick();
        assertFalse(show.getSupportActionBar().isShowing());
        assertTrue((show.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        pdf.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(show.getSupportActionBar().isShowing());
        assertEquals(0, show.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void backIsSwallowedUntilTheAdHasClosed() throws Exception {
        // The ad must be due, or back would not be swallowed and the first back check would fail
        // for another reason.
        assertTrue(AdManager.getInstance().shouldAdShow());
        ShowActivity show = open("1001", "二泉映月");
        pressBack(show);
        assertFalse(show.isFinishing());
        // A second of main-looper time lets the stub interstitial's delayed ad arrive; its show
        // closes at once, so back then finishes the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pressBack(show);
        assertTrue(show.isFinishing());

        show = open("1001", "二泉映月");
        // Reporting no ad, with no idling at all, is enough for back to work.
        show.onNoAD(new AdError("no fill"));
        pressBack(show);
        assertTrue(show.isFinishing());
    }

    private static void pressBack(android.app.Activity show) {
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void olderScreenDownloadsShowsAndShares() throws Exception {
        TestApp.awaitSync();
        MainData mainData = MainData.getInstance(null);
        // This ShowActivity of the com.evrorix.taoli package takes its song from
        // MainData.currentSong, not an intent; index 3 must be song 1003, as shown checks.
        mainData.currentSong = mainData.getSongByIndex(3);
        final com.evrorix.taoli.ShowActivity show = launch(com.evrorix.taoli.ShowActivity.class, null);
        idleUntil(() -> shown(show, "1003"));

        show.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the downloaded song file itself as a file Uri.
        assertEquals(Uri.fromFile(mainData.getSongFile("1003")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The server's config shows the ad on every opening; once it has closed, back works.
        pressBack(show);
        assertTrue(show.isFinishing());
    }
}
