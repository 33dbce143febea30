/*
 * Appends text to a file as UTF-8, creating missing parent directories first, and returns whether
 * the write worked.
 */
package com.gardetor.xiongxionghua.tracking;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 把文本追加写入文件（日志用），失败时只打印异常
 */
public class FileWriteUtil {

    /**
     * 追加content到path，目录不存在时先创建；成功返回true
     */
    public static boolean writeStringToFile(String content, String path) {
        // A null content or path returns false without touching the disk.
        if (content == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked. If the directory still does not exist, opening the
            // file throws IOException and the method returns false.
            dir.mkdirs();
        }
        Writer writer = null;
        try {
            // The true flag opens the file in append mode, so repeated calls add to its end
            // instead of replacing it.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally, so the stream is released on both success and failure.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
