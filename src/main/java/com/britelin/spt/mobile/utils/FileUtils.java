/*
 * Static helpers for files and pictures. printLog appends lines to log.txt in the app's files
 * directory, and the sort methods order JSON arrays by a string key. Several decoders shrink
 * bitmaps by a power-of-two factor from sampleSize, and jpeg searches for a quality under a size
 * limit. The version methods read this package's own PackageInfo. Logging to the file needs
 * JusApplication.mContext, which is set in onCreate; before that, lines only reach logcat.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The log file, version lookups and the bitmap and file helpers the screens share.
 */
public class FileUtils {

    /** The log that printLog appends to and NetworkUtils.uploadLog sends. */
    public static File getLogFile() {
        // Null before Application.onCreate has run, so printLog then writes to logcat only.
        Context context = JusApplication.mContext;
        return context == null ? null : new File(context.getFilesDir(), "log.txt");
    }

    /**
     * synchronized so lines from several threads do not interleave in the file; FileWriter opens
     * in append mode.
     */
    public static synchronized void printLog(String time, String tag, String where, String msg) {
        String line = time + " " + tag + " " + where + " " + msg;
        Log.i(tag, line);
        File file = getLogFile();
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            // A write failure is only logged, never thrown to the caller.
            Log.e("FileUtils", "printLog", e);
        }
    }

    /** As above, with one more part to the line (a level such as "debug"). */
    public static void printLog(String time, String tag, String where, String msg, String level) {
        // Example: ("t", "TAG", "w", "msg", "debug") writes the line "t TAG w msg debug".
        printLog(time, tag, where, msg + " " + level);
    }

    /** Newest first by the given key. */
    public static JSONArray sortList(JSONArray array, String key) {
        // Reverses the ascending result, so objects with equal keys also end up in reverse order.
        JSONArray sorted = sortListToAsc(array, key);
        Collections.reverse(sorted);
        return sorted;
    }

    /** Oldest first by the given key. */
    public static JSONArray sortListToAsc(JSONArray array, final String key) {
        List<JSONObject> list = new ArrayList<>();
        // A null array yields an empty result instead of an exception.
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // String.valueOf turns a missing key into the text "null" instead of a null that
                // compareTo would reject. Comparison is textual, so "9" sorts after "10"; times
                // sort correctly only when all values share a fixed-width format such as
                // yyyy-MM-dd HH:mm:ss.
                return String.valueOf(a.getString(key)).compareTo(String.valueOf(b.getString(key)));
            }
        });
        return new JSONArray(new ArrayList<Object>(list));
    }

    public static Bitmap getFitSampleBitmap(InputStream in, int width, int height) {
        // The whole stream is buffered in memory because it is decoded twice and a stream can be
        // read only once.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A read error returns null; the finally block closes the stream on both paths.
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        // Doubles the factor while the next halving still covers the target on both sides.
        // Example, 4000x3000 into 1000x700: size 2 gives 2000x1500, size 4 gives 1000x750, size 8
        // would give 500x375, so the result is 4.
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        // A missing package is rethrown unchecked, so callers need no catch.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearImgMemory(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    public static Bitmap readBitMap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the memory of ARGB_8888 and drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Whether the file is larger than the given number of kilobytes. */
    public static boolean getByteSize(String path, int kb) {
        // Multiplying by 1024L keeps the product in long, so large kb values cannot overflow int.
        return new File(path).length() > kb * 1024L;
    }

    /** Writes a smaller JPEG copy of the picture beside it and returns that file. */
    public static File compressImage2Little(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halves both sides (a quarter of the pixels) before jpeg reduces the quality.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Any existing file with this name is overwritten.
        File little = new File(path + ".little.jpg");
        try (FileOutputStream out = new FileOutputStream(little)) {
            out.write(jpeg(bitmap));
        } catch (IOException e) {
            Log.e("FileUtils", "compressImage2Little", e);
        }
        return little;
    }

    public void writeBitmapToFile(String path, Bitmap bitmap, int quality) {
        File file = new File(path);
        // Creates missing parent directories so FileOutputStream can open a new path.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("FileUtils", "writeBitmapToFile", e);
        }
    }

    public Bitmap readBitmapFromFileDescriptor(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Lowers the JPEG quality until the picture is under 100 KB. */
    public Bitmap compressImage(Bitmap bitmap) {
        // Round trip through the JPEG bytes; the result is a newly decoded bitmap.
        byte[] data = jpeg(bitmap);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The picture as JPEG, at the highest quality (in steps of 10, down to 10) that stays under 100 KB. */
    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: 250 KB at quality 100, 150 KB at 90, 95 KB at 80 stops at 80. At quality 10 the
        // bytes are returned even if still over 100 KB.
        while (out.size() > 100 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
