/*
 * Static media helpers: a video thumbnail through MediaMetadataRetriever, a whole file as Base64
 * text, and an existence check. The first two return null instead of throwing when the source
 * cannot be read.
 */
package com.britelin.spt.mobile.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Image and video helpers. */
public class ImageUtils {

    /** First frame of a local or http(s) video; null when it cannot be read. */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network sources need the overload that takes headers; the empty map adds none.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release runs on both paths to free the retriever; any error it throws is ignored so
            // it cannot replace the returned result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The file's bytes as Base64 on one line; null when it cannot be read. */
    public static String imageToBase64(String path) {
        InputStream in = null;
        try {
            File file = new File(path);
            // The array is sized from the file length, and the loop repeats because one read may
            // return fewer bytes than requested.
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            // Only the off bytes actually read are encoded, so a file that shrank during reading
            // gives no trailing zeros.
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}
