// Stand-in for OkGo 3.x com.lzy.okgo.model.Progress, written from this app's callers only: bytes written of a
// download, and its length (-1 when the server does not say).
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;

    public Progress copy() {
        Progress copy = new Progress();
        copy.currentSize = currentSize;
        copy.totalSize = totalSize;
        return copy;
    }
}
