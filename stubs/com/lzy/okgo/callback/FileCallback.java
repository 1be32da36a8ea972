/*
 * Replacement for OkGo's file callback (see com.lzy.okgo.OkGo): streams a response body into destFileDir/destFileName,
 * reporting progress, then success or error, on the main thread. An error's response carries the partial file.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

public abstract class FileCallback {
    private static final long PROGRESS_INTERVAL_MS = 100;
    private final String destFileDir;
    private final String destFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Called on OkHttp's thread with the server's answer. */
    public void receive(Call call, okhttp3.Response response) {
        // The directory and name are used exactly as given here, whereas OkGo's own file
        // conversion falls back to a default download folder when the directory is empty and takes
        // a name from the response when the file name is empty.
        File file = new File(destFileDir, destFileName);
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            long total = response.body().contentLength();
            long current = 0;
            long lastReport = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        postProgress(new Progress(current, total));
                    }
                }
            }
            postProgress(new Progress(current, total < 0 ? current : total));
            if (call.isCanceled()) {
                file.delete();
                return;
            }
            final Response<File> success = Response.success(file);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(success);
                }
            });
        } catch (IOException e) {
            if (call.isCanceled()) {
                file.delete();
            } else {
                deliverError(Response.error(file.exists() ? file : null, e));
            }
        } finally {
            response.close();
        }
    }

    public void deliverError(final Response<File> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(response);
            }
        });
    }

    private void postProgress(final Progress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
