/*
 * Writes an input stream to a file. Any existing file is deleted first, and the data is forced to
 * disk before the stream is closed.
 */
package com.xiaomi.ad.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    @SuppressWarnings({"resource", "unused"})
    private static boolean copyFile(File source, File target) {
        try {
            InputStream in = new FileInputStream(source);
            try {
                return writeStream(in, target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false when an existing target cannot be deleted or an IOException occurs. The caller
     * keeps ownership of inputStream; it is not closed here.
     */
    public static boolean writeStream(InputStream inputStream, File target) {
        boolean written = false;
        try {
            // The old file is removed first, so a failed delete skips writing entirely.
            if (!target.exists() || target.delete()) {
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[4096];
                    int len = 0;
                    // read returns -1 at end of stream. A return of 0 just loops again.
                    while ((len = inputStream.read(buf)) >= 0) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    // Flush and sync run in finally, so bytes written before an error still reach
                    // disk. A failed sync is only logged.
                    fos.flush();
                    try {
                        fos.getFD().sync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos.close();
                }
                // Reached only when copying finished without throwing. A partial file can remain
                // otherwise.
                written = true;
            }
        } catch (IOException e) {
            // ignore
        }
        return written;
    }
}
