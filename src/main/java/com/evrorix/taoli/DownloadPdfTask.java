/*
 * Downloads one song's PDF on a background thread into that song's cache file from MainData, and
 * reports percent progress and the final outcome through a DownloadPdfTaskHandler. doInBackground
 * first tries the first PDF URL. It falls back to the second URL when that download fails or
 * leaves a file of 100 KiB or less. onPostExecute then gives the handler the id, or null on
 * failure, on the UI thread. The handler must be set in mHandler before execute, and the progress
 * callback is made directly from the worker thread.
 */
package com.evrorix.taoli;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPdfTask extends AsyncTask<String, Integer, String> {

    /**
     * Receives progress and result callbacks; when null the download still runs, but nothing is
     * notified.
     */
    public DownloadPdfTaskHandler mHandler = null;

    /**
     * Any useSecondUrl above 0 selects the second PDF and page URL pair. Returns true only on HTTP
     * 200 after the whole body has been written to the song's cache file.
     */
    private boolean download(final String id, int useSecondUrl) {
        // Any exception here, including an unreachable URL or an unwritable cache file, is caught
        // below, logged and reported as false.
        try {
            String urlString;
            if (useSecondUrl > 0) {
                urlString = MainData.getInstance(null).getPdfUrl2(id);
            } else {
                urlString = MainData.getInstance(null).getPdfUrl(id);
            }

            String referer;
            if (useSecondUrl > 0) {
                referer = MainData.getInstance(null).getPageUrl2(id);
            } else {
                referer = MainData.getInstance(null).getPageUrl(id);
            }

            Util.logInfo(urlString + " downloading...");
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // The referer is the page URL from the same pair as the PDF URL, sent together with a
            // desktop browser User-Agent.
            conn.setRequestProperty("Referer", referer);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the server sends no length; then the fileSize > 0
                // check below fails and no progress is reported.
                long fileSize = conn.getContentLength();
                long downloadLength = 0;
                // try-with-resources closes both streams even when a read or write throws; a
                // partly written cache file then stays on disk while the method returns false.
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(MainData.getInstance(null).getCacheFile(id))) {
                    byte[] buffer = new byte[1024];

                    int c;
                    while ((c = in.read(buffer)) > 0) {
                        out.write(buffer, 0, c);
                        downloadLength += c;

                        if (fileSize > 0 && mHandler != null) {
                            // Multiplying in long before dividing avoids truncation to 0 and int
                            // overflow; for example 51200 of 204800 bytes gives 51200 * 100 /
                            // 204800 = 25.
                            int progress = (int)(downloadLength * 100 / fileSize);
                            mHandler.onPdfDownloadProgress(progress);
                        }
                    }

                    out.flush();
                }

                Util.logInfo(urlString + " downloaded");
                Util.logInfo(MainData.getInstance(null).getCacheFile(id) + " written");
                return true;
            }
        } catch (Exception ex) {
            Log.e("DownloadPdfTask", String.valueOf(ex.getMessage()));
        }
        return false;
    }

    @Override
    protected String doInBackground(String... params) {
        String id = params[0];
        // The cache file is measured after the first attempt; 1024 * 100 = 102400 bytes, so a body
        // of exactly that size or smaller also triggers the second URL, selected by passing 2.
        if (!download(id, 0) || MainData.getInstance(null).getCacheFile(id).length() <= 1024 * 100) {
            // download failed or file too small, try the second pdf url
            if (!download(id, 2)) {
                return null;
            }
        }

        // A non-null id tells onPostExecute that one of the two attempts succeeded.
        return id;
    }

    @Override
    protected void onPostExecute(String id) {
        super.onPostExecute(id);
        if (mHandler != null) {
            if (id == null) {
                mHandler.onPdfDownloadFailed();
            } else {
                mHandler.onPdfDownloaded(id);
            }
        }
    }


    /**
     * Callbacks for one download: progress percentages from 0 to 100, then exactly one of failed
     * or downloaded.
     */
    public interface DownloadPdfTaskHandler {
        void onPdfDownloadProgress(int percent);
        void onPdfDownloadFailed();
        void onPdfDownloaded(final String id);
    }
}
