/*
 * An AsyncTask that takes the newest song held and, in doInBackground, sends its id (or an empty
 * id) to /api/songs.php through UrlUtils, then parses the body as a JSON object. onPostExecute
 * passes a non-null result to mHandler on the UI thread. Network, HTTP and parse failures are only
 * logged and end in null, so the handler hears nothing when a download fails.
 */
package com.evrorix.taoli;

import android.os.AsyncTask;

import com.evrorix.taoli.common.util.UrlUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the songs newer than the given one on a background thread. execute() takes the newest
 * song held, or null to ask for every song. The handler hears only of a parsed answer.
 */
public class DownloadSongListTask extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Set this before execute. It is read only when the task finishes, and if it is null the
     * result is dropped.
     */
    public DownloadSongListTaskHandler mHandler = null;

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // A null song, or a song without "id", sends id="", which asks for every song.
        final String id = params[0] != null ? params[0].optString("id", "") : "";
        try {
            String urlString = UrlUtils.encodeUrl("/api/songs.php", new HashMap<String, String>() {{
                put("id", id);
            }});
            Util.logInfo(urlString + " downloading...");
            // A body that is not a JSON object throws JSONException, which is handled below
            // exactly like a network error.
            return new JSONObject(Util.readStringFromUrl(urlString));
        } catch (Exception ex) {
            Util.logError(ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Runs on the UI thread.
        super.onPostExecute(json);
        if (mHandler != null && json != null) {
            mHandler.onSongListDownloaded(json);
        }
    }

    public interface DownloadSongListTaskHandler {
        void onSongListDownloaded(JSONObject json);
    }
}
