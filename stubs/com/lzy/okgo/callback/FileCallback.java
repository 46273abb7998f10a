// Stand-in for OkGo 3.x com.lzy.okgo.callback.FileCallback, written from this app's callers only:
// the answer is saved as destFileDir/destFileName and that file is the body handed to onSuccess.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.IOException;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty answer");
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file)); BufferedSource source = body.source()) {
            for (long read; (read = source.read(sink.buffer(), 8192)) != -1; ) {
                sink.emitCompleteSegments();
                progress.currentSize += read;
                Progress now = progress.copy();
                HttpUtils.runOnUiThread(() -> downloadProgress(now));
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
