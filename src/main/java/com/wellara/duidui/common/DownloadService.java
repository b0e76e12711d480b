/*
 * Downloads an APK in the background, shows its progress in a notification and then opens the
 * system package installer on the file. Callers use startDownload, which sends an ACTION_DOWNLOAD
 * intent. onStartCommand builds the notification on the main thread, then IntentService queues the
 * intent, and onHandleIntent runs handleDownload on its worker thread. The builder and manager
 * fields are shared between these steps, so showNotification must run before any progress update
 * or cancel. Queued downloads run one at a time, all write the same file and all reuse one
 * notification id.
 */
package com.wellara.duidui.common;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.wellara.duidui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    public static final String TAG = DownloadService.class.getSimpleName();

    private static final String ACTION_DOWNLOAD = "action.DOWNLOAD";

    private static final String EXTRA_DOWNLOAD_URL = "extra.DOWNLOAD_URL";

    /**
     * The APK is kept in the app's own files folder, where no other app can write.
     */
    public static final String APK_NAME = "duidui.apk";
    /**
     * Taken once when the class loads and cast to int, so every download in this process posts to
     * and cancels the same notification.
     */
    private static final int NOTIFICATION_ID = (int) System.currentTimeMillis();
    /**
     * Set by showNotification and read by updateProgress and the error path; both stay null until
     * onStartCommand has run.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager manager;


    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    /**
     * Posts a determinate bar at 0 of 100; each call replaces the builder, so a second start while
     * a download runs resets the shown bar to 0.
     */
    private void showNotification() {
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push)
                .setContentTitle("怼怼")
                .setContentText("怼怼新版哦")
                .setProgress(100, 0, false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void updateProgress(int progress) {
        Log.d(TAG, "publishProgress: " + progress);
        builder.setProgress(100, progress, false);
        manager.notify(NOTIFICATION_ID, builder.build());
        // At 100 the full bar is posted and then removed at once, so a finished download leaves no
        // notification behind.
        if (progress == 100) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Starts this service to download the APK at the given URL. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startDownload(Context context, String downloadUrl) {
        Log.d(TAG, "startActionDownload: ");
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        context.startService(intent);
    }

    /**
     * Handle action Download in the provided background thread with the
     * provided parameters.
     */
    private void handleDownload(String downloadUrl) {
        Log.d(TAG, "handleActionDownload: " + downloadUrl);
        HttpURLConnection conn;
        // Always the same path under getFilesDir, so each download overwrites the previous APK.
        File apk = new File(getFilesDir(), APK_NAME);
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The Content-Length value, used below as the divisor for the percentage.
            int flen = conn.getContentLength();
            InputStream is = conn.getInputStream();

            byte temp[] = new byte[1024 * 4];
            FileOutputStream outputStream = new FileOutputStream(apk);
            float done = 0;
            int pro = 0;
            int downPro = 0;
            // Reads up to 4 KB at a time until read returns -1 at end of stream, and appends each
            // chunk to the file.
            for (int n = 0; (n = is.read(temp)) != -1; ) {
                outputStream.write(temp, 0, n);
                done = done + n;
                // done is a float, so the division keeps its fraction; for example, 12288 of 40960
                // bytes gives 0.3 * 100 = 30.
                pro = (int) (done / flen * 100);
                Log.d(TAG, "flen:" + flen + " done: " + done + " pro" + pro);
                // publish only when a new multiple of ten is reached
                if (pro % 10 == 0 && pro > downPro) {
                    updateProgress(pro);
                }
                // Because the last percent is remembered, a multiple of ten is posted only on the
                // chunk that first reaches it; if one chunk jumps from 8 to 12, 10 is never
                // posted.
                downPro = pro;
            }
            outputStream.flush();
            outputStream.close();
            is.close();
        } catch (IOException e) {
            // A failed download installs nothing.
            e.printStackTrace();
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Reached only when the stream ends without an IOException; this final 100 clears the
        // notification even when the loop never posted 100.
        updateProgress(100);
        installApk(getApplicationContext(), apk.getPath());
    }

    private void installApk(Context context, String path) {
        Log.d(TAG, "autoInstallApk: " + path);
        // The installer reads the file by its path; others may read it, none may write it.
        new File(path).setReadable(true, false);
        Uri uri = Uri.fromFile(new File(path));
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because the activity is started from a service context, which has no task of
        // its own.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: ");
        // A null intent, or any action other than ACTION_DOWNLOAD, does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                final String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
                handleDownload(downloadUrl);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the notification exists before
        // handleDownload starts on the worker thread.
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
