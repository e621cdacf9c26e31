/*
 * The main screen activity of the app. onCreate inflates the layout, initializes shared AppHelper
 * state, builds messageHandler and wires almost every label and image to onClick, then posts
 * runStartupChecks 100 ms later. Startup either opens the agreement screen (request 35) or goes
 * straight to startBackgroundInit. That worker thread waits for a network, runs StartupService,
 * stores server config and posts version notices back through messageHandler. Feature clicks pass
 * through checkPrerequisites before they start a function or an activity. Much of the state lives
 * in static AppHelper fields, which both the UI thread and worker threads here read and write.
 */
package com.jd.onekey.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jd.onekey.friend.AddSet;
import com.jd.onekey.mass.GroupMaintain;
import com.jd.onekey.mass.MassGroup;
import com.jd.onekey.mass.MassNew;
import com.jd.sale.R;
import com.jd.util.ErrorLogger;
import com.jd.util.FileUtil;
import com.jd.util.HelpLauncher;
import com.jd.util.PathUtil;

import sdk.core.api.ProductApi;
import sdk.core.api.ServerResult;
import sdk.core.api.ServerApi;
import sdk.core.api.StartupResult;
import sdk.core.api.ProductVersion;
import sdk.core.api.ProductVersionApi;
import sdk.core.api.DeviceInfo;
import sdk.core.api.StartupService;
import sdk.core.api.LocalAccount;
import sdk.core.api.AccountStore;
import sdk.core.api.ProductInfo;
import sdk.core.api.ResultParser;
import sdk.core.common.tools.AppHelper;
import sdk.core.common.tools.AppInitializer;
import sdk.core.common.tools.Downloader;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 主界面6
 */
public class OneMain6 extends com.jd.pub.BaseActivity implements View.OnClickListener {

    /**
     * Created on the UI thread in createMessageHandler, so everything posted to it runs on the UI
     * thread. Worker threads in this class use it for all view work, and StartupService.start also
     * receives it. It stays null until onCreate calls createMessageHandler, which happens before
     * initViews and before runStartupChecks is posted through it.
     */
    private Handler messageHandler;

    /**
     * These three views are driven only by messageHandler. arg1 30 shows the layout and sets the
     * maximum, 28 and 31 move the bar, and 29 hides the layout again.
     */
    private ProgressBar progressBar;
    private TextView progressLabel;
    private LinearLayout progressLayout;

    /**
     * initViews fills this label with the plain version text. refreshVersionInfo replaces it with
     * a text that also shows trial status when AppHelper.isTrial() is true.
     */
    private TextView aboutView;
    private TextView userAgreementView;
    private TextView privacyPolicyView;
    private TextView memberView;

    private TextView checkNewView;
    private TextView recommendView;
    private ImageView exitImage;
    private ImageView memberImage;
    private TextView commentView;
    private TextView likeView;
    private TextView selectPicView;

    /**
     * In onClick each of these opens AddSet with an AddType extra from 1 to 4. Number 4 also needs
     * the contacts permission before it opens.
     */
    private TextView addFriendView1;
    private TextView addFriendView2;
    private TextView addFriendView3;
    private TextView addFriendView4;

    /**
     * downloadUpdate creates a new dialog here for each download. The download listener dismisses
     * it on the UI thread when the download fails or finishes.
     */
    private ProgressDialog downloadDialog;

    /**
     * checkForUpdate shows this dialog on the UI thread. Its worker thread dismisses it on every
     * exit path, including the exception path.
     */
    ProgressDialog checkDialog = null;

    /**
     * Fetched in onCreate. onActivityResult uses it for request code 101 to turn the returned
     * grant into AppHelper.mediaProjection.
     */
    MediaProjectionManager projectionManager = null;

    //刷新版本信息
    private void refreshVersionInfo() {

        // The result of getProductInfo is discarded here. The trial branch replaces the
        // version-only text that initViews set. startBackgroundInit posts this method through
        // messageHandler, so the view changes happen on the UI thread.
        AppHelper.getProductInfo();
        if (AppHelper.isTrial()) {
            aboutView.setText("版本：" + AppHelper.getAppVersion() + "，状态：试用一天");
        }

        // For appType 1 the five feature labels are hidden. Their click listeners stay attached,
        // but GONE views receive no clicks, so those onClick branches cannot be reached.
        if (AppHelper.appType == 1) {
            findViewById(R.id.lblReaded).setVisibility(View.GONE);
            findViewById(R.id.lblChkFriend).setVisibility(View.GONE);
            findViewById(R.id.lblMassGg).setVisibility(View.GONE);
            findViewById(R.id.lblClearPyq).setVisibility(View.GONE);
            findViewById(R.id.lblSplitImg).setVisibility(View.GONE);
        }
    }

    //创建消息处理器
    private void createMessageHandler() {
        // Messages are dispatched on msg.arg1, and arg2 carries counts. Example: arg1 30 with arg2
        // 10 shows "正在下载：0/10"; a later arg1 28 with arg2 3 shows "正在下载：3/10" and moves the bar to
        // 3 of 10. Codes 9 and 24 call toString on msg.obj without a check, so their senders must
        // set obj. Code 29 tolerates a null obj.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 9) {
                    AppHelper.showMessage(OneMain6.this, "提示", msg.obj.toString());
                }
                else if (msg.arg1 == 24) {
                    AppHelper.showMessage(OneMain6.this, "提示", msg.obj.toString());
                }
                else if (msg.arg1 == 18) {
                    AppHelper.showMessage(OneMain6.this, "提示", "当前无网络连接，请打开网络连接再开启本应用！");
                }
                else if (msg.arg1 == 28) {
                    // Codes 28 and 31 build the denominator from progressBar.getMax(). A code 30
                    // message must come first to set that maximum; otherwise the bar's previous
                    // maximum appears in the label.
                    progressLabel.setText("正在下载：" + msg.arg2 + "/" + progressBar.getMax());
                    progressBar.setProgress(msg.arg2);
                }
                else if (msg.arg1 == 30) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressLabel.setText("正在下载：0/" + msg.arg2);
                    progressBar.setMax(msg.arg2);
                    progressBar.setProgress(0);
                }
                else if (msg.arg1 == 29) {
                    progressLayout.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        AppHelper.showMessage(OneMain6.this, "提示", msg.obj.toString());
                    }
                }
                else if (msg.arg1 == 31) {
                    progressLabel.setText("正在解压：" + msg.arg2 + "/" + progressBar.getMax());
                    progressBar.setProgress(msg.arg2);
                }
                else if (msg.arg1 == 32) {
                    // Code 32 opens a dialog that cannot be cancelled, and its only button ends
                    // the process.
                    showInitFailed();
                }
                // Returning false makes the Handler also call its own handleMessage, which does
                // nothing for a plain Handler. Runnables posted with post or postDelayed skip this
                // callback altogether.
                return false;
            }
        });
    }

    //读取存储路径，并在存储文件不存在时创建一个空文件
    private void prepareStorageFile() {

        // The preference key is the default path itself. The stored value is looked up under that
        // path, and the default stays in place when nothing was stored. Example: with a default of
        // "/a", key "/a" is read and "/a" is returned if it is absent.
        SharedPreferences shared = this.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE);
        String defaultPath = AppHelper.storagePath;

        AppHelper.storagePath = shared.getString(defaultPath, defaultPath);

        //如果存储文件不存在，就创建一个空文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a background thread. If the app folder under external storage does
                // not exist, the thread returns without creating the storage file and without
                // calling AppHelper.initStorage. initStorage therefore runs only after the storage
                // file exists. Any exception, such as missing storage access, is logged and ends
                // the thread.
                try
                {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + FileUtil.folderName;
                    File file = new File(path);
                    if (!file.exists())
                        return;

                    file = new File(FileUtil.getStorageFile());
                    if (!file.exists())
                        file.createNewFile();
                    AppHelper.initStorage();
                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }
        }).start();
    }

    //开始后台初始化
    private void startBackgroundInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Polls once per second with no upper limit, so the thread stays alive until a
                    // network appears. None of the startup steps below run while the device is
                    // offline.
                    while (!AppHelper.isNetworkAvailable(OneMain6.this)) {
                        AppHelper.sleep(1000);
                        AppHelper.log("正在等待网络连接");
                    }
                    // onCreate sets needReset from AppHelper.checkReset before runStartupChecks
                    // can start this thread, so the value is ready here.
                    if (AppHelper.needReset)
                        StartupService.reset();

                    if (AppHelper.needDeviceInfo())
                        AppHelper.setDeviceInfo(DeviceInfo.collect());

                    // initFinished is false while startup is in progress. checkPrerequisites reads
                    // it to choose between the "still initializing" message and the "no parameters
                    // for this version" message. The null path and the success path both set it
                    // back to true. An exception from StartupService.start leaves it false.
                    AppHelper.initFinished = false;

                    //系统启动，由服务端返回启动信息对象实例
                    StartupResult result = StartupService.start(OneMain6.this, messageHandler);

                    // A null startup result marks init as finished and runs checkServer. It then
                    // returns early, which skips the config, the version notice, device info,
                    // refreshVersionInfo and the folder cleanup.
                    if (result == null)
                    {
                        AppHelper.initFinished = true;
                        AppHelper.checkServer();
                        return;
                    }

                    //记录启动信息
                    AppHelper.setStartupResult(result);
                    AppHelper.initFinished = true;

                    // Server config comes from one of two sources. If the startup result carries
                    // serverResult, its code is parsed with ResultParser. Otherwise
                    // fetchServerConfig registers the device on this same worker thread. Both
                    // paths save with the flag set to true.
                    if (result.serverResult != null) {
                        //如果初始化同时返回了服务器配置数据，就记录配置
                        AppHelper.serverConfig = ResultParser.parse(result.serverResult.code);
                        AppHelper.saveServerConfig(OneMain6.this, true);
                    }
                    else {
                        fetchServerConfig();
                    }

                    //版本检查
                    if (AppHelper.getProductInfo() != null)
                    {
                        // The notice runs on the UI thread. It is skipped when isLatestVersion is
                        // true, and it appears after a further 100 ms only when compareVersion
                        // returns a negative number, meaning the installed version is lower than
                        // the product version.
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (AppHelper.isLatestVersion()) return;

                                //如果当前版本小于产品最新版本就提示更新
                                if (AppHelper.compareVersion(AppHelper.getAppVersion(), AppHelper.getProductInfo().version) < 0) {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = "有最新版本：" + AppHelper.getProductInfo().version + "<br/><br/>" +
                                                    "1、如果您当前版本运行正常，您可以不升级<br/><br/>" +
                                                    "2、您可以执行软件底部的“新版本检查”，以下载安装最新的版本";

                                            AppHelper.showMessage(OneMain6.this, "提示", message);
                                        }
                                    }, 100);
                                }
                            }
                        });
                    }
                    //启动已成功，记录设备信息
                    AppHelper.setDeviceInfo(DeviceInfo.collect());

                    // refreshVersionInfo changes views, so it is posted to the UI thread rather
                    // than called from this worker thread.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshVersionInfo();
                        }
                    });

                    //删除提取的文件夹
                    if (AppHelper.isStorageEnabled())
                        FileUtil.clearExtracted();

                    //删除系统缓存
                    FileUtil.clearCache(0);

                    //删除复制的文件夹
                    List<String> list = AppHelper.getCopiedFolders();
                    // Every recorded copied folder is deleted. The same list object is then
                    // cleared and saved, so the persisted list ends up empty. If a deletion
                    // throws, the catch below logs it and the list is not saved, which keeps the
                    // entries for a later run.
                    for(String item : list) {
                        FileUtil.deleteFolder(item);
                    }
                    //清空文件夹列表
                    list.clear();
                    AppHelper.saveCopiedFolders(list);
                }
                catch (Exception e)
                {
                    // Any exception ends the thread after it is logged, and the remaining startup
                    // steps do not run.
                    ErrorLogger.log(e);
                }
            }
        }).start();
    }

    //设置容器
    private void setupContainers() {
        // onCreate sets adjustLayout from AppInitializer.detect just before it calls this method.
        // When it is true, each direct child of seven containers and the about label go through
        // the AppHelper adjust helpers. applyRootLayout runs in either case.
        if (AppHelper.adjustLayout) {
            processContainer(R.id.container0);
            processContainer(R.id.container8);
            processContainer(R.id.container7);
            processContainer(R.id.container6);
            processContainer(R.id.container10);
            processContainer(R.id.container2);
            processContainer(R.id.container3);
            AppHelper.adjustLabel(this, R.id.lblAbout);
        }
        AppHelper.applyRootLayout(this, R.id.csRoot);
    }

    //显示加人使用说明
    private void showAddFriendHelp() {
        // The help text uses <br/> breaks and the highlight and bold helpers, so it reaches
        // showMessage as HTML markup rather than plain text.
        AppHelper.showMessage(this, "加人使用说明", AppHelper.highlight("关注抖音号：sampleuser，有更多操作视频<br/><br/>") +
                AppHelper.bold("群内加人<br/>") +
                "将群内的陌生人加为好友<br/><br/>1、进行加人设置，具体设置项的含义请参考微信加好友的界面<br/>" +
                "2、打开微信群，点击右上角三点，打开聊天信息界面<br/>" +
                "3、如果群成员较多，请点击“查看更多群成员<br/>" +
                AppHelper.highlight("4、每个微信每天执行“群内加好友”操作不超过4次，总加人数不超过50<br/><br/>") +
                AppHelper.bold("随机号码加人：<br/>") +
                "根据您指定的号码段，生成随机号码，并加好友<br/><br/>1、指定号码的前缀（如1380731）<br/>" +
                "2、设置其它加人选项，保存设置<br/>3、打开微信，执行加人<br/>" +
                AppHelper.highlight("4、每个微信，每天的随机加人、通讯录加人、加手机联系人，次数不能超过4次，加人总数不要超过20<br/><br/>") +
                AppHelper.bold("通讯录加人<br/>") +
                "读取excel文件（通讯录）中的电话号码，并加好友<br/><br/>" +
                "1、指定excel通讯录文件<br/>" +
                "2、设置其它加人选项，保存设置" +
                "3、打开微信，执行加人<br/><br/>" +
                AppHelper.bold("加手机联系人<br/>") +
                "读取手机的通讯录，并加好友");

    }

    //显示用户协议
    private void showUserAgreement() {

        // The dialog cannot be cancelled, so only its button closes it. The width is set after
        // show(). screenWidth stays 0 until onWindowFocusChanged measures it, and until then the
        // dialog keeps its default width. Example: a measured width of 1080 gives a dialog 1040
        // pixels wide.
        AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)

                .setIcon(R.drawable.jd)
                .setTitle("用户服务协议")
                .setMessage(AppHelper.fromHtml(AppHelper.getAgreement()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.show();

        if (AppHelper.screenWidth > 0) {
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            dialogWindow.setLayout(AppHelper.screenWidth - 40, p.height);
        }
    }

    //显示隐私政策
    private void showPrivacyPolicy() {

        // Built the same way as showUserAgreement, with the same width rule of screenWidth minus
        // 40 once the width is known, but it shows the privacy text.
        AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)

                .setIcon(R.drawable.jd)
                .setTitle("隐私政策")
                .setMessage(AppHelper.fromHtml(AppHelper.getPrivacyPolicy()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.show();

        if (AppHelper.screenWidth > 0) {
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            dialogWindow.setLayout(AppHelper.screenWidth - 40, p.height);
        }
    }

    //显示发圈帮助
    private void showMomentsHelp() {
        AppHelper.showMessage(OneMain6.this, "怎么发圈", AppHelper.highlight("关注抖音号：sampleuser，有更多操作视频<br/><br/>") +

            AppHelper.bold("1、转发他人的朋友圈<br/>") +
            "【转发朋友圈】可以批量转发好友或自己的朋友圈<br/><br/>" +
            AppHelper.bold("2、自己发圈<br/>") +
            "【本地相册】," + AppHelper.highlight("可让您提前编辑好发圈素材，") + "需要发圈时一键同步到朋友圈<br/><br/>" +
            AppHelper.bold("3、按计划发圈<br/>") +
            "【发圈计划】，准备好所有的发圈素材，并对未来（例如，明天）的发圈任务进行分解。<br/>在需要发圈的时候，您只需执行相应的计划即可");
    }

    /**
     * Reached through handler code 32. The dialog cannot be cancelled and its only button ends the
     * whole process with System.exit(0), so the app cannot continue after this message.
     */
    private void showInitFailed() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)

                .setIcon(R.drawable.error)
                .setTitle("初始化失败....")
                .setMessage(AppHelper.fromHtml("您手机的日期时间不正确，请检查并调整手机的日期时间设置！<br/><br/>如果手机日期时间设置正确，请重启手机或者重启【微商之翼】！"))
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showPromotionDialog() {
        try
        {
            // The message is put on the clipboard as soon as this runs, before the dialog is even
            // visible. The dialog's single button only closes it. Any exception, including from
            // the clipboard service, is logged and no dialog appears.
            String message = AppHelper.getAppName() + "只适应安卓手机！\n\n下载地址：\n华为、小米、荣耀：在手机的应用商店 (或软件商店）中搜索\"" + AppHelper.getAppName() + "\"\n\n其它手机：在手机浏览器中打开网站：appsite.example";

            //复制到剪贴板
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText("软件下载", message);
            cm.setPrimaryClip(cd);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setIcon(R.drawable.jd);
            builder.setTitle("推广有礼");
            builder.setMessage(AppHelper.fromHtml(message));
            builder.setPositiveButton("复制下载地址", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //显示自动选图帮助
    private void showAutoSelectHelp() {

        // The text is assembled in three parts: image selection, contact selection, then the
        // deleted-friend and mark-as-read sections. The whole text goes to showMessage as HTML.
        String imgHelp = AppHelper.bold("自动选图：<br/>") +

                "在您手动发圈时，如果图片都已按照朋友圈整理好并放在相应的文件夹中，发圈选图的时候，自动选图可以帮助您快速准确的选择指定文件夹的图片<br/>" +
                "1、图片按照朋友圈放在不同的文件夹中<br/><br/>" +
                "2、发圈，在选图时，选择“图片和视频”中的文件夹<br/><br/>" +
                "3、点击自动选图，将自动快速准确的选择文件夹中的图片，如果图片多于9张，最多选择9张<br/><br/>";

        imgHelp = imgHelp + AppHelper.bold("自动选人：<br/>") +

                "1、在微信通讯录中创建群，或者标签的时候，自动选人功能可以按照您设置的条件自动选择好友。<br/><br/>" +
                "2、在您使用微信的群发助手群发时，自动选人功能可以按照您设置的条件自动选择要群发的好友";

        AppHelper.showMessage(this, "帮助", imgHelp + "<br/><br/>" +

            AppHelper.bold("看谁删了我<br/>") +
            "无打扰检测删除或者拉黑您的好友<br/><br/>" +
            AppHelper.bold("未读消息标已读<br/>") +
            "将微信聊天中的未读消息标为已读");
    }

    //显示群发功能说明
    private void showMassSendHelp() {
        AppHelper.showMessage(this, "群发功能说明", AppHelper.highlight("关注抖音号：sampleuser，有更多操作视频<br/><br/>") +
                AppHelper.bold("群发步骤：<br/>") +
                "1、先读取要群发的微信中的群或者标签<br/>" +
                "2、执行群发群或群发好友操作<br/><br/>" +
                AppHelper.bold("群维护<br/>") +
                "读取微信的群聊和标签到软件中，并可进行分组，在群发时可以快速选择需要群发的群或者好友<br/><br/>" +
                AppHelper.bold("群发聊<br/>") +
                "发送消息到指定的群聊<br/><br/>" +
                AppHelper.bold("群发好友<br/>") +
                "通过微信的群发助手，群发消息给指定好友");
    }

    //显示更多软件
    private void showMoreSoftware() {
        // Used by the "更多" label and also by showUpdateAdvice when moreSoftwareMode is on. In that
        // mode onCreate also relabels the advice label to match.
        String message = AppHelper.emphasize("微商之翼（电脑版）<br/>") +
                "1、电脑微信多开<br/>" +
                "2、自动跟圈<br/>" +
                "3、定时发圈<br/>" +
                "4、定时群发<br/><br/>" +

                AppHelper.emphasize("定时自动发圈<br/>") +
                "朋友圈转发、发圈素材管理，并可在多台手机之间传递发圈素材<br/><br/>" +

                AppHelper.emphasize("静拍<br/>") +
                "静默拍摄，拍你想拍<br/><br/>" +
                "可以在静默状态下拍照、录音、录像。没有闪光、没有咔嚓声、不会显示相机和录音机的界面。<br/><br/>" +
                "不会引起目标对象和周围其他人的注意<br/><br/>" +

                AppHelper.bold("软件下载<br/>") +
                "在浏览器中打开网站：appsite.example，" + AppHelper.highlight("如果是手机，请使用手机底部自带的浏览器打开网站");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("更多软件");
        builder.setMessage(AppHelper.fromHtml(message));
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    //显示评论帮助
    private void showPraiseHelp() {
        AppHelper.showMessage(OneMain6.this, "帮助", AppHelper.bold("评论好友<br/>") +
            "1、对好友或自己当天的所有朋友圈进行评论，可多次执行评论。<br/><br/>2、如果您的朋友圈文案被折叠，可以使用防折叠评论，将文案复制到评论区，如果都是长文案，可以将文案分段复制到评论区<br/><br/>" +
            AppHelper.bold("点赞好友<br/>") +
            "在好友的个人相册，从屏幕上第一个朋友圈开始，对好友当天的朋友圈进行点赞<br/><br/>" +
            AppHelper.bold("评论点赞<br/>") +
            "在【微信>发现>朋友圈】，对所有好友（或指定好友）的朋友圈点赞");
    }
    //显示推荐对话框
    private void showRecommendDialog() {
        try
        {
            // Distributor builds copy a fixed download address straight away and only show it,
            // returning before the three-button dialog. All other builds get a dialog with three
            // buttons. The positive button opens a second notice whose close button generates
            // screenshots. The neutral button copies the intro text, and the negative button
            // copies getDownloadUrl. The clipboard manager fetched below is shared by those
            // listeners.
            if (AppHelper.isDistributor()) {
                //复制到剪贴板
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("推荐", "http://apphome.example/");
                cm.setPrimaryClip(cd);

                AppHelper.showMessage(this, "软件下载", "软件下载地址(已自动复制)：<br/>http://apphome.example/<br/><br/>请在手机的浏览器中直接打开网站，不在微信、QQ等其它软件中打开！");
                return;
            }

            //原始信息
            String message = "详细情况请联系客服。";

            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setIcon(R.drawable.jd);
            builder.setTitle("软件推广合作");
            builder.setMessage(AppHelper.fromHtml(message));
            builder.setPositiveButton("生成软件截图",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(OneMain6.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            builder.setIcon(R.drawable.jd);
                            builder.setTitle("提示");
                            builder.setMessage(AppHelper.fromHtml("本操作生成 5 张本软件的截图，您可以在手机的相册/图库中看到"));
                            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // An appType of 1 or 3 selects the simple screenshot set. Any
                                    // other value selects the full set.
                                    if (AppHelper.appType == 1 || AppHelper.appType == 3)
                                        AppHelper.createSimpleScreenshots(OneMain6.this);
                                    else
                                        AppHelper.createScreenshots(OneMain6.this);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
            builder.setNeutralButton("复制软件介绍", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    //创建ClipData对象
                    ClipData cd = ClipData.newPlainText("推荐", AppHelper.getIntroText());
                    //添加ClipData对象到剪切板中
                    cm.setPrimaryClip(cd);
                    AppHelper.showMessage(OneMain6.this, "提示", "已复制软件介绍文案");
                }
            });
            builder.setNegativeButton("复制下载地址", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    //创建ClipData对象
                    ClipData cd = ClipData.newPlainText("推荐", AppHelper.getDownloadUrl());
                    //添加ClipData对象到剪切板中
                    cm.setPrimaryClip(cd);
                    AppHelper.showMessage(OneMain6.this, "提示", "已复制软件下载地址");
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //显示更新建议
    private void showUpdateAdvice() {
        // In moreSoftwareMode this method becomes showMoreSoftware. Otherwise the first step comes
        // from the first store helper that matches, tried in the order written, with generic text
        // as the fallback. Steps 2 and 3 are always added.
        if (AppHelper.moreSoftwareMode) {
            showMoreSoftware();
            return;
        }

        //关闭微信更新
        String message = AppHelper.emphasize("微信版本升级可能导致软件不能正常运行。<br/>") +
                AppHelper.highlight("建议禁止微信的自动升级。<br/><br/>") +
                AppHelper.bold("设置方法：<br/>");

        if (AppHelper.usesAppMarket()) {
            message = message + "1：应用市场>我的>设置>自动更新应用>选择关闭";
        }
        else if (AppHelper.usesStoreMyTab()) {
            message = message + "1：应用商店>我的>点右上角设置>自动升级>关闭";
        }
        else if (AppHelper.usesStoreMenu()) {
            message = message + "1：应用商店>点击左上角菜单图标>点击右上角设置图标>自动更新应用程序>关闭";
        }
        else if (AppHelper.usesStoreManage()) {
            message = message + "1：应用商店>管理>设置>自动更新>关闭";
        }
        else if (AppHelper.usesSoftwareStore()) {
            message = message + "1：软件商店>我的>点击右上角设置>WLAN自动更新应用>关闭";
        }
        else {
            message = message + "1：在手机的应用商店（或软件商店或应用市场）中，在\"我的\"设置中，找到关闭自动更新的设置";
        }
        message = message + "<br/><br/>2：微信>我>设置>通用>自动下载WX安装包>关闭";
        message = message + "<br/><br/>3：检查您的手机上是否有第三方的应用商店，比如应用宝之类，并进行设置<br/>";

        AppHelper.showMessage(OneMain6.this, "重要建议", message);
    }

    /**
     * 主功能调用前的公共检测
     *
     * @param checkServer 是否检查服务端状态
     * @param checkStorage 是否检查存储权限
     * @param checkOverlayAndService 是否检查悬浮窗权限和服务状态
     * @return 是否可以继续执行
     */
    private boolean checkPrerequisites(boolean checkServer, boolean checkStorage, boolean checkOverlayAndService) {

        // The checks run in a fixed order: storage, overlay, WeChat state and parameters, server,
        // then the accessibility service last. Each failure shows its own prompt or request and
        // returns false, so one click produces at most one prompt. A click that passes the server
        // check can still stop at the service check.
        if (checkStorage) {
            if (!AppHelper.checkStoragePermission(this))
                return false;
        }

        if (checkOverlayAndService)
        {   //如果没有这个权限
            // Without overlay permission the user is sent to request it and the click ends. The
            // user has to tap again after granting it.
            if (!Settings.canDrawOverlays(this)) {
                AppHelper.requestOverlayPermission(this);
                return false;
            }
        }

        //未安装微信
        if (AppHelper.wechatState == 0) {
            // A wechatState of 0 and of -1 each block with their own message. Any other value goes
            // on to load the parameters.
            AppHelper.showAlert("提示", "没能检测到您手机上的微信，请确认是否安装了微信！");
            return false;
        }
        //微信版本太低
        else if (AppHelper.wechatState == -1) {
            AppHelper.showMessage(this, "提示", "微商之翼仅支持微信" + AppHelper.minWechatVersion + "以上版本，请您安装合适的微信版本！");
            return false;
        }
        else {
            // The parameters are reloaded on every call. A null result is reported in one of two
            // ways depending on initFinished: after startup it means no parameters matched the
            // installed version, and before startup the user is told to wait and check the
            // network.
            AppHelper.wechatParams = AppHelper.loadWechatParams(null);
            //已初始化
            if (AppHelper.initFinished)
            {
                //已初始化，但版本没识别出来
                if (AppHelper.wechatParams == null) {
                    AppHelper.showMessage(this, "提示", "没有适合您手机微信版本的参数，您可以尝试重启手机！");
                    return false;
                }
            }
            else {
                if (AppHelper.wechatParams == null) {
                    AppHelper.showMessage(this, "提示", "系统初始化未完成，请稍候！<br/><br/>" + AppHelper.highlight("建议您检查手机网络连接情况！"));
                    return false;
                }
            }
        }

        //如果需要检查服务端
        if (checkServer) {

            //服务端可能未连接
            if (AppHelper.serverState == 1 ||
                    AppHelper.serverState == 2) {
                // serverState 1 or 2 fails at once with getServerError. A value of 3 or 4 calls
                // checkServer directly on this UI thread and fails unless it leaves the state at
                // 0. Any other value is treated as usable and may start a background refresh.
                AppHelper.showMessage(this, "提示", AppHelper.getServerError());
                return false;
            }
            //尝试进行服务器检测
            else if (AppHelper.serverState == 3 || AppHelper.serverState == 4) {

                AppHelper.checkServer();

                if (AppHelper.serverState != 0) {
                    AppHelper.showMessage(this, "提示", AppHelper.getServerError());
                    return false;
                }
            }
            else {

                //超过一小时就需要获取一次服务端配置信息
                if (new Date().getTime() - AppHelper.getConfigTime() >= 60 * 60 * 1000) {

                    // A refresh starts once at least 3,600,000 ms (60 × 60 × 1000) have passed
                    // since getConfigTime. Example: a config stored at 10:00 is refreshed on the
                    // first check at 11:00 or later. The click does not wait for the thread and
                    // goes on with the current config. A null query result keeps the old config.
                    // This path saves with the flag false, while startup saves with true.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                ServerResult result = ServerApi.query(AppHelper.getServerResult().code);
                                if (result != null) {

                                    //存储新的账户信息
                                    AppHelper.setServerResult(result);

                                    //存储服务端配置
                                    AppHelper.saveServerConfig(OneMain6.this, false);
                                }
                            }
                            catch (Exception e)
                            {
                                ErrorLogger.log(e);
                            }
                        }
                    }).start();
                }
            }
        }

        if (checkOverlayAndService)
        {
            // The accessibility-service check comes after the server checks. When it fails, the
            // user is asked to enable the service and the click ends.
            if (!AppHelper.isServiceEnabled()) {
                AppHelper.requestServiceEnable(this);
                return false;
            }
        }

        return true;
    }

    //获取状态栏高度
    private int getStatusBarHeight(Context context) {
        // The platform dimen is looked up by name. getIdentifier returns 0 when the resource is
        // missing, so the method then returns 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //处理容器
    private void processContainer(int id) {
        // findViewById must return a ConstraintLayout, or the assignment fails. Only direct
        // children are passed to adjustView; grandchildren are not visited by this loop.
        ConstraintLayout cs = findViewById(id);
        //遍历所有子节点
        for (int i = 0; i < cs.getChildCount(); i++) {
            final View child = cs.getChildAt(i);
            AppHelper.adjustView(child);
        }
    }

    //运行起动检查
    private void runStartupChecks() {
        //需要用户阅读协议
        if (!AppHelper.hasAgreed()) {
            // Until the agreement is accepted, Agree is started with request 35. On RESULT_OK,
            // onActivityResult repeats prepare, the checkbox setup and startBackgroundInit, but
            // not prepareStorageFile or the version notice. Any other result ends the process.
            startActivityForResult(new Intent(OneMain6.this, Agree.class), 35);
        } else {

            AppHelper.prepare();

            CheckBox chkSpecVer = findViewById(R.id.chkSpecVer);

            // The special-mode checkbox is hidden when the WeChat version is at or below
            // maxNormalVersion. Its checked state is still synced with isSpecialMode either way.
            if (AppHelper.compareVersion(AppHelper.wechatVersion, AppHelper.maxNormalVersion) <= 0)
                chkSpecVer.setVisibility(View.GONE);

            chkSpecVer.setChecked(AppHelper.isSpecialMode());

            // startBackgroundInit and prepareStorageFile each start their own thread, and neither
            // waits for the other, so they can finish in either order.
            startBackgroundInit();

            if (AppHelper.isStorageEnabled())
                prepareStorageFile();

            // The notice appears when the WeChat version compares at or above specialModeVersion,
            // with a result of 0 or more from compareVersion.
            if (AppHelper.compareVersion(AppHelper.wechatVersion, AppHelper.specialModeVersion) >= 0) {
                AppHelper.showMessage(OneMain6.this, "重要提示", AppHelper.highlight("本软件只适配至微信8.0.53版本<br/><br/>") +
                        AppHelper.emphasize("如果软件正常运行<br/>") +
                        "请参考【转发朋友圈>常见问题>怎么长期稳定使用微商之翼】，设置微信不自动升级！<br/><br/>" +
                        AppHelper.emphasize("如果本软件不能正常运行<br/>") +
                        "请卸载当前版本的微信，下载安装8.0.50或以下的版本<br/><br/>" +
                        AppHelper.highlight("步骤：<br/>") +
                        "1、卸载微信前，请在电脑上登录微信，备份聊天记录到电脑。重装微信后，再将聊天记录从电脑恢复到手机<br/><br/>" +
                        "2、微信历史版本，可以在手机的浏览器中搜索下载（如搜索：微信8.0.49下载）<br/><br/>" +
                        "3、重装微信后，需设置微信不自动升级。请参考【转发朋友圈>常见问题>怎么长期稳定使用微商之翼】");
            }
        }
    }

    //是否阻止特殊模式
    private boolean isSpecialModeBlocked() {

        // When special mode is on, the explanation is shown and true is returned. Feature branches
        // in onClick call this first and stop on true. They do so before setting funcCode, so a
        // blocked click leaves funcCode unchanged.
        if (AppHelper.isSpecialMode()) {

            AppHelper.showMessage(this, "特别模式不支持本功能", "在微信" + AppHelper.specialModeVersion + "及以上版本，本软件默认开启特别模式<br/><br/>"
                    + AppHelper.emphasize("如果您需要使用本功能，请在软件主界面顶部，取消特别模式的勾选<br/><br/>")
                    + "如果正常模式下，本功能不能正常运行，请降级微信到" + AppHelper.maxNormalVersion + "或之前的版本！<br/><br/>"
                    + AppHelper.emphasize("特别提示<br/>")
                    + "1、卸载重装微信前，请在电脑上登录微信，备份聊天记录到电脑。重装微信后，再将聊天记录从电脑恢复到手机<br/><br/>"
                    + "2、微信历史版本，可以在手机的浏览器中搜索下载（如搜索：微信8.0.49下载）<br/><br/>"
                    + "3、重装微信后，需设置微信不自动升级。请参考【转发朋友圈>常见问题>怎么长期稳定使用微商之翼】");

            return true;
        }

        return false;
    }

    //确认通信录权限，如果未授权，申请权限
    private boolean ensureContactsPermission() {
        // Returns false whenever the permission is missing, including when the user grants it from
        // this dialog. The request uses code 1 and the caller does not wait for its result, so the
        // user has to tap the feature again after granting.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(OneMain6.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

            dlg.setIcon(R.drawable.jd);
            dlg.setTitle("提示");
            dlg.setMessage(AppHelper.fromHtml("请授予读取手机通讯录权限<br/>以允许读取手机联系人、执行加人功能！"));

            dlg.setPositiveButton("授予", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            });
            dlg.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = dlg.create();
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
        return true;
    }

    //获取服务端配置信息
    private void fetchServerConfig() {
        try
        {
            // Runs on startBackgroundInit's worker thread, so the blocking network calls here do
            // not touch the UI thread. The string "NaN" is sent as a placeholder and compared
            // against linkedId below. A null register result returns without saving. An
            // accountIndex of -1 skips the local account lookup.
            ServerResult serverResult = ServerApi.register(AppHelper.getDeviceId(), "NaN", AppHelper.isDistributor(), AppHelper.appType);
            if (serverResult == null) return;

            //设置账户信息
            AppHelper.setServerResult(serverResult);

            if (serverResult.accountIndex != -1) {
                LocalAccount account = AccountStore.find(serverResult.accountIndex);
                if (account != null)
                    AppHelper.setLocalAccount(account);
            }
            // Any linkedId other than "NaN" is queried, and the matching local account is stored
            // as the new account. A null linkedId makes equals throw; the catch logs it and the
            // config is not saved.
            if (!serverResult.linkedId.equals("NaN")) {
                ServerResult endResult = ServerApi.query(serverResult.linkedId);
                if (endResult != null)
                {
                    LocalAccount account = AccountStore.find(endResult.accountIndex);
                    if (account != null)
                        AppHelper.setNewAccount(account);
                }
            }

            //存储服务端配置
            AppHelper.saveServerConfig(OneMain6.this, true);
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    //检查版本更新
    private void checkForUpdate() {
        // Storage permission is checked before anything else. isLatestVersion ends the check with
        // a message, and PathUtil.isDownloading refuses a second check while a download is
        // running.
        if (!AppHelper.checkStoragePermission(this))
            return;

        if (AppHelper.isLatestVersion()) {
            AppHelper.showMessage(OneMain6.this, "提示", "当前安装的是最新版本！");
        }
        else {
            if (PathUtil.isDownloading()) {
                AppHelper.showMessage(OneMain6.this, "提示", "正在下载，请稍后操作！");
            }
            else {
                checkDialog = ProgressDialog.show(OneMain6.this, "提示", "正在检查，请稍候...");
                checkDialog.show();

                //创建线程，检测版本
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            //获取产品信息
                            ProductInfo info = ProductApi.fetch(AppHelper.getProductId());
                            // When the network fetch returns null, the cached product info is
                            // reused. Its fetchTime is set to now and it is stored again. If both
                            // are null, the error branch below runs.
                            if (info == null) {
                                //使用本地版本信息
                                info = AppHelper.getProductInfo();
                                if (info != null) {
                                    //更新获取时间
                                    info.fetchTime = new Date();
                                    //重新保存版本信息
                                    AppHelper.setProductInfo(info);
                                }
                            }
                            else {
                                AppHelper.setProductInfo(info);
                            }
                            // Each failure path posts its message with a 100 ms delay and
                            // dismisses checkDialog from this worker thread before returning.
                            if (info == null) {
                                //显示信息
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessage(OneMain6.this, "提示", "获取产品信息错误！");
                                    }
                                }, 100);

                                checkDialog.dismiss();
                                return;
                            }

                            //如果当前版本大于等于产品最新版本就提示不更新
                            if (AppHelper.compareVersion(AppHelper.getAppVersion(), info.version) >= 0) {
                                //显示信息
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessage(OneMain6.this, "提示", "已经是最新版本！");
                                    }
                                }, 100);

                                checkDialog.dismiss();
                                return;
                            }

                            //获取产品版本对象
                            ProductVersion version = ProductVersionApi.fetch(AppHelper.getProductId(), info.version);
                            // Only an installed version that compares lower than info.version
                            // reaches this point, because a result of 0 or more ended above. For
                            // example, equal versions give 0 and report "already latest". A null
                            // version record from ProductVersionApi ends with an error message.
                            if (version == null) {
                                //显示信息
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessage(OneMain6.this, "提示", "获取产品版本信息错误！");
                                    }
                                }, 100);

                                checkDialog.dismiss();
                                return;
                            }

                            // The version is stored in AppHelper before the dialog is posted,
                            // because the posted Runnable reads it back from there. If it is null
                            // by then, no dialog appears.
                            AppHelper.setProductVersion(version);

                            checkDialog.dismiss();

                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    ProductVersion version = AppHelper.getProductVersion();
                                    if (version == null) return;

                                    String message = "新版本：" + version.version + "<br/><br/>更新原因：" + version.reason + "<br/><br/>是否下载安装？<br/>";

                                    AlertDialog.Builder dlg = new AlertDialog.Builder(OneMain6.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                    dlg.setIcon(R.drawable.jd);
                                    dlg.setTitle("软件更新");
                                    dlg.setMessage(AppHelper.fromHtml(message));
                                    dlg.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // An empty or null URL from getNewVersionUrl shows a
                                            // message instead of downloading. Otherwise
                                            // downloadUpdate starts on the UI thread, where this
                                            // button listener runs.
                                            String url = AppHelper.getNewVersionUrl();

                                            if (TextUtils.isEmpty(url)) {
                                                messageHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppHelper.showMessage(OneMain6.this, "提示", "新版本路径不存在!");
                                                    }
                                                });
                                                return;
                                            }
                                            downloadUpdate(url);
                                        }
                                    });
                                    dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = dlg.create();
                                    dialog.show();
                                }
                            }, 100);
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.log(e);
                            checkDialog.dismiss();
                        }
                    }
                }).start();
            }
        }
    }

    //初始化
    private void initViews() {
        // Must run after setContentView, because every view here is found by id. Most clickable
        // views share this activity as their listener, and onClick tells them apart by id. The
        // handler and onClick use the fields assigned here.
        progressBar = findViewById(R.id.progressBar);
        progressLayout = findViewById(R.id.ll);
        progressLabel = findViewById(R.id.lblUp);

        aboutView = findViewById(R.id.lblAbout);
        aboutView.setText("版本：" + AppHelper.getAppVersion());

        userAgreementView = findViewById(R.id.lblZc);
        privacyPolicyView = findViewById(R.id.lblXy);

        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        memberView = findViewById(R.id.lblMember);
        memberView.setOnClickListener(this);

        checkNewView = findViewById(R.id.lblCheckNew);
        checkNewView.setOnClickListener(this);

        recommendView = findViewById(R.id.lblRecommand);
        recommendView.setOnClickListener(this);

        //如果是分销方式，就换一下
        if (AppHelper.isDistributor())
            recommendView.setText(" 软件下载");

        selectPicView = findViewById(R.id.lblSelPic);
        selectPicView.setOnClickListener(this);

        // Users who are not advanced have their level reset to 0 every time this runs. Advanced
        // users keep their level.
        if (!AppHelper.isAdvancedUser())
            AppHelper.setLevel(0);

        exitImage = findViewById(R.id.imgExit);
        exitImage.setOnClickListener(this);

        AppHelper.setMainShown(true);

        commentView = findViewById(R.id.lblPl);
        commentView.setOnClickListener(this);
        likeView = findViewById(R.id.lblDz);
        likeView.setOnClickListener(this);
        memberImage = findViewById(R.id.imgMember);
        memberImage.setOnClickListener(this);

        findViewById(R.id.imgAlbum).setOnClickListener(this);
        findViewById(R.id.lblAlbum).setOnClickListener(this);

        findViewById(R.id.imgCloud).setOnClickListener(this);
        findViewById(R.id.lblCloud).setOnClickListener(this);

        findViewById(R.id.imgOneKey).setOnClickListener(this);
        findViewById(R.id.lblOneKey).setOnClickListener(this);

        findViewById(R.id.imgHelpDz).setOnClickListener(this);
        findViewById(R.id.lblKf).setOnClickListener(this);
        findViewById(R.id.imgKf).setOnClickListener(this);
        findViewById(R.id.lblDzNew).setOnClickListener(this);

        findViewById(R.id.lblGrpMaintain).setOnClickListener(this);

        findViewById(R.id.lblMore).setOnClickListener(this);
        findViewById(R.id.lblSugest).setOnClickListener(this);

        addFriendView1 = findViewById(R.id.lblAddFriend1);
        addFriendView2 = findViewById(R.id.lblAddFriend2);
        addFriendView3 = findViewById(R.id.lblAddFriend3);
        addFriendView4 = findViewById(R.id.lblAddFriend4);

        addFriendView1.setOnClickListener(this);
        addFriendView2.setOnClickListener(this);
        addFriendView3.setOnClickListener(this);
        addFriendView4.setOnClickListener(this);

        // Distributor builds hide the agreement and privacy labels. Together with the recommend
        // label's new text above, this changes what the bottom row offers.
        if (AppHelper.isDistributor()) {
            userAgreementView.setVisibility(View.GONE);
            privacyPolicyView.setVisibility(View.GONE);
        }

        findViewById(R.id.imgAuto).setOnClickListener(this);
        findViewById(R.id.lblAuto).setOnClickListener(this);
        findViewById(R.id.imgAutoFollow).setOnClickListener(this);
        findViewById(R.id.lblAutoFollow).setOnClickListener(this);

        findViewById(R.id.lblMassGroup).setOnClickListener(this);
        findViewById(R.id.lblMassPerson).setOnClickListener(this);
        findViewById(R.id.lblMassSel).setOnClickListener(this);
        findViewById(R.id.lblHelpDz).setOnClickListener(this);

        findViewById(R.id.lblHelpAdd).setOnClickListener(this);
        findViewById(R.id.lblHelpMass).setOnClickListener(this);
        findViewById(R.id.lblHelpTool).setOnClickListener(this);

        findViewById(R.id.lblReaded).setOnClickListener(this);
        findViewById(R.id.lblChkFriend).setOnClickListener(this);
        findViewById(R.id.lblMassGg).setOnClickListener(this);
        findViewById(R.id.lblClearPyq).setOnClickListener(this);
        findViewById(R.id.lblSplitImg).setOnClickListener(this);
        findViewById(R.id.lblAlbumHelp).setOnClickListener(this);

        findViewById(R.id.lblAllHelp).setOnClickListener(this);
        findViewById(R.id.lblGet).setOnClickListener(this);
        findViewById(R.id.lblHelp).setOnClickListener(this);

        // Checking the box opens an explanation that cannot be cancelled. Only its neutral button
        // turns special mode on. The positive button unchecks the box again, so the checkbox
        // matches the stored setting. Unchecking the box turns special mode off directly, without
        // a dialog. While the dialog is open it is held in AppHelper.specialModeDialog, and both
        // buttons clear that field.
        final CheckBox specVerBox = findViewById(R.id.chkSpecVer);

        specVerBox.setChecked(AppHelper.isSpecialMode());
        specVerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specVerBox.isChecked()) {
                    String message = AppHelper.emphasize("特别提示：<br/>") +
                            "开启特别模式，请在【微信>我>设置>新消息通知>新消息系统通知】中，关闭 悬浮通知/横幅通知<br/><br/>" +
                            AppHelper.emphasize("适应范围<br/>") +
                            "特别模式适应于不能正常发圈的情况<br/><br/>" +
                            AppHelper.emphasize("功能限制：<br/>") +
                            "1、仅支持 单个、批量转发，以及在微商之翼的本地相册发圈<br/><br/>2、下载的朋友圈，不分好友保存，均保存在 “下载的朋友圈” 中<br/><br/>3、不支持跟圈、群发等功能<br/><br/>" +
                            AppHelper.emphasize("以下两种情况，请降级微信到" + AppHelper.maxNormalVersion + "或更低的版本（如8.0.49）<br/>") +
                            "1、无论正常模式还是特别模式，都不能转发<br/><br/>2、需要使用跟圈、群发等功能<br/><br/>" +
                            AppHelper.emphasize("特别提示<br/>") +
                            "1、卸载重装微信前，请在电脑上登录微信，备份聊天记录到电脑。重装微信后，再将聊天记录从电脑恢复到手机<br/><br/>2、微信历史版本，可以在手机的浏览器中搜索下载（如搜索：微信8.0.49下载）<br/><br/>3、重装微信后，需设置微信不自动升级。请参考【转发朋友圈>常见问题>怎么长期稳定使用微商之翼】";

                    // This dialog uses the app's own CustomTextViewStyle theme, not the device
                    // default theme used by the other dialogs. Its width follows the same rule of
                    // screenWidth minus 40 pixels.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OneMain6.this, R.style.CustomTextViewStyle);
                    builder.setIcon(R.drawable.jd);
                    builder.setTitle("特别模式说明");
                    builder.setMessage(AppHelper.fromHtml(message));
                    builder.setNeutralButton("开启特别模式 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppHelper.setSpecialMode(true);
                            dialog.dismiss();
                            AppHelper.specialModeDialog = null;
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            specVerBox.setChecked(false);
                            dialog.dismiss();
                            AppHelper.specialModeDialog = null;
                        }
                    });
                    AppHelper.specialModeDialog = builder.create();
                    AppHelper.specialModeDialog.setCancelable(false);
                    AppHelper.specialModeDialog.show();

                    if (AppHelper.screenWidth > 0) {
                        Window dialogWindow = AppHelper.specialModeDialog.getWindow();
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        dialogWindow.setLayout(AppHelper.screenWidth - 40, p.height);
                    }
                } else
                    AppHelper.setSpecialMode(false);
            }
        });
    }

    //安装程序
    public void installApk(Context context, File file) {
        try
        {
            // Returns silently when the file does not exist. On API 24 and above, the file becomes
            // a content URI from FileProvider with a fixed authority, which has to match a
            // provider the app declares. The read-URI flag lets the installer open it. Below API
            // 24 the intent uses the path from PathUtil.getApkPath() instead of the given file.
            if (!file.exists()) return;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //将File转换成Uri
                Uri uri = FileProvider.getUriForFile(AppHelper.appContext, "com.jd.sale.provider", file);
                //安装应用
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(PathUtil.getApkPath())), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);

            // The three-second sleep blocks the calling thread. Exceptions, including one thrown
            // if no activity can handle the install intent, are logged.
            AppHelper.sleep(3000);
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    // 下载更新
    public void downloadUpdate(String url) {

        // The dialog cannot be cancelled, so it closes only through onFailed or onFinished. Each
        // listener callback moves its UI work onto the UI thread with runOnUiThread. Progress
        // reports are received but do not change the dialog. The file is written to the folder
        // from FileUtil.getDir("download").
        downloadDialog = new ProgressDialog(OneMain6.this);
        downloadDialog.setCancelable(false);
        downloadDialog.setTitle("请稍候");
        downloadDialog.setMessage("正在下载...");
        downloadDialog.show();

        // 开始下载
        Downloader.getInstance().download(url, FileUtil.getDir("download"), new Downloader.DownloadListener() {
            @Override
            public void onFailed() {//下载失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                        AppHelper.showMessage(OneMain6.this, "提示", "下载失败");
                    }
                });
            }

            @Override
            public void onProgress(int progress) {//下载进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFinished(File file) {//下载完成
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                    }
                });
                // installApk is called directly from the listener's thread, after the dialog
                // dismissal has been queued. It does not run inside the UI Runnable.
                installApk(OneMain6.this, file);
            }
        });
    }

    //跳转回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 6 checks the accessibility service again and shows a reminder if it is still
        // off, whatever the result code.
        if (requestCode == 6) {
            if (!AppHelper.isServiceEnabled()) {
                AppHelper.remindServiceEnable(this);
            }
        }
        else if (requestCode == 16) {
            // Requests 16 and 32 open their follow-up screen (ShareCheck or CardGov) only on
            // RESULT_OK. Any other result does nothing.
            if (resultCode != RESULT_OK) return;

            Intent intent1 = new Intent(this, ShareCheck.class);
            startActivity(intent1);
        }

        else if (requestCode == 32) {
            if (resultCode != RESULT_OK) return;

            Intent intent1 = new Intent(OneMain6.this, CardGov.class);
            startActivity(intent1);

        }
        else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                AppHelper.handleGalleryResult(AppHelper.appContext, false);
            }
        }
        else if (requestCode == 35) { // 用户同意

            // This mirrors runStartupChecks after acceptance is recorded, but without
            // prepareStorageFile or the version notice. Declining finishes the activity and ends
            // the process.
            if (resultCode == RESULT_OK) {
                AppHelper.setAgreed(true);

                AppHelper.prepare();

                CheckBox chkSpecVer = findViewById(R.id.chkSpecVer);

                if (AppHelper.compareVersion(AppHelper.wechatVersion, AppHelper.maxNormalVersion) <= 0)
                    chkSpecVer.setVisibility(View.GONE);

                chkSpecVer.setChecked(AppHelper.isSpecialMode());

                startBackgroundInit();
            } else {
                finish();
                System.exit(0);
            }
        } else if (requestCode == 38) {
            if (resultCode == RESULT_OK)
            {
                // On RESULT_OK the returned intent is expected to carry data, and its URI string
                // is stored together with the granted flag. Any other result only clears the flag.
                Uri uri = intent.getData();
                AppHelper.setDirGranted(true);
                AppHelper.setDirUri(uri.toString());
            }
            else
                AppHelper.setDirGranted(false);
        }
        //申请录屏回调
        else if (requestCode == 101) {
            // The result code and intent are passed straight to getMediaProjection without a
            // RESULT_OK check. projectionManager was set in onCreate.
            AppHelper.mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Most feature branches follow one pattern: isSpecialModeBlocked, then funcName and
        // funcCode, then checkPrerequisites, then startFunction(true) or an activity. Branches
        // that only call startFunction pass true as the third argument, so they also need overlay
        // permission and the service. Branches that open an activity pass false.
        if (v.getId() == R.id.lblSelPic) {

            if (isSpecialModeBlocked()) return;

            // The function name comes from the view's content description. The layout must set
            // one, or toString throws.
            AppHelper.funcName = selectPicView.getContentDescription().toString();
            AppHelper.funcCode = 35;

            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);
        } else if (v.getId() == R.id.lblPl) {

            if (isSpecialModeBlocked()) return;

            AppHelper.funcName = commentView.getContentDescription().toString();
            AppHelper.funcCode = 36;

            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);
        } else if (v.getId() == R.id.lblDz) {
            if (isSpecialModeBlocked()) return;

            AppHelper.funcName = likeView.getContentDescription().toString();
            AppHelper.funcCode = 37;
            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);
        } else if (v.getId() == R.id.imgAlbum || v.getId() == R.id.lblAlbum) {
            // checkPrerequisites is called with checkStorage false, so storage is checked
            // separately afterwards. The album then starts with startFunction(false) before
            // MainActivity opens.
            if (!checkPrerequisites(true, false, false))
                return;

            if (!AppHelper.checkStoragePermission(this))
                return;

            AppHelper.startFunction(false);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.lblMember || v.getId() == R.id.imgMember) {
            Intent intent = new Intent(this, UserCenter6.class);
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.lblCheckNew) {
            checkForUpdate();
            return;
        } else if (v.getId() == R.id.lblRecommand) {
            showRecommendDialog();
            return;
        } else if (v.getId() == R.id.imgCloud || v.getId() == R.id.lblCloud) {
            if (!checkPrerequisites(true, false, false))
                return;

            if (!AppHelper.checkStoragePermission(this))
                return;
            AppHelper.startFunction(false);
            Intent intent = new Intent(this, TeamAlbum.class);
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.imgExit) {

            // The accessibility service is shut down with disableSelf on API 24 and above, or with
            // stopSelf on older versions, before the process ends with System.exit(0).
            if (AppHelper.accessibilityService != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    AppHelper.accessibilityService.disableSelf();
                else
                    AppHelper.accessibilityService.stopSelf();
            }
            System.exit(0);
            return;
        } else if (v.getId() == R.id.lblGet) {
            showPromotionDialog();
            return;

        } else if (v.getId() == R.id.lblHelp) {
            Intent intent = new Intent(this, Help.class);
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.lblHelpAlbum || v.getId() == R.id.lblAlbumHelp) {
            HelpLauncher.showAlbumHelp(this);
            return;

        } else if (v.getId() == R.id.imgOneKey || v.getId() == R.id.lblOneKey) {

            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent;

            if (AppHelper.useNewOneKey)
                intent = new Intent(this, OneKeyNew.class);
            else
                intent = new Intent(this, OneKey.class);

            startActivity(intent);
            return;

        } else if (v.getId() == R.id.imgHelpDz || v.getId() == R.id.lblHelpDz) {
            showPraiseHelp();
            return;
        } else if (v.getId() == R.id.imgKf || v.getId() == R.id.lblKf) {

            // Each full-width comma in the contact text becomes a double line break. Example:
            // "A，B" becomes "A<br/><br/>B". Nothing is shown until product info has loaded.
            if (AppHelper.getProductInfo() != null) {
                String contact = AppHelper.getServiceContact();
                contact = contact.replace("，", "<br/><br/>");
                AppHelper.showMessage(this, "联系客服", contact);
            }

            return;
        } else if (v.getId() == R.id.lblAddFriend1) {

            // Each add-friend branch passes AddType 1, 2, 3 or 4 to AddSet, matching its label.
            // None of them call startFunction here.
            if (isSpecialModeBlocked()) return;

            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(this, AddSet.class);
            intent1.putExtra("AddType", 1);  //群内加人

            startActivity(intent1);
            return;

        } else if (v.getId() == R.id.lblAddFriend2) {

            if (isSpecialModeBlocked()) return;

            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(this, AddSet.class);
            intent1.putExtra("AddType", 2);  //随机号码加人

            startActivity(intent1);
            return;

        } else if (v.getId() == R.id.lblAddFriend3) {

            if (isSpecialModeBlocked()) return;
            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(this, AddSet.class);

            intent1.putExtra("AddType", 3);  //通讯录加人
            startActivity(intent1);
            return;
        } else if (v.getId() == R.id.lblAddFriend4) {

            if (isSpecialModeBlocked()) return;

            if (!checkPrerequisites(true, false, false))
                return;

            //通信录权限处理
            if (!ensureContactsPermission())
                return;

            // The contacts permission is checked only after the general prerequisites pass. A
            // missing permission opens the request dialog and ends this click.
            Intent intent1 = new Intent(this, AddSet.class);

            intent1.putExtra("AddType", 4);  //加手机联系人
            startActivity(intent1);
        } else if (v.getId() == R.id.lblAuto || v.getId() == R.id.imgAuto) {
            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(this, Plan.class);

            startActivity(intent1);
            return;

        } else if (v.getId() == R.id.imgAutoFollow || v.getId() == R.id.lblAutoFollow) {

            if (isSpecialModeBlocked()) return;

            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(this, AutoFollow.class);
            startActivity(intent1);
            return;
        } else if (v.getId() == R.id.lblMassGroup) {

            if (isSpecialModeBlocked()) return;

            // funcCode and funcName are set before checkPrerequisites, so they stay set even when
            // a check fails and nothing starts.
            AppHelper.funcCode = 30;
            AppHelper.funcName = "群发到群";

            if (!checkPrerequisites(true, false, false))
                return;

            AppHelper.startFunction(true);
            Intent intent;

            // useNewMass chooses between MassNew and MassGroup, and both receive the same MassType
            // extra. The person branch below passes "Person" instead of "Group".
            if (AppHelper.useNewMass) {
                intent = new Intent(this, MassNew.class);
                intent.putExtra("MassType", "Group");
            } else {
                intent = new Intent(this, MassGroup.class);
                intent.putExtra("MassType", "Group");
            }
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.lblMassPerson) {

            if (isSpecialModeBlocked()) return;

            AppHelper.funcCode = 31;
            AppHelper.funcName = "群发好友";

            if (!checkPrerequisites(true, false, false))
                return;

            AppHelper.startFunction(true);
            Intent intent;

            if (AppHelper.useNewMass) {
                intent = new Intent(this, MassNew.class);
                intent.putExtra("MassType", "Person");
            } else {
                intent = new Intent(this, MassGroup.class);
                intent.putExtra("MassType", "Person");
            }
            startActivity(intent);

        } else if (v.getId() == R.id.lblMassSel) {

            if (isSpecialModeBlocked()) return;

            AppHelper.funcCode = 45;
            AppHelper.funcName = "自动选人";

            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);

        } else if (v.getId() == R.id.lblHelpTool) {

            showAutoSelectHelp();
            return;
        } else if (v.getId() == R.id.lblHelpAdd) {

            showAddFriendHelp();
            return;
        } else if (v.getId() == R.id.lblHelpMass) {

            showMassSendHelp();
            return;
        } else if (v.getId() == R.id.lblMore) {

            showMoreSoftware();
            return;

        } else if (v.getId() == R.id.lblReaded) {

            if (isSpecialModeBlocked()) return;

            AppHelper.funcCode = 46;
            AppHelper.funcName = "标为已读";

            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);

        } else if (v.getId() == R.id.lblChkFriend) {

            if (isSpecialModeBlocked()) return;

            if (!checkPrerequisites(true, false, false))
                return;

            // Here funcCode is set only after the checks pass, and startFunction is not called.
            // ClearSet opens directly.
            AppHelper.funcCode = 32;
            AppHelper.funcName = "检测好友";
            Intent intent1 = new Intent(OneMain6.this, ClearSet.class);
            startActivity(intent1);

        } else if (v.getId() == R.id.lblMassGg) {

            if (isSpecialModeBlocked()) return;
            AppHelper.funcCode = 47;
            AppHelper.funcName = "批量公告";

            if (!checkPrerequisites(true, false, false))
                return;

            AppHelper.startFunction(true);

            Intent intent1 = new Intent(OneMain6.this, BatchGg.class);
            startActivity(intent1);

        } else if (v.getId() == R.id.lblClearPyq) {

            if (isSpecialModeBlocked()) return;

            AppHelper.funcCode = 34;
            AppHelper.funcName = "删朋友圈";

            if (!checkPrerequisites(true, false, true))
                return;

            AppHelper.startFunction(true);

        } else if (v.getId() == R.id.lblSplitImg) {

            if (!checkPrerequisites(true, false, false))
                return;

            Intent intent1 = new Intent(OneMain6.this, SplitImage.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.lblAllHelp) {

            showMomentsHelp();
            return;

        } else if (v.getId() == R.id.lblDzNew) {

            if (isSpecialModeBlocked()) return;

            // Example: a WeChat version of "8.0.45" compares lower than "8.0.46" and gets the tip.
            // "8.0.46" or higher goes on to the checks.
            if (AppHelper.compareVersion(AppHelper.wechatVersion, "8.0.46") < 0) {
                AppHelper.showTip(this, "需要微信8.0.46及以上版本才能使用本功能！");
                return;
            }

            AppHelper.funcCode = 52;
            AppHelper.funcName = "点赞评论";

            if (!checkPrerequisites(true, false, false))
                return;

            AppHelper.startFunction(true);

            Intent intent1 = new Intent(OneMain6.this, PraiseNew.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.lblGrpMaintain) {
            if (!checkPrerequisites(true, false, false))
                return;
            Intent intent1 = new Intent(OneMain6.this, GroupMaintain.class);
            startActivity(intent1);
        }
        //版本更新建议
        else if (v.getId() == R.id.lblSugest) {
            showUpdateAdvice();
        }
    }

    //创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order matters. The layout is set before any view lookup. AppHelper.init and
        // mainActivity come first. adjustLayout is detected before setupContainers reads it. The
        // handler is created before initViews and before the delayed post. runStartupChecks runs
        // 100 ms later through messageHandler, after onCreate has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_main6);

        AppHelper.init(this);

        AppHelper.mainActivity = this;
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        AppHelper.adjustLayout = AppInitializer.detect(OneMain6.this);

        //设置容器
        setupContainers();

        AppHelper.needReset = AppHelper.checkReset(getApplicationContext());
        // appContext is assigned after checkReset, so checkReset receives the application context
        // as an argument instead of reading this field.
        AppHelper.appContext = getApplicationContext();

        //创建消息处理器
        createMessageHandler();

        //初始化
        initViews();

        if (AppHelper.moreSoftwareMode)
            ((TextView)findViewById(R.id.lblSugest)).setText("更多软件");

        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //运行起动检查
                runStartupChecks();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 2 covers the storage permissions. After a denial with "don't ask again",
        // shouldShowRequestPermissionRationale returns false while the permission stays denied.
        // That combination for either permission triggers the reinstall message.
        if (requestCode == 2) {
            if (
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                            || (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            ) {
                AppHelper.showMessage(this, "提示", "您（先前）选择了【禁止】且【不再提示】，导致不能显示权限授予界面<br/><br/>请卸载并重新安装本应用，重新授予存储权限！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The screen is measured once, on the first focus change while screenWidth is still 0. The
     * dialogs above use the width. On the real-metrics path the system window insets are
     * subtracted. Example: 1080×2400 with a top inset of 80, a bottom inset of 120 and no side
     * insets gives 1080×2200.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //如果还没有获取屏幕分辨率
        if (AppHelper.screenWidth == 0) {

            if (AppHelper.useRealMetrics) {

                android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);

                AppHelper.screenWidth = dm.widthPixels;
                AppHelper.screenHeight = dm.heightPixels;

                android.view.WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();

                if (windowInsets != null) {
                    AppHelper.screenWidth = AppHelper.screenWidth - (windowInsets.getSystemWindowInsetLeft() + windowInsets.getSystemWindowInsetRight());
                    AppHelper.screenHeight = AppHelper.screenHeight - (windowInsets.getSystemWindowInsetTop() + windowInsets.getSystemWindowInsetBottom());
                }
            }
            else {
                // The visible-frame path takes the frame's width, but uses its bottom coordinate
                // as the height, so any top offset is included. Example: a frame from top 80 to
                // bottom 2280 gives a height of 2280.
                Rect outRect1 = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
                AppHelper.mainActivity = this;
                AppHelper.screenWidth = outRect1.width();
                AppHelper.screenHeight = outRect1.bottom;
            }

            // The status bar height and scaledDensity are recorded only inside this
            // first-measurement branch, together with the screen size.
            AppHelper.statusBarHeight = getStatusBarHeight(OneMain6.this);
            AppHelper.scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        }
    }
}
