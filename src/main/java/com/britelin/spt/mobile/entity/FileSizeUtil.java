package com.britelin.spt.mobile.entity;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/** Sizes and removal of the offline map files. */
public class FileSizeUtil {

    /** Size of a file, or of everything under a directory, as FormetFileSize text. */
    public static String getAutoFileOrFilesSize(String path) {
        return FormetFileSize(sizeOf(new File(path)));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    /** Bytes as "0B", "512B", "1.50KB", "12.00MB" or "1.02GB". */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size == 0) return "0B";
        if (size < 1024) return size + "B";
        if (size < 1048576) return df.format(size / 1024.0) + "KB";
        if (size < 1073741824) return df.format(size / 1048576.0) + "MB";
        return df.format(size / 1073741824.0) + "GB";
    }

    /** Deletes a file, or a directory with its contents; true when nothing is left at path. */
    public static boolean delete(String path, Context context) {
        File file = new File(path);
        if (!file.exists()) return true;
        return file.isDirectory() ? deleteDirectory(path, context) : file.delete();
    }

    /** Deletes a directory with everything under it; true when it is gone. */
    public static boolean deleteDirectory(String path, Context context) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDirectory(child.getPath(), context);
                else child.delete();
            }
        }
        return dir.delete() || !dir.exists();
    }
}
