/*
 * Stream and file helpers: a buffered byte copy, reading a whole stream as UTF-8 text, and writing
 * a bitmap as a PNG file. They differ in what they close. copyFileStream leaves both streams open,
 * readTextFileFromInputStream closes its input, and writeBitmapToFileAsPng opens and closes its
 * own file.
 */
package com.lormeno.mobileapp.utilities;

import android.graphics.Bitmap;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class FileIOUtils {

    private FileIOUtils() {
    }

    /** Copies the whole stream; the caller closes both streams. */
    public static void copyFileStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at end of stream; a read may return fewer than 8192 bytes, so only
        // count bytes are written each time.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
        os.flush();
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String readTextFileFromInputStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Closing the reader in finally also closes the caller's stream, even when reading throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /** @return false when the bitmap is null or the file can't be written */
    public static boolean writeBitmapToFileAsPng(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 is ignored; the result of compress is
                // returned as is.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.ex(e);
            return false;
        }
    }
}
