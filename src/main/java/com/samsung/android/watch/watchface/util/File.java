/*
 * Copies everything from one stream into another in 8 KiB chunks. The caller owns both streams and
 * must close or flush them.
 */
package com.samsung.android.watch.watchface.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class File {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        final int bufferSize = 8 * 1024;
        byte[] buffer = new byte[bufferSize];
        int read;
        // read returns -1 at end of stream, which ends the loop. Only the bytes actually read are
        // written.
        while ((read = in.read(buffer)) >= 0)
            out.write(buffer, 0, read);
    }
}
