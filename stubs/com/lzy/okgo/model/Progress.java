// Stand-in for OkGo 3.0.4's transfer progress (com.lzy.okgo.model.Progress).
package com.lzy.okgo.model;

public class Progress {
    /** Bytes done so far. */
    public long currentSize;
    /** Bytes in all, -1 when the server does not say. */
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
