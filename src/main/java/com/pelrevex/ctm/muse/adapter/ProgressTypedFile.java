/*
 * Retrofit file body that streams the file in 4 KB chunks and reports the running byte count to an
 * optional ProgressListener while writing.
 */
package com.pelrevex.ctm.muse.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class ProgressTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 1024*4;
    private ProgressListener listener;

    public ProgressTypedFile(String mimeType, File file) {
        super(mimeType, file);
    }
    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }


    @Override public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        int read;
        try {
            // The listener gets the total so far before each chunk is written; a 10,000-byte file
            // reports 4096, 8192, then 10000.
            while ((read = in.read(buffer)) != -1) {
                total += read;
                if (this.listener != null) {
                    this.listener.transferred(total);
                }
                out.write(buffer, 0, read);
            }
        }
        finally {
            // Closing in finally keeps the file from staying open when a write throws.
            in.close();
        }
    }
}
