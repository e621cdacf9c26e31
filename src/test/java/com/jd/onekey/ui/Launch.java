/*
 * Robolectric runner rather than a check. It starts OneMain6 through its whole lifecycle on a
 * 400x900 dp mdpi screen and lets the main looper run briefly. It then draws the window into
 * target/OneMain6.png and prints the visible texts, the message of any showing dialog and the most
 * recently started screen. Native graphics mode is what makes the drawing produce real pixels.
 */
package com.jd.onekey.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动主界面（不是测试）：像手机一样运行 OneMain6，把窗口画到 target/OneMain6.png，并打印可见的文字和对话框
 * mvn -q test -Dtest=Launch -Dsdk.server=file://$PWD/stubs/server
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp-mdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        OneMain6 activity = Robolectric.buildActivity(OneMain6.class).setup().get();
        // Runs 200 ms of virtual main-thread time, so posted UI work and dialogs exist before
        // drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/OneMain6.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面：target/OneMain6.png（" + bitmap.getWidth() + "x" + bitmap.getHeight() + "）");

        StringBuilder labels = new StringBuilder();
        collect(window, labels);
        System.out.println("可见文字：" + labels);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("对话框：" + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // getNextStartedActivity hands out the newest intent first, so only the last screen
        // started is printed.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
            System.out.println("打开的界面：" + next.getComponent().getClassName());
    }

    private static void collect(View view, StringBuilder labels) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are
        // skipped. Empty texts are skipped too, and texts are collected depth first.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            labels.append(' ').append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), labels);
        }
    }
}
