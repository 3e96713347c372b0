/*
 * Callers construct the thread, call init to pick up a saved record, then call start; pause
 * toggles between running and stopped. run requests the missing bytes with a Range header, appends
 * them to the .tmp file and saves progress to DownloadDb on each new percent. When the read
 * finishes it renames the file and deletes the record. The volatile state field is the only link
 * between callers and the worker thread: pausing sets it, and the read loop stops before its next
 * buffer.
 */
package cn.selnetix.fu.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.selnetix.fu.helper.AppUtils;

/**
 * Downloads one app into savePath + fileName without ".apk" (the path DownloadController checks),
 * through a ".tmp" file beside it. Progress goes to the handler as 10002 and the end as 10001;
 * DownloadDb keeps the progress, so a download cut off goes on from where it stopped.
 */
public final class DownloadThread implements Runnable {
    private final Context context;
    private final String url;
    private final String packageName;
    private final String fileName;
    private final Handler handler;
    private final int isSdcard;
    private final String appName;
    private final File file;
    private final File tmpFile;
    private int completed;
    private int total;
    private volatile DownloadState state = DownloadState.WAITING;

    public DownloadThread(Context context, String url, String savePath, String packageName,
            String fileName, Handler handler, int isSdcard, String appName) {
        this.context = context;
        this.url = url;
        this.packageName = packageName;
        this.fileName = fileName;
        this.handler = handler;
        this.isSdcard = isSdcard;
        this.appName = appName;
        // replace removes ".apk" anywhere in the path, not only at the end: "/dl/" + "game.apk"
        // becomes "/dl/game".
        this.file = new File((savePath + fileName).replace(".apk", ""));
        this.tmpFile = new File(file.getPath() + ".tmp");
    }

    /** Creates the download folder. */
    public static void prepare(Context context) {
        new File(AppUtils.getDownloadDir(context)).mkdirs();
    }

    /** Takes up DownloadDb's record of the package, when its partial file is still there. */
    public final void init() {
        DownloadDb db = new DownloadDb(context);
        Bundle task = db.getTask(packageName);
        // The record is used only for the same URL and a .tmp file at least as long as its byte
        // count. A record of 5000 bytes with a 3000-byte file is ignored, and the download starts
        // from 0.
        if (task != null && url.equals(task.getString("url")) && tmpFile.length() >= task.getInt("completed")) {
            completed = task.getInt("completed");
            total = task.getInt("total");
        }
        db.close();
    }

    public final void start() {
        state = DownloadState.DOWNLOADING;
        new Thread(this).start();
    }

    /** Pauses a running download, or takes a paused or cut-off one up again. */
    public final void pause() {
        if (state == DownloadState.DOWNLOADING) {
            state = DownloadState.PAUSED;
        } else {
            // Any state other than DOWNLOADING, including WAITING, PAUSED and FINISHED, starts a
            // new worker thread.
            start();
        }
    }

    public final DownloadState getState() {
        return state;
    }

    @Override
    public void run() {
        DownloadDb db = new DownloadDb(context);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (completed > 0) {
                conn.setRequestProperty("Range", "bytes=" + completed + "-");
            }
            int code = conn.getResponseCode();
            // Status codes of 400 and above go to the catch block, which saves the record and
            // leaves the state at PAUSED.
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code + " from " + url);
            }
            // A server that ignores Range answers 200 with the whole file. The count is then
            // reset, so the stream below overwrites the .tmp file instead of appending.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                completed = 0;
            }
            // For a resume at 5000 bytes answered 206 with length 3000, total becomes 8000.
            total = completed + conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmpFile, completed > 0);
            byte[] buf = new byte[8192];
            int lastPercent = -1;
            // The state is checked before each read, so a pause takes effect within one 8192-byte
            // buffer.
            for (int n; state == DownloadState.DOWNLOADING && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                completed += n;
                int percent = DownloadController.calcPercent(completed, total);
                // A save and a 10002 message happen only when the percent changes and is below
                // 100, which limits them to one per percent; the final report is sent after the
                // rename.
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    db.saveTask(packageName, appName, url, 1, completed, total, isSdcard, tmpFile.getPath());
                    send(10002);
                }
            }
            out.close();
            in.close();
            // On a pause the .tmp file and the saved count stay in place, so a later start goes on
            // from there.
            if (state != DownloadState.DOWNLOADING) {
                db.saveTask(packageName, appName, url, 0, completed, total, isSdcard, tmpFile.getPath());
                return;
            }
            tmpFile.renameTo(file);
            db.deleteTask(packageName);
            state = DownloadState.FINISHED;
            // 10002 goes before 10001, so the handler gets the final progress before the end
            // message.
            send(10002);
            send(10001);
        } catch (Exception e) {
            e.printStackTrace();
            // Setting PAUSED means a later pause() call starts the download again from the saved
            // count.
            state = DownloadState.PAUSED;
            db.saveTask(packageName, appName, url, 0, completed, total, isSdcard, tmpFile.getPath());
        } finally {
            db.close();
        }
    }

    private void send(int what) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg_name", packageName);
        bundle.putString("title", appName);
        bundle.putString("file_name", fileName);
        bundle.putInt("completed", completed);
        bundle.putInt("total", total);
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
