/*
 * Holds the app's song catalogue as one JSON object, saved in the app files directory and seeded
 * from a bundled asset on first run. Per-song PDF files, viewing history and search keywords live
 * in a song directory on external storage when it is writable. One lazily created instance is
 * shared: the first getInstance call needs a Context, and later calls may pass null. sync starts a
 * song list download, and onSongListDownloaded merges the result into the catalogue and saves it.
 * downloadSong starts a DownloadPdfTask whose callbacks move the cache file into place and forward
 * progress or the result to the registered ShowActivity through a weak reference.
 */
package com.evrorix.taoli;

import android.content.Context;
import android.os.Environment;

import com.evrorix.taoli.Activity.HomeActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainData implements DownloadSongListTask.DownloadSongListTaskHandler, DownloadPdfTask.DownloadPdfTaskHandler {

    private static final String FILE_NAME = "data.json";
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static MainData mInstance = null;
    private File FILES_DIR; // app internal storage
    private File EX_FILES_DIR; // used for app external storage, mostly SDCARD
    private File mSongListFile = null; // file for song list
    private File mSongDir; // directory for downloaded song files

    /**
     * Null until load parses the saved file or a song list download arrives; the getters that
     * check it return defaults, empty lists or null meanwhile.
     */
    private JSONObject mData = null; // song list json object
    /**
     * Weak references let the long-lived singleton call back into activities without keeping them
     * alive; the activity may already be gone when a callback arrives.
     */
    private WeakReference<HomeActivity> mMainActivityReference = null;
    private WeakReference<ShowActivity> mShowActivityReference = null;
    /**
     * The song picked in a list screen; ShowActivity reads its id and title, and its history entry
     * comes from here.
     */
    public JSONObject currentSong = null;

    /**
     * The context is only used when the instance is first built, so callers that run after
     * application start may pass null.
     */
    public static MainData getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MainData(context);
        }
        return mInstance;
    }

    public MainData(Context context) {
        FILES_DIR = context.getFilesDir();
        EX_FILES_DIR = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        mSongListFile = new File(FILES_DIR, FILE_NAME);

        // make sure songlist file exists
        if (!mSongListFile.exists()) {
            // and copy data.json from assets to songList
            String data = Util.readStringFromAssetFile(context, FILE_NAME);
            if (data != null) {
                Util.writeStringToFile(data, mSongListFile);
            }
        }

        // With external storage writable, song files go to a TaoLi folder under the external
        // documents directory; otherwise they share the internal files directory with data.json.
        if (Util.isExternalStorageWritable()) {
            mSongDir = new File(EX_FILES_DIR, "TaoLi");
            if (!mSongDir.exists()) mSongDir.mkdirs();
        } else {
            mSongDir = FILES_DIR;
        }
    }

    public void setMainActivity(final WeakReference<HomeActivity> activity) {
        mMainActivityReference = activity;
    }
    public void setShowActivity(final WeakReference<ShowActivity> activity) {
        mShowActivityReference = activity;
    }

    // load song list from song list file
    public void load() {
        // A missing file or unparsable JSON leaves mData as it was, null on first load, and only
        // logs the parse error.
        if (mSongListFile.exists()) {
            String str = Util.readStringFromFile(mSongListFile);
            if (str != null) {
                try {
                    mData = new JSONObject(str);
                } catch (Exception ex) {
                    Util.logError(ex.getMessage());
                }
            }
        }
    }

    /**
     * Writes the whole catalogue back over data.json; does nothing until some data has been
     * loaded.
     */
    public void save() {
        if (mData != null) {
            Util.writeStringToFile(mData.toString(), mSongListFile);
        }
    }

    /**
     * The task gets the first catalogue song, or null when nothing is loaded, as its argument; its
     * result comes back in onSongListDownloaded.
     */
    public void sync() {
        DownloadSongListTask downloadSongListTask = new DownloadSongListTask();
        downloadSongListTask.mHandler = this;
        downloadSongListTask.execute(getSongByIndex(0));
    }

    /**
     * Case-sensitive substring match on title, music_composer and lyric_composer, keeping
     * catalogue order; an empty key matches every song.
     */
    public ArrayList<JSONObject> searchSongs(final String key) {
        ArrayList<JSONObject> songs = new ArrayList<JSONObject>();
        if (mData != null) {
            JSONArray s = mData.optJSONArray("songs");
            if (s != null) {
                for (int i = 0; i < s.length(); i++) {
                    JSONObject song = s.optJSONObject(i);
                    if (song != null &&
                            (song.optString("title", "").indexOf(key) >= 0
                            || song.optString("music_composer", "").indexOf(key) >= 0
                            || song.optString("lyric_composer", "").indexOf(key) >= 0)) {
                        songs.add(s.optJSONObject(i));
                    }
                }
            }
        }
        return songs;
    }

    /**
     * Returns null when nothing is loaded or when the index is out of range or not an object,
     * since getJSONObject then throws JSONException.
     */
    public JSONObject getSongByIndex(int index) {
        if (mData != null) {
            try {
                return mData.optJSONArray("songs").getJSONObject(index);
            } catch (JSONException ex) {
                Util.logError(ex.getMessage());
            }
        }
        return null;
    }

    public String getCurrentSongInfo(final String key, final String defaultValue) {
        return currentSong != null ? currentSong.optString(key, defaultValue) : defaultValue;
    }

    public JSONObject getMessage() {
        return mData.optJSONObject("message");
    }

    public String getConfig(final String name, final String defaultValue) {
        return mData != null ? mData.optString(name, defaultValue) : defaultValue;
    }

    public JSONObject getConfigObject(final String name) {
        return mData != null ? mData.optJSONObject(name) : null;
    }

    /**
     * Builds the merged list from the downloaded songs with an id first, in their order, then the
     * previous songs whose id is non-empty and not flagged. For example, old [A, B] and new [C, B
     * with delete_flag 1] give [C, B flagged, A]. The downloaded object becomes the new catalogue,
     * so its other top-level keys replace the old ones.
     */
    @Override
    public void onSongListDownloaded(JSONObject json) {
        try {
            JSONArray newSongList = json.optJSONArray("songs");
            if (newSongList != null) {
                JSONArray mergeSongList = new JSONArray();
                HashSet<String> deletedSongs = new HashSet<String>();
                for (int i = 0; i < newSongList.length(); i++) {
                    JSONObject song = newSongList.getJSONObject(i);
                    String id = song.optString("id", "");
                    if (!id.equals("")) {
                        File song_file = getSongFile(id);
                        if (song_file.exists()) {
                            // Removing the stored PDF makes isSongFileExists false, so the updated
                            // song is downloaded again the next time it is opened.
                            song_file.delete(); // remove old song file
                        }

                        int deleteFlag = song.optInt("delete_flag", 0);
                        // deletedSongs only filters the previous list below; a flagged song from
                        // the download is still put into the merged list.
                        if (deleteFlag > 0)
                            deletedSongs.add(id);

                        mergeSongList.put(song); // add new song to list
                    }
                }
                // Counted before previous songs are appended, so it covers only downloaded songs
                // that have an id.
                final int newSongCount = mergeSongList.length();
                Util.logInfo(String.valueOf(newSongCount) + " new songs");

                // keep existing songs that were not deleted
                JSONArray songList = new JSONArray();
                if (mData != null && mData.optJSONArray("songs") != null) {
                    songList = mData.optJSONArray("songs");
                }
                for (int j = 0; j < songList.length(); j++) {
                    JSONObject song = songList.getJSONObject(j);
                    String id = song.optString("id", "");
                    if (!id.equals("") && !deletedSongs.contains(id)) {
                        mergeSongList.put(song);
                    }
                }

                json.put("songs", mergeSongList);
                mData = json;

                // The merged catalogue is saved on every download that has a songs array, but the
                // home screen is told only when that array held at least one song with an id.
                save();
                if (newSongCount > 0) {
                    // notify main activity to refresh
                    if ( mMainActivityReference != null && mMainActivityReference.get() != null) {
                        mMainActivityReference.get().onMainDataChanged();
                    }
                }
            }
        } catch (Exception ex) {
            Util.logError(ex.getMessage());
        }
    }

    public ArrayList<JSONObject> getSongList() {
        ArrayList<JSONObject> songs = new ArrayList<JSONObject>();

        if (mData != null && mData.optJSONArray("songs") != null) {
            JSONArray s = mData.optJSONArray("songs");
            for (int i = 0; i < s.length(); i++) {
                // Entries that are not JSON objects show up as null items, because optJSONObject
                // returns null for them.
                songs.add(s.optJSONObject(i));
            }
        }

        return songs;
    }

    /**
     * Moves the downloaded cache file to the song file.
     * Returns true on success, otherwise false.
     */
    public boolean mvCacheFile(final String id) {
        Util.logInfo("mv " + getCacheFile(id).getPath() + " to " + getSongFile(id));
        // renameTo reports failure as false instead of throwing, for example when the cache file
        // does not exist.
        return getCacheFile(id).renameTo(getSongFile(id));
    }

    public boolean isSongFileExists(final String id) {
        return getSongFile(id).exists();
    }

    /**
     * use getCacheFile() when the pdf downloading is needed or call getSongFile() which may not exists.
     */
    public File getCacheFile(final String id) {
        return new File(mSongDir, fileNameOf(id)+".cache.pdf");
    }

    public File getSongFile(final String id) {
        return new File(mSongDir, fileNameOf(id)+".pdf");
    }

    // keeps only the last path element of an id so that song files stay inside the song directory
    private static String fileNameOf(final String id) {
        // Backslashes count as separators too, so "a\\b/c" becomes "a/b/c" and then "c";
        // String.valueOf turns a null id into "null".
        return new File(String.valueOf(id).replace('\\', '/')).getName();
    }

    public String getPdfUrl(final String id) {
        return getUrl("pdf_url", id);
    }

    public String getPdfUrl2(final String id) {
        return getUrl("pdf_url2", id);
    }

    public String getPageUrl(final String id) {
        return getUrl("page_url", id);
    }

    public String getPageUrl2(final String id) {
        return getUrl("page_url2", id);
    }

    /**
     * Every "[id]" in the configured template is replaced, so "…/[id].pdf" with id "42" becomes
     * "…/42.pdf". A missing key yields an empty string, because optString returns "" and not null.
     * null comes only when nothing is loaded.
     */
    private String getUrl(final String key, final String id) {
        String url = null;
        if (mData != null) {
            String s = mData.optString(key);
            if (s != null) {
                url = s.replace("[id]", id);
            }
        }
        return url;
    }

    /**
     * Progress and the result come back through the handler methods below.
     */
    public void downloadSong(final String id) {
        DownloadPdfTask task = new DownloadPdfTask();
        task.mHandler = this;
        task.execute(id);
    }

    @Override
    public void onPdfDownloaded(String id) {
         mvCacheFile(id);
         if (mShowActivityReference.get() != null) {
             mShowActivityReference.get().onDownloadFinished();
         }
    }

    @Override
    public void onPdfDownloadProgress(int percent) {
        if (mShowActivityReference.get() != null) {
            mShowActivityReference.get().onDownloadProgess(percent);
        } else {
            Util.logInfo(String.valueOf(percent) + "% downloaded");
        }

    }

    @Override
    public void onPdfDownloadFailed() {
        if (mShowActivityReference.get() != null) {
            mShowActivityReference.get().onDownloadFailed();
        }
    }


    public File getHistoryFile() {
        return new File(mSongDir, "history.json");
    }

    /**
     * A missing file or unparsable content gives an empty history.
     */
    public JSONArray readHistory() {
        File file = getHistoryFile();
        try {
            if (file.exists()) {
                return new JSONArray(Util.readStringFromFile(file));
            }
        } catch (JSONException ex) {
            // fall back to an empty history
        }
        return new JSONArray();
    }

    public JSONArray writeHistory(final JSONObject song) {
        return writeHistory(song, false);
    }

    /**
     * Keeps history most recent first: the song goes to the front and any older entry with the
     * same id is dropped. For example, [B, A, C] plus A gives [A, B, C]. With delete true the song
     * is only removed. Returns the array that was written.
     */
    public JSONArray writeHistory(final JSONObject song, boolean delete) {
        final String id = song.optString("id");
        JSONArray history = readHistory();
        JSONArray toWrite = new JSONArray();
        if (!delete) {
            toWrite.put(song);
        }

        for (int i = 0; i < history.length(); i++) {
            if (!history.optJSONObject(i).optString("id").equals(id)) {
                toWrite.put(history.optJSONObject(i));
            }
        }

        Util.writeStringToFile(toWrite.toString(), getHistoryFile());
        return toWrite;
    }

    public File getSearchFile() {
        return new File(mSongDir, "search.json");
    }

    public JSONArray readSearchHistory() {
        File file = getSearchFile();
        try {
            if (file.exists()) {
                return new JSONArray(Util.readStringFromFile(file));
            }
        } catch (JSONException ex) {
            // fall back to an empty history
        }
        return new JSONArray();
    }

    public JSONArray writeSearchKeyword(final String key) {
        return writeSearchKeyword(key, false);
    }

    /**
     * Same most-recent-first rule for keywords: ["x", "y"] plus "y" gives ["y", "x"], and delete
     * true removes "y" without re-adding it.
     */
    public JSONArray writeSearchKeyword(final String key, boolean delete) {
        JSONArray keys = readSearchHistory();
        JSONArray toWrite = new JSONArray();
        if (!delete) {
            toWrite.put(key);
        }

        for (int i = 0; i < keys.length(); i++) {
            if (!keys.optString(i).equals(key)) {
                toWrite.put(keys.optString(i));
            }
        }

        Util.writeStringToFile(toWrite.toString(), getSearchFile());
        return toWrite;
    }
}
