/*
 * Robolectric tests that drive OneMain6 through its views and system callbacks and check the
 * dialogs, started screens, preferences and AppHelper state that result. AppHelper keeps static
 * state for the whole process, so newProcess resets it before each test, and restoreSettings
 * clears the server property and build flags after each test. start builds a fresh activity and
 * waits for background init, click and press run the main looper after acting, and started and
 * opens drain the stack of started intents. waitFor polls for work done on other threads, and the
 * sdk.server property points the app at a stub server folder when a test needs answers.
 */
package com.jd.onekey.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.onekey.friend.AddSet;
import com.jd.onekey.mass.GroupMaintain;
import com.jd.onekey.mass.MassGroup;
import com.jd.onekey.service.AssistService;
import com.jd.sale.R;
import com.jd.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.core.common.tools.AppHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneMain6Test {

    /**
     * installWechat registers this package, and started() reports the launcher class when a
     * function opens the app.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String WECHAT_LAUNCHER = WECHAT + ".ui.LauncherUI";

    private Application app;
    private OneMain6 activity;

    //每个测试像新启动的进程一样：静态状态回到初始值
    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        // 3 means not yet checked. start waits for this value to change after agreement.
        AppHelper.serverState = 3;
        AppHelper.initFinished = false;
        AppHelper.wechatVersion = "";
        AppHelper.wechatState = 0;
        AppHelper.accessibilityService = null;
        AppHelper.mediaProjection = null;
        AppHelper.screenWidth = 0;
        // Clearing these makes initStorage use the default file under external storage.
        AppHelper.storage = null;
        AppHelper.storagePath = null;
    }

    @After
    public void restoreSettings() {
        // System properties outlive a test, so a stub server URL would otherwise leak into later
        // tests.
        System.clearProperty("sdk.server");
        AppHelper.distributor = false;
        AppHelper.moreSoftwareMode = false;
    }

    @Test
    public void startAsksForAgreementThenDetectsWechatAndInitializes() {
        // Installed before start so detection sees 8.0.40, which meets the 8.0.0 minimum (state
        // 1).
        installWechat("8.0.40");
        start();
        assertEquals("版本：1.0.0", ((TextView) activity.findViewById(R.id.lblAbout)).getText().toString());

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Agree.class.getName(), request.intent.getComponent().getClassName());
        // The agreement is requested for a result with code 35 and fed back below through
        // receiveResult.
        assertEquals(35, request.requestCode);
        int result = answerAgreement(request.intent, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, result);

        shadowOf(activity).receiveResult(request.intent, result, null);
        assertTrue(AppHelper.hasAgreed());
        assertEquals(1, AppHelper.wechatState);
        // With no sdk.server set, the server check ends in state 1 (cannot connect).
        waitFor(() -> AppHelper.serverState == 1);
    }

    @Test
    public void refusingTheAgreementEndsTheApp() {
        start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        int result = answerAgreement(request.intent, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, result);

        // Refusing finishes the activity and ends the process with status 0, which expectExit
        // turns into an exception.
        expectExit(() -> shadowOf(activity).receiveResult(request.intent, result, null));
        assertTrue(activity.isFinishing());
        assertFalse(AppHelper.hasAgreed());
    }

    @Test
    public void backgroundInitIsRefusedAndPreparesStorage() {
        // 8.0.51 equals specialModeVersion, so special mode defaults to on.
        installWechat("8.0.51");
        grantStorage();
        agreedEarlier();
        // Creating the app folder first lets the database file be created inside it.
        new File(Environment.getExternalStorageDirectory(), FileUtil.folderName).mkdirs();
        start();
        assertEquals("重要提示", dialogTitle());
        assertEquals(1, AppHelper.serverState);
        // The storage is prepared off the main thread, hence the polling.
        waitFor(() -> AppHelper.storage != null);
        assertTrue(new File(FileUtil.getStorageFile()).exists());

        // With params present, the cloud button gets past that check and stops at the state 1
        // server message.
        writeParams("8.0.51");
        click(R.id.lblCloud);
        assertEquals("无法连接服务器，请检查网络连接后重试！", dialogText());
    }

    @Test
    public void agreementAndPrivacyDialogs() {
        start();
        // Each dialog text is checked by its first words from the raw resource.
        click(R.id.lblZc);
        assertEquals("用户服务协议", dialogTitle());
        assertTrue(dialogText().startsWith("欢迎使用本软件"));
        click(R.id.lblXy);
        assertEquals("隐私政策", dialogTitle());
        assertTrue(dialogText().startsWith("我们重视您的隐私"));
    }

    @Test
    public void helpDialogs() {
        start();
        // Each row holds the view id, the expected dialog title and a phrase the message must
        // contain.
        Object[][] helps = {
                {R.id.lblHelpAdd, "加人使用说明", "群内加人"},
                {R.id.lblHelpMass, "群发功能说明", "群维护"},
                {R.id.lblHelpTool, "帮助", "自动选图"},
                {R.id.lblHelpDz, "帮助", "评论好友"},
                {R.id.imgHelpDz, "帮助", "评论好友"},
                {R.id.lblAllHelp, "怎么发圈", "转发朋友圈"},
                {R.id.lblAlbumHelp, "本地相册帮助", "本地相册"},
                {R.id.lblMore, "更多软件", "软件下载"}};
        for (Object[] help : helps) {
            click((Integer) help[0]);
            assertEquals(help[1], dialogTitle());
            assertTrue(help[2].toString(), dialogText().contains(help[2].toString()));
        }

        // The suggestion text depends on Build.MANUFACTURER, so two makers are tried to reach two
        // branches of the AppHelper maker checks.
        ShadowBuild.setManufacturer("Xiaomi");
        click(R.id.lblSugest);
        assertEquals("重要建议", dialogTitle());
        assertTrue(dialogText().contains("应用商店>我的>点右上角设置>自动升级>关闭"));
        ShadowBuild.setManufacturer("OPPO");
        click(R.id.lblSugest);
        assertTrue(dialogText().contains("软件商店>我的>点击右上角设置"));

        // The activity is started again so that it reads the new flag.
        AppHelper.moreSoftwareMode = true;
        start();
        assertEquals("更多软件", ((TextView) activity.findViewById(R.id.lblSugest)).getText().toString());
        click(R.id.lblSugest);
        assertEquals("更多软件", dialogTitle());
    }

    @Test
    public void checkForUpdateDownloadsAndInstalls() throws Exception {
        // Points the server at the stub folder through a file: URI.
        System.setProperty("sdk.server", new File("stubs/server").toURI().toString());
        start();
        click(R.id.lblCheckNew);
        // Without storage permission the update check only requests it, with code 2 from
        // checkStoragePermission.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        grantStorage();
        click(R.id.lblCheckNew);
        waitFor(() -> "软件更新".equals(dialogTitle()));
        assertTrue(dialogText().contains("更新原因：适配新版微信，修复已知问题"));
        // Drains the earlier intents so the first intent found after the click is the install one.
        started();

        // The positive button starts the download, and the install intent appears only after the
        // download thread has finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<Intent> install = new ArrayList<>();
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && install.add(intent);
        });
        assertEquals(Intent.ACTION_VIEW, install.get(0).getAction());
        // The APK is handed over through a content provider with this authority.
        assertEquals("com.jd.sale.provider", install.get(0).getData().getAuthority());
        File apk = new File(FileUtil.getDir("download"), "update-1.1.0.apk");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/update-1.1.0.apk").toPath())),
                new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void updateCheckEndsWithoutProductWhenEqualAndWhenTheDownloadFails() throws Exception {
        grantStorage();
        start();
        click(R.id.lblCheckNew);
        // With no server property, fetching the product info fails and this error text shows.
        waitFor(() -> "获取产品信息错误！".equals(dialogText()));

        //连不上服务器时检查中的提示也要关闭
        int port;
        // Binding and closing a socket yields a local port with nothing listening, so the
        // connection is refused at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("sdk.server", "http://localhost:" + port);
        click(R.id.lblCheckNew);
        Dialog checking = ShadowDialog.getLatestDialog();
        // Only checks that the progress dialog closes after the failure.
        waitFor(() -> !checking.isShowing());

        File server = Files.createTempDirectory("server").toFile();
        new File(server, "product").mkdirs();
        // Stub product version 1.0 compares equal to the app's 1.0.0, so the app counts as the
        // latest version.
        Files.write(new File(server, "product/6.json").toPath(),
                "{\"version\": \"1.0\", \"contact\": \"客服\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("sdk.server", server.toURI().toString());
        click(R.id.lblCheckNew);
        waitFor(() -> "已经是最新版本！".equals(dialogText()));
        //产品信息已保存在本地，不再联网检查
        click(R.id.lblCheckNew);
        // The different text shows that this answer came from the stored product info.
        assertEquals("当前安装的是最新版本！", dialogText());

        // Downloading a file that does not exist reaches onFailed, and the downloading flag must
        // then be clear.
        activity.downloadUpdate(new File(server, "missing.apk").toURI().toString());
        waitFor(() -> "下载失败".equals(dialogText()));
        assertFalse(com.jd.util.PathUtil.isDownloading());
    }

    @Test
    public void recommendAndPromotion() {
        start();
        click(R.id.lblRecommand);
        assertEquals("软件推广合作", dialogTitle());
        // The neutral button copies the intro text, the negative button copies the download
        // address, and the positive button leads on to saving screenshots.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("已复制软件介绍文案", dialogText());
        assertTrue(clipboard().contains("一键转发朋友圈"));

        click(R.id.lblRecommand);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("已复制软件下载地址", dialogText());
        assertEquals("http://appsite.example", clipboard());

        click(R.id.lblRecommand);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("提示", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // The pictures folder is empty in a fresh sandbox, so five files means exactly one
        // screenshot set.
        assertEquals(5, new File(FileUtil.getDir("pictures")).list().length);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        click(R.id.lblGet);
        assertEquals("推广有礼", dialogTitle());
        assertTrue(clipboard().endsWith("appsite.example"));

        // Distributor builds show a download dialog instead of the promotion dialog.
        AppHelper.distributor = true;
        click(R.id.lblRecommand);
        assertEquals("软件下载", dialogTitle());
        assertEquals("http://apphome.example/", clipboard());
    }

    @Test
    public void customerServiceShowsTheProductContact() {
        grantStorage();
        start();
        click(R.id.lblKf);
        // Without stored product info, the service button shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        System.setProperty("sdk.server", new File("stubs/server").toURI().toString());
        // The update check saves the stub product info, including the contact that the service
        // dialog then shows.
        click(R.id.lblCheckNew);
        waitFor(() -> "软件更新".equals(dialogTitle()));
        click(R.id.imgKf);
        assertEquals("联系客服", dialogTitle());
        assertEquals("客服微信：service01\n\n客服电话：400-000-0000\n\n服务时间：9:00-18:00", dialogText());
    }

    @Test
    public void memberCentreOpens() {
        start();
        started();
        click(R.id.lblMember);
        click(R.id.imgMember);
        // The label and the image both open UserCenter6, so two entries are expected.
        assertEquals(Arrays.asList(UserCenter6.class.getName(), UserCenter6.class.getName()), started());
    }

    @Test
    public void specialModeSwitch() {
        installWechat("8.0.51");
        agreedEarlier();
        start();
        CheckBox box = activity.findViewById(R.id.chkSpecVer);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Checked because 8.0.51 reaches specialModeVersion and no choice has been stored yet.
        assertTrue(box.isChecked());

        // Unchecking turns the mode off at once. Checking again shows an explanation, and the
        // neutral button turns the mode on.
        box.performClick();
        assertFalse(AppHelper.isSpecialMode());
        box.performClick();
        assertEquals("特别模式说明", dialogTitle());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(AppHelper.isSpecialMode());
        click(R.id.lblPl);
        // lblPl is refused while special mode is on.
        assertEquals("特别模式不支持本功能", dialogTitle());

        // Off, then on again to bring back the explanation, where the positive button leaves the
        // mode off.
        box.performClick();
        box.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(box.isChecked());
        assertFalse(AppHelper.isSpecialMode());
    }

    @Test
    public void wechatFunctionsPassTheirChecksInOrder() {
        // The checks run in this order: overlay permission, minimum version, params for the
        // installed version, server state, accessibility service. Each step below satisfies one
        // check and reaches the next.
        installWechat("7.0.0");
        agreedEarlier();
        start();
        started();
        // Without the overlay permission, the overlay settings page opens instead of the function.
        click(R.id.lblSelPic);
        assertEquals(Arrays.asList(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), started());
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.lblSelPic);
        assertTrue(dialogText().contains("仅支持微信8.0.0以上版本"));

        installWechat("8.0.40");
        start();
        CheckBox box = activity.findViewById(R.id.chkSpecVer);
        // Below specialModeVersion the box is hidden and unchecked.
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(box.isChecked());
        click(R.id.lblSelPic);
        assertEquals("没有适合您手机微信版本的参数，您可以尝试重启手机！", dialogText());
        writeParams("8.0.40");
        click(R.id.lblSelPic);
        assertEquals("无法连接服务器，请检查网络连接后重试！", dialogText());

        // Setting the state directly avoids any network call.
        AppHelper.serverState = 0;
        started();
        click(R.id.lblSelPic);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(6, settings.requestCode);

        // With the service connected, each function records its funcCode and startFunction opens
        // the launcher activity.
        connectService();
        started();
        // Pairs of view id and expected AppHelper.funcCode.
        int[][] functions = {{R.id.lblSelPic, 35}, {R.id.lblPl, 36}, {R.id.lblDz, 37},
                {R.id.lblMassSel, 45}, {R.id.lblReaded, 46}, {R.id.lblClearPyq, 34}};
        for (int[] function : functions) {
            click(function[0]);
            assertEquals(function[1], AppHelper.funcCode);
            assertEquals(Arrays.asList(WECHAT_LAUNCHER), started());
        }
        assertEquals("删朋友圈", AppHelper.funcName);
    }

    @Test
    public void featureScreensOpenWithTheirExtras() {
        installWechat("8.0.40");
        agreedEarlier();
        grantStorage();
        start();
        // Params and server state are set after start, so the screens below get past those checks.
        writeParams("8.0.40");
        AppHelper.serverState = 0;
        started();

        Object[][] screens = {
                {R.id.imgAlbum, MainActivity.class}, {R.id.lblCloud, TeamAlbum.class},
                {R.id.lblOneKey, OneKey.class}, {R.id.lblAuto, Plan.class},
                {R.id.lblAutoFollow, AutoFollow.class}, {R.id.lblChkFriend, ClearSet.class},
                {R.id.lblMassGg, BatchGg.class}, {R.id.lblSplitImg, SplitImage.class},
                {R.id.lblGrpMaintain, GroupMaintain.class}, {R.id.lblHelp, Help.class}};
        for (Object[] screen : screens)
            opens((Integer) screen[0], (Class<?>) screen[1]);
        int[] addFriends = {R.id.lblAddFriend1, R.id.lblAddFriend2, R.id.lblAddFriend3};
        // The three labels map to AddType 1, 2 and 3.
        for (int type = 1; type <= 3; type++)
            assertEquals(type, opens(addFriends[type - 1], AddSet.class).getIntExtra("AddType", 0));
        assertEquals("Group", opens(R.id.lblMassGroup, MassGroup.class).getStringExtra("MassType"));
        assertEquals("Person", opens(R.id.lblMassPerson, MassGroup.class).getStringExtra("MassType"));
        started();
        click(R.id.lblDzNew);
        // lblDzNew needs version 8.0.46; below it only a toast shows and nothing opens.
        assertEquals("需要微信8.0.46及以上版本才能使用本功能！", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), started());
        // Both the version and a params file are set to 8.0.46.
        AppHelper.wechatVersion = "8.0.46";
        writeParams("8.0.46");
        opens(R.id.lblDzNew, PraiseNew.class);

        click(R.id.lblAddFriend4);
        // The fourth type asks for the contacts permission first, with code 1, and opens with
        // AddType 4 once it is granted.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(4, opens(R.id.lblAddFriend4, AddSet.class).getIntExtra("AddType", 0));
    }

    @Test
    public void exitEndsTheApp() {
        start();
        connectService();
        // Exiting with the service connected ends the process with status 0.
        expectExit(() -> click(R.id.imgExit));
    }

    @Test
    public void resultsFromTheSystem() throws Exception {
        start();
        // Gaining window focus is what fills in the screen metrics.
        activity.onWindowFocusChanged(true);
        assertTrue(AppHelper.screenWidth > 0);
        started();

        // Code 6 is the return from accessibility settings; with no service connected it shows the
        // reminder.
        activity.onActivityResult(6, Activity.RESULT_OK, null);
        assertTrue(dialogText().startsWith("无障碍服务未开启"));
        // Code 16 opens ShareCheck only on RESULT_OK, and code 32 opens CardGov.
        activity.onActivityResult(16, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(16, Activity.RESULT_OK, null);
        activity.onActivityResult(32, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(ShareCheck.class.getName(), CardGov.class.getName()), started());

        File picture = new File(FileUtil.getDir("pictures"), "a.png");
        picture.createNewFile();
        // Code 8 rescans the pictures folder, so the new file reaches the media scanner.
        activity.onActivityResult(8, Activity.RESULT_OK, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));

        // Code 38 stores the granted folder URI, and a cancel stores dirGranted as false.
        activity.onActivityResult(38, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tree/album")));
        assertTrue(prefs().getBoolean("dirGranted", false));
        assertEquals("content://tree/album", prefs().getString("dirUri", null));
        activity.onActivityResult(38, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().getBoolean("dirGranted", true));

        // Code 101 leaves mediaProjection null on a cancel and sets it when the result carries a
        // projection binder.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertNull(AppHelper.mediaProjection);
        Intent capture = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        activity.onActivityResult(101, Activity.RESULT_OK, capture);
        assertNotNull(AppHelper.mediaProjection);

        // A denied storage request with code 2 shows a hint to reinstall.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains("请卸载并重新安装本应用"));
    }

    @Test
    public void resetIsNeededOnlyAfterAVersionChange() {
        start();
        // needReset follows checkReset: true on the first run, false once lastVersion matches, and
        // true again after lastVersion changes.
        assertTrue(AppHelper.needReset);
        start();
        assertFalse(AppHelper.needReset);
        prefs().edit().putString("lastVersion", "0.9").commit();
        start();
        assertTrue(AppHelper.needReset);
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Missing and empty parts count as 0, parts compare as numbers (10 > 9), and 7.9.99 < 8 is
        // decided at the first part.
        assertEquals(0, AppHelper.compareVersion("8.0", "8.0.0"));
        assertEquals(1, AppHelper.compareVersion("8.0.10", "8.0.9"));
        assertEquals(-1, AppHelper.compareVersion("", "8.0.0"));
        assertEquals(0, AppHelper.compareVersion("8..1", "8.0.1"));
        assertEquals(-1, AppHelper.compareVersion("7.9.99", "8"));
    }

    /**
     * Builds a fresh OneMain6 through create, start, resume and visible, then runs 100 ms of
     * main-looper time.
     */
    private void start() {
        activity = Robolectric.buildActivity(OneMain6.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        //已同意协议时后台初始化在运行，等它结束
        if (AppHelper.hasAgreed())
            waitFor(() -> AppHelper.serverState != 3);
    }

    /**
     * Runs Agree with the request intent, presses the given button and returns the result code
     * Agree set.
     */
    private int answerAgreement(Intent request, int button) {
        Activity agree = Robolectric.buildActivity(Agree.class, request).setup().get();
        press(button);
        assertTrue(agree.isFinishing());
        return shadowOf(agree).getResultCode();
    }

    /**
     * commit writes synchronously, so start already sees the flag and waits for background init.
     */
    private void agreedEarlier() {
        prefs().edit().putBoolean("agreed", true).commit();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(AppHelper.getPrefsName(), 0);
    }

    /**
     * Registers the package with the given versionName and a launcher activity, so both version
     * detection and getLaunchIntentForPackage find it. Calling it again replaces the version.
     */
    private void installWechat(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = WECHAT;
        launcher.activityInfo.name = WECHAT_LAUNCHER;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WECHAT), launcher);
    }

    private void writeParams(String version) {
        try {
            // Creates the file that loadWechatParams looks up by version name; the content only
            // has to parse as properties.
            Files.write(new File(FileUtil.getDir("params"), version + ".properties").toPath(), "sns=1\n".getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //系统开启无障碍服务
    private void connectService() {
        // onServiceConnected is protected, so it is called by reflection to set
        // AppHelper.accessibilityService.
        AssistService service = Robolectric.setupService(AssistService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the posted work, so dialogs and started intents are in place for the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pops started intents until one targets the given class, discarding the others started by the
     * same click.
     */
    private Intent opens(int id, Class<?> screen) {
        click(id);
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        fail(screen.getName() + " did not open");
        return null;
    }

    //按打开的顺序取出已打开的界面：有组件的用类名，其它用动作
    private List<String> started() {
        List<String> list = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null)
                list.add(intent.getComponent().getClassName());
            else
                list.add(intent.getAction());
        }
        // The shadow hands out the newest intent first, so the list is reversed.
        Collections.reverse(list);
        return list;
    }

    private String clipboard() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Both helpers read the latest AlertDialog even if it was dismissed, and return null when none
     * has been shown.
     */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Up to 200 rounds, each running 50 ms of looper time and then sleeping 25 ms of real time so
     * other threads can progress, about 5 s of real time in all. The failure message shows the
     * current dialog text.
     */
    private static void waitFor(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            met = condition.getAsBoolean();
        }
        assertTrue("timed out; dialog: " + dialogText(), met);
    }

    //System.exit 不结束测试进程
    private static void expectExit(Runnable action) {
        // The SecurityManager allows everything except exit, which throws with the status. The
        // action must reach exit with status 0, and the previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
