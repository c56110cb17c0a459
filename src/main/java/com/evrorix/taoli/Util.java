/*
 * Static helpers for logging under one tag, checking external storage, and reading or writing
 * whole texts as UTF-8 from assets, files and HTTP. Every reader goes through readString, which
 * closes the stream it is given. The asset and file readers turn an IOException into a logged
 * null, while readStringFromUrl throws, leaving the error handling to callers such as
 * DownloadSongListTask and CouponManager.
 */
package com.evrorix.taoli;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Util {

    private static final String TAG = "TaoLi";

    public static void logInfo(final String message) {
        // String.valueOf turns a null message, such as a null exception message, into the text
        // "null" before logging.
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(final String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null when the asset cannot be read.
     */
    public static String readStringFromAssetFile(Context context, final String fileName) {
        try {
            return readString(context.getAssets().open(fileName));
        } catch (IOException ex) {
            logError(ex.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String readStringFromFile(final File file) {
        try {
            // A file that cannot be opened also raises an IOException here and yields null.
            return readString(new FileInputStream(file));
        } catch (IOException ex) {
            logError(ex.getMessage());
            return null;
        }
    }

    public static boolean writeStringToFile(final String data, final File file) {
        // Replaces any existing content instead of appending. The stream is closed whether the
        // write succeeds or fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException ex) {
            logError(ex.getMessage());
            return false;
        }
    }

    /**
     * GETs the url and returns its body; throws on a network error or an answer other than 200.
     */
    public static String readStringFromUrl(final String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. Any code other than 200, for example 204 or 404,
            // becomes an IOException that names the url and the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + conn.getResponseCode());
            }
            return readString(conn.getInputStream());
        } finally {
            // Disconnects both after the body has been read and when an exception is thrown.
            conn.disconnect();
        }
    }

    private static String readString(InputStream in) throws IOException {
        // Taking ownership of the caller's stream here means every reader closes its source even
        // when read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int c;
            // read returns -1 at the end of the stream. A 0 would also stop the loop, but
            // read(byte[]) returns 0 only for an empty buffer.
            while ((c = input.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
            // The bytes are decoded only once, at the end, so a multibyte character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
