/*
 * Measures and empties the app's cache directories. getCacheDirs gives the internal cache and,
 * when present and different, the external cache. getCacheSize sums their files recursively, and
 * clearCache deletes everything inside them but keeps the directories, then measures again.
 */
package com.gardetor.xiongxionghua.tracking;

import android.content.Context;

import com.gardetor.xiongxionghua.QuavafenApplication;

import java.io.File;

/**
 * 应用缓存目录（内部cache与外部cache，含图片缓存）的大小与清理
 */
public class CacheUtil {

    /**
     * @return 缓存总字节数
     */
    public static long getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        return size;
    }

    /**
     * 删除缓存目录下的全部内容（保留目录本身）
     *
     * @return 清理后剩余的字节数（删不掉的文件）
     */
    public static long clearCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Returns what is left after deleting, so 0 means every file was removed.
        return getCacheSize();
    }

    private static File[] getCacheDirs() {
        Context context = QuavafenApplication.getContext();
        // Before the Application's onCreate there is no Context, and every method then works on no
        // directories: the size is 0.
        if (context == null) {
            return new File[0];
        }
        File internal = context.getCacheDir();
        File external = null;
        try {
            external = context.getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The external cache is kept only when it exists and differs from the internal one, so no
        // directory is counted twice.
        if (internal != null && external != null && !external.equals(internal)) {
            return new File[]{internal, external};
        } else if (internal != null) {
            return new File[]{internal};
        } else if (external != null) {
            return new File[]{external};
        }
        return new File[0];
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * Failures are not reported, and the file simply stays.
     */
    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
