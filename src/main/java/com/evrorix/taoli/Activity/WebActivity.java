/*
 * Opens a server page inside the app's WebView. The static starters build the address with
 * UrlUtils.encodeUrl, putting the screen title in a "title" query parameter, and pass it as the
 * "url" extra. onCreate then reads that same parameter back from the address for the action bar
 * before loading the page, so a caller only has to supply a path and a title.
 */
package com.evrorix.taoli.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evrorix.taoli.R;
import com.evrorix.taoli.common.util.UrlUtils;

import java.util.HashMap;

/**
 * Shows one page of the server in the app. The url's "title" parameter is the screen's title.
 */
public class WebActivity extends AppCompatActivity {

    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private static void startPage(Context context, String path, final String title) {
        // The one-entry map makes the query begin with the title, percent-encoded as UTF-8. For
        // example, "捐助" becomes title=%E6%8D%90%E5%8A%A9, followed by the app's own parameters.
        startBrowser(context, UrlUtils.encodeUrl(path, new HashMap<String, String>() {{
            put("title", title);
        }}));
    }

    public static void qiupu(Context context) {
        startPage(context, "/web/qiupu.php", "求谱");
    }

    public static void donate(Context context) {
        startPage(context, "/web/donate.php", "捐助");
    }

    public static void version(Context context) {
        startPage(context, "/web/version.php", "版本");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The "url" extra that startBrowser sets is required here; nothing else tells the screen
        // what to load.
        String url = getIntent().getStringExtra("url");
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar, because its result is used without a check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // getQueryParameter decodes the value again, so the bar shows "捐助" and not the encoded
        // form. If the address has no "title", the title is null.
        actionBar.setTitle(Uri.parse(url).getQueryParameter("title"));

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes this screen, so the user returns to whichever screen started
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
