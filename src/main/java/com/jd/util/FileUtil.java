/*
 * Builds paths under the app folder on external storage and deletes files there and in the app
 * cache. getDir creates folders on demand, so callers such as AppHelper can write straight into
 * the returned path. deleteFolder is the recursive delete shared by both clear methods.
 */
package com.jd.util;

import android.os.Environment;

import java.io.File;

import sdk.core.common.tools.AppHelper;

/**
 * 应用文件夹的读写
 */
public class FileUtil {

    //外部存储上的应用文件夹
    public static String folderName = "onekey";

    //应用文件夹下的子文件夹，不存在时创建
    public static String getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName + "/" + name);
        // The mkdirs result is ignored because it is false when the folder already exists, which
        // is the usual case.
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getStorageFile() {
        // A non-null AppHelper.storagePath replaces the default database file under the app
        // folder.
        if (AppHelper.storagePath != null)
            return AppHelper.storagePath;
        return Environment.getExternalStorageDirectory().getPath() + "/" + folderName + "/storage.db";
    }

    public static void clearExtracted() {
        File[] files = new File(getDir("extracted")).listFiles();
        // listFiles returns null for an unreadable or missing folder, and then nothing is deleted.
        if (files == null) return;
        for (File file : files)
            deleteFolder(file.getPath());
    }

    //删除超过指定天数的缓存文件，0 表示全部删除
    public static void clearCache(int days) {
        File[] files = AppHelper.appContext.getCacheDir().listFiles();
        if (files == null) return;
        // Example: days = 7 gives a cutoff 604,800,000 ms before now. The 24L keeps the product in
        // long arithmetic so that large day counts do not overflow int.
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (File file : files) {
            // When days is 0 the cutoff is now, so files stamped now or later would survive the
            // time test; the explicit check deletes them too.
            if (days == 0 || file.lastModified() < limit)
                deleteFolder(file.getPath());
        }
    }

    public static void deleteFolder(String path) {
        File file = new File(path);
        // listFiles is null for a plain file, which ends the recursion. Children are deleted first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFolder(child.getPath());
        }
        file.delete();
    }
}
