/*
 * Runs as an AsyncTask: doInBackground deletes the files, and onPostExecute hands the combined
 * result to the callback on the main thread.
 */
package com.soltazo.anmsoun;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths in the background, then reports on the main thread whether
 * all of them were deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteResultCallback {
        void onDeleteComplete(boolean deleted);
    }

    private final DeleteResultCallback callback;

    public FileDeleteTask(DeleteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Starts true, so an empty path list reports success.
        boolean deleted = true;
        for (String path : paths) {
            // & does not short-circuit, so after one delete fails the rest are still tried; a
            // failing a and a deleted b give false.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteComplete(deleted);
    }
}
