/*
 * Downloads an episode's audio over HTTP on a background thread and saves it as "<episodeId>.mp3".
 * It tries the first URL argument and falls back to the second when the first does not answer 200.
 * onPreExecute takes a partial wake lock and shows the caller's progress dialog, doInBackground
 * streams the body to disk while publishing percent progress, and onPostExecute or onCancelled
 * releases the lock and dismisses the dialog. The background step returns null on success and an
 * error string otherwise, which onPostExecute turns into a true or false callback.
 */
package com.learning.englisheveryday.baseclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.FileUtils;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.interfaces.onDownloadEpisodeComplete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    /**
     * Held from onPreExecute until onPostExecute or onCancelled so the CPU keeps running for the
     * whole download.
     */
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProgressDialog;
    private String episodeId;
    private onDownloadEpisodeComplete listener;
    /**
     * The dialog is created by the caller and is only shown, updated and dismissed here; episodeId
     * becomes the saved file's name.
     */
    public DownloadTask(Context context, onDownloadEpisodeComplete listener,String episodeId, ProgressDialog progressBar) {
        this.context = context;
        this.episodeId =episodeId;
        this.mProgressDialog = progressBar;
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // params[0] is the primary URL; params[1] is read only when the primary answers
            // something other than 200, and any error while trying it is reported as an error
            // string.
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // fall back to the second URL
                try {
                    // The first response is closed before the fallback connection is opened.
                    connection.disconnect();
                    url = new URL(params[1]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                } catch (Exception e) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
            }

            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // When the sync source setting equals 1 and external storage is writable with
            // permission granted, the file goes to a BBCLISTENING folder at the external storage
            // root; otherwise it goes under the app's private files directory with the same folder
            // name.
            File directory = null;
            //check sdcard
            if (Utils.getUserSettings().getSyncSource()==1 && FileUtils.isExternalStorageWritable()&&FileUtils.isStoragePermissionGranted(context)) {
                File sdCard = Environment.getExternalStorageDirectory();
                directory = new File(sdCard.getAbsolutePath() + "/BBCLISTENING");
            }else {
                File filesDir = AppController.getInstance().getContext().getFilesDir();
                directory = new File(filesDir, "BBCLISTENING");
            }

            // mkdirs also creates missing parents; if creation fails, opening the output stream
            // below throws and the catch returns the error text.
            if(!directory.exists()){
                directory.mkdirs();
            }
            //create file
            File file = new File(directory, episodeId + ".mp3");

            // create local file
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // read returns -1 at end of stream and may fill less than the 4096-byte buffer, so
            // only count bytes are written.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // A cancelled task makes AsyncTask call onCancelled instead of onPostExecute,
                    // so the listener gets no callback.
                    input.close();
                    return null;
                }
                // For a 512000-byte body, after 128000 bytes the update is 128000*100/512000 = 25;
                // total is a long, so total*100 stays exact for files over about 21 MB.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure becomes its string, which makes onPostExecute report false.
            return e.toString();
        } finally {
            // A failing close is ignored so that disconnect below still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();

        }
        // null is the success signal read by onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The dialog becomes a 0–100 bar on the first update; if the server sends no length, no
        // updates arrive and it stays as the caller set it.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground; any non-null result means failure.
        mWakeLock.release();
        mProgressDialog.dismiss();
        if (s != null)
            listener.onDownloadEpisodeComplete(false);
        else
            listener.onDownloadEpisodeComplete(true);
    }

    /** A cancelled download releases the wake lock and closes the dialog, as a finished one does. */
    @Override
    protected void onCancelled() {
        mWakeLock.release();
        mProgressDialog.dismiss();
    }

}
