/*
 * Shows the local album help through AppHelper.showMessage and highlights the last step, which
 * requires the accessibility service to be on.
 */
package com.jd.util;

import android.app.Activity;

import sdk.core.common.tools.AppHelper;

/**
 * 帮助说明
 */
public class HelpLauncher {

    //本地相册帮助
    public static void showAlbumHelp(Activity activity) {
        AppHelper.showMessage(activity, "本地相册帮助", AppHelper.bold("本地相册<br/>") +
                "提前编辑好发圈素材（文案和图片），需要发圈时一键同步到朋友圈<br/><br/>" +
                "1、在本地相册中新建素材，填写文案，选择图片<br/>" +
                "2、选中要发的素材，点击发圈<br/>" +
                AppHelper.highlight("3、发圈前请确认已开启本软件的无障碍服务"));
    }
}
