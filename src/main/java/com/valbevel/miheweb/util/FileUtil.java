/*
 * Returns a compress folder under the app's external pictures directory and makes sure it exists.
 * SystemUtil.mContext must be set before getPicPath is called. createFolder also makes missing
 * parents and does nothing for an existing path.
 */
package com.valbevel.miheweb.util;

import android.os.Environment;

import java.io.File;

/**
 * <p>描述：文件夹管理</p>
 */
public class FileUtil {

    /**
     * 分享用压缩图片的存放目录，返回时已存在
     */
    public static String getPicPath() {
        String path = SystemUtil.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "compress";
        createFolder(path);
        return path;
    }

    public static void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
