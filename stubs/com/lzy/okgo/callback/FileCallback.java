// Stand-in for OkGo 3.0.4's download callback (com.lzy.okgo.callback.FileCallback): writes the body to
// destFileDir/destFileName, reporting progress on the main thread, and gives the file.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // A null destFileName is not filled in here, whereas OkGo takes the name from the response
        // headers or url.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long lastReport = System.nanoTime();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NANOS) {
                    lastReport = System.nanoTime();
                    report(current, total);
                }
            }
        }
        if (current > 0) report(current, total);
        return file;
    }

    private void report(long current, long total) {
        final Progress progress = new Progress(current, total);
        new Handler(Looper.getMainLooper()).post(() -> downloadProgress(progress));
    }
}
