/*
 * Displays one score as a PDF, downloading the file first if QuPuManager has no local copy.
 * onCreate reads the QuPu from the intent extra set by start, may load an interstitial ad, wires
 * up the PDF view and the drawer, and calls loadQuPu. Download progress, failure and completion
 * arrive as EventBus events in handleEvent; on completion, onDownloadFinished shows the file, and
 * each shown score is written to HistoryManager. A full wake lock keeps the screen on: it is
 * acquired in onResume and released in onPause, while the ad and the event listener are released
 * in onDestroy.
 */
package com.evrorix.taoli.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.android.material.navigation.NavigationView;
import com.evrorix.taoli.R;
import com.evrorix.taoli.common.base.BaseActivity;
import com.evrorix.taoli.common.event.EventBus;
import com.evrorix.taoli.common.event.EventListener;
import com.evrorix.taoli.common.util.AppContext;
import com.evrorix.taoli.common.util.Logger;
import com.evrorix.taoli.common.util.ObjectUtils;
import com.evrorix.taoli.common.util.UrlUtils;
import com.evrorix.taoli.manager.AdManager;
import com.evrorix.taoli.manager.HistoryManager;
import com.evrorix.taoli.manager.QuPuManager;
import com.evrorix.taoli.model.QuPu;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowActivity extends BaseActivity implements EventListener, UnifiedInterstitialADListener {
    private ProgressBar progressBar = null;
    /**
     * The score being shown; it is set once from the intent in onCreate and used by the loading
     * and menu actions.
     */
    public QuPu mQuPu;
    private PDFView pdfView;
    private UnifiedInterstitialAD interstitialAd;
    private PowerManager.WakeLock wakeLock;

    /**
     * The QuPu travels as a Serializable extra under "qupu", matching the getSerializableExtra
     * cast in onCreate.
     */
    public static void start(Context context, QuPu quPu) {
        Intent intent = new Intent(context, ShowActivity.class);
        intent.putExtra("qupu", quPu);
        context.startActivity(intent);
    }

    /**
     * Opens the encoded URL in whichever app handles ACTION_VIEW; catching every exception turns a
     * failed start, such as no app for the URL, into a false return instead of a crash.
     */
    private boolean openExternalUrl(String path, Map<String, String> param) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(UrlUtils.encodeUrl(path, param)));
        try {
            startActivity(intent);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the score name to the clipboard as plain text and confirms it with a long toast.
     */
    private void copyQuPuName() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", mQuPu.getQupuName());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.action_title_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Once the ad is cleared, further calls do nothing, so onADClosed, onNoAD and onDestroy can call
     * this.
     */
    private void releaseAd() {
        if (ObjectUtils.notNull(interstitialAd)) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    private void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * If the file already exists it is shown at once. Otherwise the bar is reset to 0 and shown,
     * and the download starts; its outcome arrives later through handleEvent.
     */
    private void loadQuPu() {
        QuPuManager quPuManager = QuPuManager.getInstance();
        if (quPuManager.getQuPuFile(mQuPu.getQupuUuid()).exists()) {
            showPdf();
        } else {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            quPuManager.downloadQuPu(mQuPu.getQupuUuid());
        }
    }

    /**
     * Hides the bar and shows an error whose OK button closes the screen, since there is no score
     * to display.
     */
    private void showDownloadError() {
        progressBar.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("曲谱下载失败，请检查网络");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onDownloadFinished() {
        progressBar.setVisibility(View.INVISIBLE);

        showPdf();
    }

    /**
     * Any earlier ad is destroyed before a new one is created, so at most one interstitial object
     * is held; this activity is the listener, and onADReceive shows the ad once it has loaded.
     */
    private void loadAd() {
        if (ObjectUtils.notNull(interstitialAd)) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        AdManager.GdtAdInfo gdtAdInfo = AdManager.getInstance().getGdtAdInfo();

        interstitialAd = new UnifiedInterstitialAD(this, gdtAdInfo.getAppId(), gdtAdInfo.getUnifiedInterstitialPosId(), this);
        interstitialAd.loadAD();
    }

    /**
     * fitToWidth runs after the first render, because the page size is known only then. The
     * history entry is written as soon as loading starts, not after the render finishes.
     */
    private void showPdf() {
        File file = QuPuManager.getInstance().getQuPuFile(mQuPu.getQupuUuid());

        pdfView.fromFile(file).onRender(new OnRenderListener() {
            @Override
            public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                pdfView.fitToWidth();
            }
        }).load();
        HistoryManager.getInstance().writeHistory(mQuPu);
    }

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
    public void handleEvent(String name, Bundle bundle) {
        switch (name) {
            case "qupu_pdf_download_progress_event":
                setDownloadProgress(bundle.getInt("progress", 0));
                break;

            case "qupu_pdf_download_failed_event":
                showDownloadError();
                break;

            case "qupu_pdf_download_finished_event":
                onDownloadFinished();
                break;
        }
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADClosed() {
        releaseAd();
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADReceive() {
        // The ad is shown as soon as it has loaded, unless it was released first.
        if (ObjectUtils.notNull(interstitialAd)) {
            interstitialAd.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        // Everything below uses mQuPu, so this activity must be started with the "qupu" extra, as
        // start provides.
        mQuPu = (QuPu) getIntent().getSerializableExtra("qupu");

        // Ads are requested only while AdManager says they should show, which the coupon screen
        // can switch off.
        if (AdManager.getInstance().shouldAdShow()) {
            loadAd();
        }

        progressBar = findViewById(R.id.progressBar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        pdfView = findViewById(R.id.pdfView);

        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFullScreen();
            }
        });
        // The view is fitted again on every layout pass, for example after a size change such as
        // rotation, so the page keeps filling the width.
        pdfView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pdfView.fitToWidth();
            }
        });

        NavigationView navigation = findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return ShowActivity.this.onOptionsItemSelected(item);
            }
        });

        loadQuPu();

        EventBus.getInstance().addListener(this);

        // The wake lock is only created here; the lock is taken and released in onResume and
        // onPause, with the package name as its tag.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (ObjectUtils.notNull(powerManager)) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, AppContext.getPackageName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops download events from reaching a destroyed activity, and releaseAd
        // frees the ad if it is still held.
        EventBus.getInstance().removeListener(this);
        releaseAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while an ad object is held, that is while it loads or is showing, so
        // the screen cannot be left until onADClosed or onNoAD clears it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ObjectUtils.notNull(interstitialAd)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoAD(AdError adError) {
        Logger.logError(adError.getErrorMsg());
        releaseAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // default breaks to the super call at the end. Home and the drawer button return true
            // directly, while the other items toggle the drawer, run their action and also reach
            // super.
            default:
                break;

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_menu:
                toggleDrawer();
                return true;

            case R.id.action_copy:
                toggleDrawer();
                copyQuPuName();
                break;

            case R.id.action_donate:
                toggleDrawer();
                WebActivity.donate(this);
                break;

            case R.id.action_comment:
                toggleDrawer();
                openExternalUrl("/web/post.php", new HashMap<String, String>() {{
                    put("title", mQuPu.getQupuName());
                    // The comment thread key is "Q-" followed by the score uuid, so each score has
                    // its own thread; for example, uuid abc gives Q-abc.
                    put("thread_key", "Q-" + mQuPu.getQupuUuid());
                }});
                break;

            case R.id.action_buy_score:
                toggleDrawer();
                openExternalUrl("/web/score.php", new HashMap<String, String>() {{
                    // The external score page is told the source is a score, identified by its
                    // uuid, with no tag.
                    put("source_type", "qupu");
                    put("source_tag", "none");
                    put("source_id", mQuPu.getQupuUuid());
                }});
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The lock is released on every pause to match the acquire in onResume, so it is held only
        // while this screen is in the foreground.
        if (ObjectUtils.notNull(wakeLock)) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ObjectUtils.notNull(wakeLock)) {
            wakeLock.acquire();
        }
    }
}
