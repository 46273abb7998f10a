// Stand-in for OkGo 3.x com.lzy.okgo.model.Progress, written from this app's callers only: how much of a
// download has arrived.
package com.lzy.okgo.model;

public final class Progress {
    public long currentSize;
    /** -1 when the answer gives no length. */
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return currentSize + "/" + totalSize;
    }
}
