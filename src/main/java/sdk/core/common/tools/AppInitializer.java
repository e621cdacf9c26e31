/*
 * True only when the system font scale is above 1; AppHelper.adjustView divides text sizes by that
 * scale.
 */
package sdk.core.common.tools;

import android.app.Activity;

/**
 * 启动时的界面检测
 */
public class AppInitializer {

    //系统字体放大时，界面需要缩小文字
    public static boolean detect(Activity activity) {
        return activity.getResources().getConfiguration().fontScale > 1;
    }
}
