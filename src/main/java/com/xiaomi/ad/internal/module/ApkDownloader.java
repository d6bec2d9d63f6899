/*
 * Downloads a module file over HTTP and writes it to a local path, running on the caller's thread
 * or on an executor. run checks connectivity, sends a GET, reads the whole body into memory, can
 * compare its MD5 with an expected digest, and writes the bytes to filePath. The package-private
 * downloaded flag is the only result, so callers read it after run returns on the same thread.
 * When asked, the process is killed after a successful write so that a fresh start loads the new
 * file.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloader implements Runnable {
    /**
     * Set to true only after the bytes are written and flushed; it stays false when there is no
     * network, the response is not 200, the digest does not match, or any exception is thrown.
     */
    boolean downloaded;
    private String expectedMd5;
    private String filePath;
    private Context context;
    private boolean killProcessOnFinish;
    private String url;

    public ApkDownloader(Context context, String url, String expectedMd5, String filePath, boolean killProcessOnFinish) {
        this.url = url;
        this.expectedMd5 = expectedMd5;
        this.filePath = filePath;
        this.killProcessOnFinish = killProcessOnFinish;
        // Only the application context is kept, so this object holds no reference to the caller's
        // component.
        this.context = context.getApplicationContext();
    }

    public final void run() {
        FileOutputStream fileOutputStream = null;
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] data = IOUtils.readFully(httpURLConnection.getInputStream());
                    // Skipped when no digest is given; a mismatch, compared case-insensitively,
                    // sets data to null so nothing is written.
                    if (!TextUtils.isEmpty(expectedMd5)) {
                        String md5 = HashUtils.md5(data);
                        if (!expectedMd5.equalsIgnoreCase(md5)) {
                            data = null;
                        }
                    }
                    if (data != null) {
                        Logger.log("ModuleManager", "download apk success.");
                        File file = new File(filePath);
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            outputStream.write(data);
                            outputStream.flush();
                            downloaded = true;
                            fileOutputStream = outputStream;
                            // restart so that the new module gets loaded
                            if (killProcessOnFinish && !ModuleLocator.isInstalled(this.context)) {
                                Process.killProcess(Process.myPid());
                            }
                        } catch (Exception e) {
                            // A write failure closes the stream here and returns early, skipping
                            // the close at the end of run.
                            fileOutputStream = outputStream;
                            e.printStackTrace();
                            IOUtils.closeQuietly(fileOutputStream);
                            return;
                        } catch (Throwable throwable) {
                            IOUtils.closeQuietly(outputStream);
                            throw throwable;
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // fileOutputStream is assigned only after a successful write, so this close serves that
        // path.
        IOUtils.closeQuietly(fileOutputStream);
    }
}
