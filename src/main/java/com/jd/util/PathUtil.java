/*
 * Thin views onto the shared Downloader: whether a download is running, and the path of the last
 * finished file or null.
 */
package com.jd.util;

import java.io.File;

import sdk.core.common.tools.Downloader;

/**
 * 下载路径
 */
public class PathUtil {

    public static boolean isDownloading() {
        return Downloader.getInstance().isDownloading();
    }

    public static String getApkPath() {
        File file = Downloader.getInstance().getSavedFile();
        return file == null ? null : file.getPath();
    }
}
