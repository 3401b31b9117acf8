package com.pelrevex.ctm.muse.adapter;

/**
 * Receives the running count of bytes sent so far, once per chunk.
 */
public interface ProgressListener {
    void transferred(long num);
}
