/*
 * Builds fixed file paths under one folder on external storage and, when the class first loads,
 * creates the image and picture folders.
 */
package com.quavafen.common.config;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量：本地文件目录
 */
public class Constants {

    /** 应用在外部存储上的根目录 */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "xiongxionghua";

    /** 拍照、裁剪等临时图片目录 */
    public static final String IMAGE_DIR = ROOT_DIR + File.separator + "image";

    /** 用户保存的图片目录 */
    public static final String PICTURE_DIR = ROOT_DIR + File.separator + "picture";

    /** 首页tab配置日志文件 */
    public static final String TAB_LOG_FILE = ROOT_DIR + File.separator + "log" + File.separator + "tab.log";

    static {
        try {
            // mkdirs also creates ROOT_DIR if it is missing; its false result, when a folder
            // exists or can't be made, is ignored.
            new File(IMAGE_DIR).mkdirs();
            new File(PICTURE_DIR).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
