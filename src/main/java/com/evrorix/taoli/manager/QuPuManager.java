/*
 * A singleton that gives the screens access to MainData's song files and loaded data, and that
 * handles the PDF downloads it starts. downloadQuPu runs a new DownloadPdfTask with this object as
 * its handler, and each callback becomes an EventBus event, so any screen can listen without
 * holding the task. On success, mvCacheFile runs before the finished event is posted.
 */
package com.evrorix.taoli.manager;

import android.os.Bundle;

import com.evrorix.taoli.DownloadPdfTask;
import com.evrorix.taoli.MainData;
import com.evrorix.taoli.common.event.EventBus;
import com.evrorix.taoli.common.util.AppContext;

import java.io.File;

import org.json.JSONObject;

/**
 * Scores and the song list for the program's screens. Downloads report through EventBus.
 */
public class QuPuManager implements DownloadPdfTask.DownloadPdfTaskHandler {
    private static final QuPuManager instance = new QuPuManager();

    public static QuPuManager getInstance() {
        return instance;
    }

    private MainData mainData() {
        return MainData.getInstance(AppContext.getContext());
    }

    /**
     * That member of the loaded song-list object, or null.
     */
    public JSONObject optObject(String name) {
        return mainData().getConfigObject(name);
    }

    public File getQuPuFile(String uuid) {
        return mainData().getSongFile(uuid);
    }

    public void downloadQuPu(String uuid) {
        DownloadPdfTask task = new DownloadPdfTask();
        task.mHandler = this;
        // A new task is made for each call because an AsyncTask can be executed only once.
        task.execute(uuid);
    }

    @Override
    public void onPdfDownloadProgress(int percent) {
        Bundle bundle = new Bundle();
        // Listeners read the percentage under the key "progress".
        bundle.putInt("progress", percent);
        EventBus.getInstance().post("qupu_pdf_download_progress_event", bundle);
    }

    @Override
    public void onPdfDownloadFailed() {
        // Failure and completion carry an empty Bundle; the event name is the whole message.
        EventBus.getInstance().post("qupu_pdf_download_failed_event", new Bundle());
    }

    @Override
    public void onPdfDownloaded(String id) {
        mainData().mvCacheFile(id);
        EventBus.getInstance().post("qupu_pdf_download_finished_event", new Bundle());
    }
}
