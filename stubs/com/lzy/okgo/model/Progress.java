/* Replacement for OkGo's progress model (see com.lzy.okgo.OkGo): bytes received so far and bytes expected. */
package com.lzy.okgo.model;

public final class Progress {
    public long currentSize;
    /** -1 when the server does not say how long the body is. */
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
