/*
 * Displays the PDF for MainData.currentSong. If the song file exists it is shown directly.
 * Otherwise a progress bar appears and a download starts, and MainData then calls
 * onDownloadProgess, onDownloadFinished or onDownloadFailed. Each display moves the song to the
 * front of the viewing history. An interstitial ad may open on creation with a percentage chance
 * taken from the catalogue config, and the back key is swallowed while the ad is displayed. The
 * share item sends the stored PDF to other apps.
 */
package com.evrorix.taoli;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.evrorix.taoli.common.base.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.kuaiyou.loader.AdViewInstlManager;
import com.kuaiyou.loader.loaderInterface.AdViewInstlListener;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ShowActivity extends BaseActivity {

    private PDFView mPdfView;
    private String mId;

    private ProgressBar mProgressBar = null;
    /**
     * 0 before any ad is displayed, 1 while one is displayed, 2 after it is closed; set by the ad
     * listener below.
     */
    private int mAdStatus = 0;
    private AdViewInstlManager mAdViewInstlManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        setupAd();

        mProgressBar = findViewById(R.id.progressBar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mPdfView = findViewById(R.id.pdfView);
        mPdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFullScreen();
            }
        });

        loadSong();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isAccept;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isAccept = true;
                break;
            case R.id.action_share: {
                    // Nothing is shared until the song file has been downloaded; the stream is a
                    // file Uri for the song file.
                    if (MainData.getInstance(this).isSongFileExists(mId)) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("application/pdf");
                        share.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(MainData.getInstance(this).getSongFile(mId)));
                        startActivity(share);
                    }
                }
                // The share item is reported as handled whether or not anything was sent.
                isAccept = true;
                break;
            default:
                isAccept = super.onOptionsItemSelected(item);
                break;
        }

        return isAccept;
    }


    private void loadSong() {
        MainData mainData = MainData.getInstance(this);
        // Registered before downloadSong so the download callbacks can reach this screen; a weak
        // reference lets the screen be freed.
        mainData.setShowActivity(new WeakReference<ShowActivity>(this));
        // Without a current song id nothing is shown and no download starts.
        String id = mainData.getCurrentSongInfo("id", null);
        if (id != null) {
            mId = id;
            Util.logInfo(mainData.getSongFile(mId).getPath());
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(mainData.getCurrentSongInfo("title", ""));
            if (mainData.isSongFileExists(id)) {
                // pdf file exists
                showPdf();
            } else {
                // showpdf is called in onDownloadFinished();
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                mainData.downloadSong(id);
            }
        }
    }

    private void showPdf() {
        mPdfView.fromFile(MainData.getInstance(this).getSongFile(mId)).load();
        // Called both for an already stored file and after a download, so every display updates
        // the history.
        MainData.getInstance(this).writeHistory(MainData.getInstance(this).currentSong);
    }

    public void onDownloadProgess(int progress) {
        // Receives 0 to 100 from the download's progress calculation.
        mProgressBar.setProgress(progress);
    }

    public void onDownloadFailed() {
        // The PDF view stays empty; reopening the screen is the way to retry the download.
        mProgressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("曲谱下载失败，请检查网络");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void onDownloadFinished() {
        mProgressBar.setVisibility(View.INVISIBLE);
        showPdf();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key while the interstitial ad is displayed
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mAdStatus == 1) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The config value is a percentage string, and nextInt(100) draws 0 to 99. A value of 30 shows
     * the ad for draws 0 to 29, "0" never shows it, and 100 or more always does. A value that is
     * not an integer makes parseInt throw.
     */
    private void setupAd() {
        Random random = new Random();
        String probStr = MainData.getInstance(this).getConfig("android_adview_interstitial", "0");
        Util.logInfo("android_adview_interstitial " + probStr + "%");
        final int prob = Integer.parseInt(probStr);
        if (random.nextInt(100) < prob) {
            setupAdview();
        }
    }

    private void setupAdview() {
        mAdViewInstlManager = new AdViewInstlManager(this, MyApplication.ADVIEW_KEY, true);
        mAdViewInstlManager.setOnAdViewListener(new AdViewInstlListener() {
            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdReceived() {
                Util.logInfo("onAdRecieved");
                // Only shown while no ad has been displayed yet, so an ad received after one was
                // displayed or closed is ignored.
                if (mAdStatus == 0) {
                    if ( mAdViewInstlManager != null ) {
                        mAdViewInstlManager.showInstl(ShowActivity.this);
                    }
                }
            }

            @Override
            public void onAdFailedReceived(String s) {

            }

            @Override
            public void onAdClicked() {
                Util.logInfo("onAdClick");
            }

            @Override
            public void onAdClosed() {
                // The back key works again; mAdStatus stays non-zero, so no further ad is shown.
                mAdStatus = 2;
            }

            @Override
            public void onAdDisplayed() {
                Util.logInfo("onAdDisplay");
                // Until onAdClosed, onKeyDown swallows the back key.
                mAdStatus = 1;
            }
        });
    }
}
