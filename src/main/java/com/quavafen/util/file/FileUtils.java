/*
 * Static helpers for reading assets as UTF-8 text, copying files, and formatting byte counts. The
 * stream methods print an IOException and return null or false instead of throwing, and close
 * streams through closeQuietly in finally blocks.
 */
package com.quavafen.util.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

/**
 * 文件读写工具
 */
public class FileUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 读取assets中的文本文件，失败返回null
     */
    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // The whole asset is buffered in memory before decoding, so this suits small text
            // files.
            return bytesToString(readAll(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after both return and failure; in is still null if open threw, which
            // closeQuietly accepts.
            closeQuietly(in);
        }
    }

    /**
     * 文件大小格式化，如 512B、1.50KB、2.00MB
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Units are binary: 1023 gives "1023B", 1536 gives "1.50KB", 5,242,880 gives "5.00MB".
        // Anything from 1 GB up stays in GB, so 2 TB shows "2048.00GB". DecimalFormat follows the
        // default locale's decimal separator.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // If directory creation fails, opening the output stream throws and the method returns
            // false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(srcPath);
            // An existing destination file is overwritten from its start.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 按UTF-8将字节转换为字符串
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        return new String(data, UTF8);
    }

    /**
     * Reads until end of stream; the caller owns closing the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
