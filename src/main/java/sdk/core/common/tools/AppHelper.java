/*
 * Process-wide static hub: it holds the application context, the activity, service and projection
 * handles, screen metrics, server and version state, and the shared preferences named by
 * getPrefsName. init must run first because it sets prefs, appContext and appVersion, which most
 * methods read. prepare then fills wechatVersion and wechatState, which the special-mode default,
 * startFunction and loadWechatParams depend on. The class also builds HTML dialog text, compares
 * dotted versions, checks permissions and saves screenshots into the pictures folder from
 * FileUtil.
 */
package sdk.core.common.tools;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.sale.R;
import com.jd.util.ErrorLogger;
import com.jd.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import sdk.core.api.DeviceInfo;
import sdk.core.api.LocalAccount;
import sdk.core.api.ProductInfo;
import sdk.core.api.ProductVersion;
import sdk.core.api.ServerApi;
import sdk.core.api.ServerResult;
import sdk.core.api.StartupResult;

/**
 * 应用公共方法和全局状态
 */
public class AppHelper {

    /**
     * prepare reads this package's version and startFunction launches it.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    //支持的最低微信版本
    public static String minWechatVersion = "8.0.0";
    //正常模式支持的最高微信版本
    public static String maxNormalVersion = "8.0.50";
    //默认开启特别模式的微信版本
    public static String specialModeVersion = "8.0.51";

    //分销版本的构建标志
    public static boolean distributor = false;

    /**
     * Set by init. Every method that uses appContext fails with a NullPointerException before init
     * has run.
     */
    public static Context appContext;
    public static Activity mainActivity;
    /**
     * AssistService sets and clears this field, and isServiceEnabled is only a null check on it.
     */
    public static AccessibilityService accessibilityService;
    public static MediaProjection mediaProjection;
    public static AlertDialog specialModeDialog;

    /**
     * Passed unchanged to the server registration in checkServer.
     */
    public static int appType = 0;
    public static int funcCode;
    public static String funcName;

    public static boolean adjustLayout;
    public static boolean needReset;
    public static boolean initFinished;
    public static boolean moreSoftwareMode;
    public static boolean useNewMass;
    public static boolean useNewOneKey;
    public static boolean useRealMetrics;

    /**
     * Screen metrics filled by the main screen; the tests expect screenWidth > 0 after the window
     * gains focus.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static float scaledDensity;

    //服务端状态：0 正常，1 未连接，2 服务端错误，3 未检测，4 超时
    public static int serverState = 3;
    public static Properties serverConfig;
    public static Properties wechatParams;

    //微信状态：0 未安装，-1 版本太低，1 正常
    public static int wechatState;
    /**
     * Stays empty while the package is absent. compareVersion reads an empty string as 0, so an
     * absent app is below every version and special mode defaults to off.
     */
    public static String wechatVersion = "";

    /**
     * When non-null, FileUtil.getStorageFile returns this path instead of the default one.
     */
    public static String storagePath;
    public static SQLiteDatabase storage;

    /**
     * Null until init; every preference getter and setter below needs it.
     */
    private static SharedPreferences prefs;
    private static String appVersion = "";
    private static int level;
    private static boolean mainShown;
    /**
     * Cached results from the server and startup: isTrial reads serverResult, isAdvancedUser reads
     * localAccount and getNewVersionUrl reads productVersion.
     */
    private static LocalAccount localAccount;
    private static LocalAccount newAccount;
    private static DeviceInfo deviceInfo;
    private static StartupResult startupResult;
    private static ServerResult serverResult;
    private static ProductVersion productVersion;

    //初始化
    public static void init(Activity activity) {
        // Holding the application context lets this static field outlive the activity.
        appContext = activity.getApplicationContext();
        prefs = activity.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        try {
            // If the lookup fails, appVersion stays empty and checkReset compares that empty
            // string.
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e);
        }
    }

    //版本变化后需要重置
    public static boolean checkReset(Context context) {
        // A missing lastVersion never equals appVersion, so the first run returns true. Example:
        // stored 0.9 against app 1.0.0 returns true and stores 1.0.0; the next call returns false.
        SharedPreferences shared = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        if (getAppVersion().equals(shared.getString("lastVersion", null)))
            return false;
        // apply writes in the background but updates the in-memory value at once, so a second call
        // in this process already sees the new version.
        shared.edit().putString("lastVersion", getAppVersion()).apply();
        return true;
    }

    //检测微信
    public static void prepare() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // maps to state 0 with an empty version.
            wechatVersion = appContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionName;
            // Example: 7.0.0 against 8.0.0 gives -1 (too old), and 8.0.40 gives 1.
            wechatState = compareVersion(wechatVersion, minWechatVersion) < 0 ? -1 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            wechatVersion = "";
            wechatState = 0;
        }
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public static String getPrefsName() {
        return "onekey";
    }

    public static int getProductId() {
        return 6;
    }

    public static String getDeviceId() {
        // The ANDROID_ID secure setting serves as the device id for server registration.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDistributor() {
        return distributor;
    }

    //文字样式
    public static String bold(String text) {
        // The text is inserted as is and not escaped, so any markup inside it stays active once it
        // reaches fromHtml.
        return "<b>" + text + "</b>";
    }

    public static String highlight(String text) {
        return "<font color='#E53935'>" + text + "</font>";
    }

    public static String emphasize(String text) {
        return "<b><font color='#1565C0'>" + text + "</font></b>";
    }

    public static Spanned fromHtml(String html) {
        // This two-argument fromHtml needs API level 24 or higher.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    //显示消息
    public static void showMessage(Activity activity, String title, String html) {
        // Light dialog with the app icon and a single close button; the HTML message is converted
        // by fromHtml.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle(title)
                .setMessage(fromHtml(html))
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The dialog cannot be cancelled, so only the close button dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void showAlert(String title, String message) {
        // Needs mainActivity to be set, because the dialog builder takes it as its context.
        showMessage(mainActivity, title, message);
    }

    public static void showTip(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static String getAgreement() {
        return readRaw(R.raw.agreement);
    }

    public static String getPrivacyPolicy() {
        return readRaw(R.raw.privacy_policy);
    }

    public static String getIntroText() {
        return readRaw(R.raw.intro);
    }

    private static String readRaw(int id) {
        // Reads the whole raw resource into memory in 4 KB chunks, and try-with-resources closes
        // the stream.
        try (InputStream in = appContext.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 and trimmed. Any error is logged and yields an empty
            // string rather than an exception.
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    public static String getDownloadUrl() {
        return "http://appsite.example";
    }

    public static String getServiceContact() {
        // With no product info saved, getProductInfo is null and this line throws, so callers must
        // check that product info exists first.
        return getProductInfo().contact;
    }

    public static String getNewVersionUrl() {
        // Null until setProductVersion stores a version with its url.
        return productVersion == null ? null : productVersion.url;
    }

    //比较版本号，逐段按数字比较，缺少或为空的段按0计
    public static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped. Trailing empty parts are dropped, and an
        // empty input gives one empty part.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Runs to the longer length and pads with 0. Example: 8.0 against 8.0.0 gives 0, and
        // 8.0.10 against 8.0.9 gives 1 at the third part. A part that is not a number, such as 1b,
        // throws NumberFormatException.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (m != n)
                return m < n ? -1 : 1;
        }
        return 0;
    }

    //特别模式，未设置时微信达到特别模式版本就默认开启
    public static boolean isSpecialMode() {
        // A stored choice always wins. Without one, the mode is on when wechatVersion reaches
        // specialModeVersion: 8.0.51 is on, 8.0.50 is off and an empty version is off.
        return prefs.getBoolean("specialMode", compareVersion(wechatVersion, specialModeVersion) >= 0);
    }

    public static void setSpecialMode(boolean on) {
        prefs.edit().putBoolean("specialMode", on).apply();
    }

    public static boolean hasAgreed() {
        return prefs.getBoolean("agreed", false);
    }

    public static void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("agreed", agreed).apply();
    }

    public static void setDirGranted(boolean granted) {
        prefs.edit().putBoolean("dirGranted", granted).apply();
    }

    public static void setDirUri(String uri) {
        prefs.edit().putString("dirUri", uri).apply();
    }

    public static List<String> getCopiedFolders() {
        String folders = prefs.getString("copiedFolders", "");
        // The folders are stored as one newline-joined string, an empty string reads back as an
        // empty list, and both branches return a new modifiable ArrayList.
        return folders.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(folders.split("\n")));
    }

    public static void saveCopiedFolders(List<String> folders) {
        // Joining an empty list stores an empty string, which getCopiedFolders turns back into an
        // empty list.
        prefs.edit().putString("copiedFolders", String.join("\n", folders)).apply();
    }

    //本地的产品信息不比当前版本新
    public static boolean isLatestVersion() {
        ProductInfo info = getProductInfo();
        // Example: stored 1.0 against app 1.0.0 compares equal, so this returns true. With nothing
        // stored it returns false.
        return info != null && compareVersion(info.version, getAppVersion()) <= 0;
    }

    public static boolean isTrial() {
        // Trial means there is no server result yet or its accountIndex is -1.
        return serverResult == null || serverResult.accountIndex == -1;
    }

    public static boolean isAdvancedUser() {
        // Depends only on whether a local account has been set.
        return localAccount != null;
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static void setMainShown(boolean shown) {
        mainShown = shown;
    }

    public static void setLocalAccount(LocalAccount account) {
        localAccount = account;
    }

    public static void setNewAccount(LocalAccount account) {
        newAccount = account;
    }

    public static void setDeviceInfo(DeviceInfo info) {
        deviceInfo = info;
    }

    public static boolean needDeviceInfo() {
        // True until setDeviceInfo stores a non-null value.
        return deviceInfo == null;
    }

    public static void setStartupResult(StartupResult result) {
        // startupResult is always replaced, but serverResult only when the new result carries one,
        // so an earlier server result survives. A null result throws here.
        startupResult = result;
        if (result.serverResult != null)
            serverResult = result.serverResult;
    }

    public static ServerResult getServerResult() {
        return serverResult;
    }

    public static void setServerResult(ServerResult result) {
        serverResult = result;
    }

    public static ProductVersion getProductVersion() {
        return productVersion;
    }

    public static void setProductVersion(ProductVersion version) {
        productVersion = version;
    }

    //产品信息保存在本地，重启后仍可使用
    public static ProductInfo getProductInfo() {
        // The productVersion key marks saved info. Missing fields fall back to empty strings or
        // time 0.
        if (!prefs.contains("productVersion"))
            return null;
        ProductInfo info = new ProductInfo();
        info.version = prefs.getString("productVersion", "");
        info.contact = prefs.getString("productContact", "");
        info.fetchTime = new Date(prefs.getLong("productFetchTime", 0));
        return info;
    }

    public static void setProductInfo(ProductInfo info) {
        // All three fields go into one edit, and fetchTime must be non-null.
        prefs.edit().putString("productVersion", info.version)
                .putString("productContact", info.contact)
                .putLong("productFetchTime", info.fetchTime.getTime())
                .apply();
    }

    //向服务端注册设备
    public static void checkServer() {
        // A null result counts as unreachable (state 1); any other result is stored with state 0.
        // States 2 and 4 are never set here.
        ServerResult result = ServerApi.register(getDeviceId(), "NaN", isDistributor(), appType);
        if (result != null) {
            setServerResult(result);
            serverState = 0;
        } else
            serverState = 1;
    }

    public static String getServerError() {
        // Maps serverState to a message for the user; 0 and unknown codes give an empty string.
        switch (serverState) {
            case 1:
                return "无法连接服务器，请检查网络连接后重试！";
            case 2:
                return "服务器返回错误，请稍后重试！";
            case 3:
                return "正在连接服务器，请稍候！";
            case 4:
                return "连接服务器超时，请稍后重试！";
            default:
                return "";
        }
    }

    public static void saveServerConfig(Context context, boolean commit) {
        // Takes a context instead of prefs, so it also works before init. serverResult must
        // already be set, because its code is read here.
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit()
                .putString("serverCode", serverResult.code)
                .putLong("configTime", new Date().getTime());
        // commit blocks until the write is on disk; apply returns at once and writes later.
        if (commit)
            editor.commit();
        else
            editor.apply();
    }

    public static long getConfigTime() {
        return prefs.getLong("configTime", 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it, while the sleep
            // itself ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void log(String message) {
        Log.i("AppHelper", message);
    }

    public static boolean isStorageEnabled() {
        // Returns true only when both read and write are granted.
        return appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //检查存储权限，未授权时申请（请求码 2）
    public static boolean checkStoragePermission(Activity activity) {
        if (isStorageEnabled())
            return true;
        // Asks for both permissions with request code 2. The answer arrives in the activity's
        // onRequestPermissionsResult, and false tells the caller to stop for now.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    public static void requestOverlayPermission(Activity activity) {
        // The package: URI opens this app's own overlay page. No result comes back, so the caller
        // checks the permission again later.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    public static boolean isServiceEnabled() {
        return accessibilityService != null;
    }

    public static void requestServiceEnable(Activity activity) {
        // Started for result with code 6, so the activity can check isServiceEnabled when the user
        // returns.
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 6);
    }

    public static void remindServiceEnable(Activity activity) {
        showMessage(activity, "提示", "无障碍服务未开启，请在【设置>无障碍】中开启" + getAppName() + "的服务！");
    }

    //各品牌手机的应用商店
    private static boolean isBrand(String... brands) {
        // Compares Build.MANUFACTURER with each name, ignoring case. Each uses* method below picks
        // the store instructions for one group of device makers.
        for (String brand : brands) {
            if (brand.equalsIgnoreCase(Build.MANUFACTURER))
                return true;
        }
        return false;
    }

    public static boolean usesAppMarket() {
        return isBrand("HUAWEI", "HONOR");
    }

    public static boolean usesStoreMyTab() {
        return isBrand("Xiaomi", "Redmi");
    }

    public static boolean usesStoreMenu() {
        return isBrand("samsung");
    }

    public static boolean usesStoreManage() {
        return isBrand("vivo", "iQOO");
    }

    public static boolean usesSoftwareStore() {
        return isBrand("OPPO", "realme", "OnePlus");
    }

    //开始执行功能，需要时打开微信
    public static void startFunction(boolean openWechat) {
        // Does nothing when openWechat is false or the package is absent (state 0). A version that
        // is too old (-1) still launches.
        if (!openWechat || wechatState == 0)
            return;
        // The launch intent is null when the package has no launcher activity, and then nothing
        // starts.
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent != null) {
            // NEW_TASK is needed because the application context, not an activity, starts it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    //读取当前微信版本的参数，没有参数文件时返回 null（由启动服务获取）
    public static Properties loadWechatParams(Handler handler) {
        // The file name is the exact version string, for example params/8.0.40.properties, so
        // another patch version finds no file.
        File file = new File(FileUtil.getDir("params"), wechatVersion + ".properties");
        if (!file.exists())
            return null;
        try (InputStream in = new FileInputStream(file)) {
            Properties params = new Properties();
            // Properties.load on a byte stream reads ISO-8859-1 key=value lines. A read error is
            // logged and treated like a missing file.
            params.load(in);
            return params;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public static void initStorage() {
        // The parent folder of the database must exist, otherwise opening it throws.
        storage = SQLiteDatabase.openOrCreateDatabase(FileUtil.getStorageFile(), null);
    }

    //扫描图片文件夹，让图片显示在相册中
    public static void handleGalleryResult(Context context, boolean tip) {
        File[] files = new File(FileUtil.getDir("pictures")).listFiles();
        // Scans every file in the pictures folder, not only new ones. An empty or unreadable
        // folder is skipped, but the tip toast still shows.
        if (files != null && files.length > 0) {
            String[] paths = new String[files.length];
            for (int i = 0; i < files.length; i++)
                paths[i] = files[i].getPath();
            // The scan runs asynchronously, and no callback is passed.
            MediaScannerConnection.scanFile(context, paths, null, null);
        }
        if (tip)
            Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_LONG).show();
    }

    //生成5张软件截图
    public static void createScreenshots(Activity activity) {
        // The five containers become screenshot1.png to screenshot5.png in order. Each one must be
        // laid out, because a width or height of 0 makes createBitmap throw.
        int[] ids = {R.id.container0, R.id.container2, R.id.container3, R.id.container6, R.id.container7};
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            savePicture(bitmap, i + 1);
        }
        handleGalleryResult(activity, true);
    }

    //将整个界面平分成5张截图
    public static void createSimpleScreenshots(Activity activity) {
        View root = activity.findViewById(R.id.csRoot);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Integer division drops the remainder: a root 1003 px tall gives 200 px slices, and the
        // last 3 px rows are left out.
        int height = bitmap.getHeight() / 5;
        for (int i = 0; i < 5; i++)
            savePicture(Bitmap.createBitmap(bitmap, 0, i * height, bitmap.getWidth(), height), i + 1);
        handleGalleryResult(activity, true);
    }

    private static void savePicture(Bitmap bitmap, int index) {
        // Uses the same names as createScreenshots, so either method overwrites the previous set.
        // A failed write is logged, and the next picture still goes ahead.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getDir("pictures"), "screenshot" + index + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //按系统字体缩放比例缩小文字
    public static void adjustView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels and is set back as pixels, so dividing by fontScale undoes
            // the system enlargement: at scale 1.3, 26 px becomes 20 px. Views that are not
            // TextViews are left alone.
            float scale = view.getResources().getConfiguration().fontScale;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / scale);
        }
    }

    public static void adjustLabel(Activity activity, int id) {
        adjustView(activity.findViewById(id));
    }

    public static void applyRootLayout(Activity activity, int id) {
        // fitsSystemWindows makes the root view pad itself for the system bars.
        activity.findViewById(id).setFitsSystemWindows(true);
    }
}
