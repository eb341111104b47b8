/*
 * Checks a server-reported app version against the installed one and, once the user confirms,
 * downloads the update package to external storage while a progress dialog shows. It opens the
 * package installer only if the downloaded archive has the running app's package name and
 * signatures. judgeAppVersion is the entry point: it calls compareVersion, which reads getVerName,
 * and the confirm button leads into downloadFile. downloadFile sets mHttpHandler and mDialog, and
 * stop cancels the running transfer through mHttpHandler.
 */
package com.talmeren.study.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.dialogs.DialogDownLoad;
import com.talmeren.study.common.http_down.AjaxCallBack;
import com.talmeren.study.common.http_down.FinalHttp;
import com.talmeren.study.common.http_down.HttpHandler;
import com.talmeren.study.entitys.personal.FuntionMain;
import com.talmeren.study.view.CustomToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * UpdateApp，移动应用更新
 */
public class UpdateApp {
    /**
     * Used for dialogs, toasts, package queries and launching the installer.
     */
    private Context mContext;
    /**
     * Handle of the latest download; null until downloadFile runs, so stop does nothing before
     * then.
     */
    private HttpHandler<File> mHttpHandler;
    /**
     * Progress dialog of the current download; replaced on each downloadFile call and read by its
     * callbacks.
     */
    private DialogDownLoad mDialog;

    public UpdateApp(Context context) {
        mContext = context;
    }

    /**
     * Shows an update prompt when the server version is newer. Otherwise the "already up to date"
     * dialog appears only when visible is true, so a check with visible false shows nothing.
     */
    public void judgeAppVersion(FuntionMain mFuntion, boolean visible) {
        final String version = mFuntion.getAppVer();// 服务器上的最新版本号
        final String downloadPath = mFuntion.getAppUrl();// 软件下载地址
        // compareVersion returns false for a null or empty server version, so that case falls into
        // the up-to-date branch.
        if (compareVersion(version)) {
            String verName = getVerName();
            StringBuffer sb = new StringBuffer();
            sb.append("当前版本:" + verName);
            sb.append("\n发现新版本:" + version + ", 是否更新?");
            DialogConfirm dialog = new DialogConfirm(mContext, sb.toString(), true);
            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A download is attempted only when the card is mounted; otherwise a toast
                    // from a string resource is shown.
                    if (SdCardUtils.isSdCardMounted()) {
                        // The file name is the last path segment of the URL, so
                        // ".../files/app-2.1.apk" gives "app-2.1.apk"; a URL with no slash keeps
                        // the whole string.
                        String filename = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
                        File tagertFile = new File(Environment.getExternalStorageDirectory(), filename);
                        // Any earlier file with that name is removed first, so the transfer starts
                        // from an empty file even though resume is requested.
                        if (tagertFile.exists()) {
                            tagertFile.delete();
                        }
                        downloadFile(downloadPath, tagertFile, true);
                    } else {
                        ToastShortMessage(R.string.toast_close_usb);
                    }
                }
            });
            dialog.show();
        } else {
            if (visible) {
                DialogConfirm dialog = new DialogConfirm(mContext,
                        "当前版本是" + getVerName() + "，已是最新版本，不需要更新！", false, "软件更新");
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Starts an asynchronous download into targetFile, and the callbacks below drive the progress
     * dialog. isResume is passed straight to FinalHttp.download, and the returned handle is kept
     * for stop.
     */
    private void downloadFile(String downLoad, final File targetFile, boolean isResume) {
        // The pattern "##" formats the percentage with no decimal places.
        final DecimalFormat df = new DecimalFormat("##");
        mDialog = new DialogDownLoad(mContext);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        final ProgressBar pBar = mDialog.getmProgress();
        final TextView tv_progress = mDialog.getmProgressText();
        FinalHttp fh = new FinalHttp();
        mHttpHandler = fh.download(downLoad, // 这里是下载的路径
                targetFile.getPath(), isResume,
                new AjaxCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the dialog again if it was closed before the transfer began.
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        // The bar's maximum is the total byte count and its progress is the bytes
                        // received so far.
                        if (mDialog != null && pBar != null && tv_progress != null) {
                            pBar.setMax((int) count);
                            pBar.setProgress((int) current);
                            // The percentage is skipped when the total is zero, which avoids a
                            // division by zero; for example, 512 of 2048 bytes gives 0.25, shown
                            // as "25%".
                            if (0 != count) {
                                float res = (float) current / count;
                                String str = String.valueOf(df.format(100 * res));
                                String txt = new StringBuilder(str).append("%")
                                        .toString();
                                tv_progress.setText(txt);
                            }
                            // When the received bytes equal the total, the dialog closes and a
                            // success toast appears; this happens in onLoading, before onSuccess
                            // runs the signature check.
                            if (count == current) {
                                if (mDialog.isShowing()) {
                                    mDialog.cancel();
                                }
                                ToastShortMessage("文件下载成功");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(File t) {
                        super.onSuccess(t);
                        // If the file's package name and signatures do not match the installed
                        // app, the file is deleted, a failure toast is shown and no installer is
                        // launched.
                        if (targetFile.exists() && !hasSameSignature(targetFile)) {
                            targetFile.delete();
                            ToastShortMessage("安装包签名校验失败");
                        } else if (targetFile.exists()) {
                            // 如果文件已存在则进行安装
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the package installer on a file URI; the NEW_TASK flag lets
                            // startActivity run from a context that is not an activity.
                            intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Shows the throwable's message, closes the dialog and deletes the partial
                        // file, so the next attempt starts fresh.
                        ToastShortMessage("下载" + t.getMessage());
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.cancel();
                        }
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                    }

                });
    }

    /**
     * 比较两个版本号的大小
     *
     * @param version 需要比较的版本
     * @return true newversion>version;false newversion<=version
     */
    private boolean compareVersion(String version) {
        boolean isNew = true;// 是否是更新的版本
        String currentVersion = getVerName();
        // Compares major, minor and patch in turn, and the first part that differs decides. For
        // installed "1.2.3" against server "1.3.0", the majors are equal and minor 2 < 3, so the
        // result is true; "1.2.3" against "1.2.3" gives false.
        if (version != null && !"".equals(version)) {
            String[] curVer = splitVersion(currentVersion);
            String[] ver = splitVersion(version);

            // Both strings need at least three numeric dot-separated parts; any parts after the
            // third are ignored.
            if (Integer.parseInt(curVer[0]) < Integer.parseInt(ver[0])) {
                isNew = true;
            } else if (Integer.parseInt(curVer[0]) > Integer.parseInt(ver[0])) {
                isNew = false;
            } else {
                if (Integer.parseInt(curVer[1]) < Integer
                        .parseInt(ver[1])) {
                    isNew = true;
                } else if (Integer.parseInt(curVer[1]) > Integer
                        .parseInt(ver[1])) {
                    isNew = false;
                } else {
                    if (Integer.parseInt(curVer[2]) < Integer
                            .parseInt(ver[2])) {
                        isNew = true;
                    } else {
                        isNew = false;
                    }
                }
            }
        } else {
            isNew = false;
        }
        return isNew;
    }

    /**
     * Get version Name
     *
     * @return
     */
    public String getVerName() {
        // "1.0.0" is returned only if the package lookup throws NameNotFoundException.
        String VerName = "1.0.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            VerName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VerName;
    }

    // 校验安装包与当前应用的包名和签名是否一致
    private boolean hasSameSignature(File apk) {
        // Returns false when the archive cannot be parsed, has no signatures or declares a
        // different package name.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so their order and any duplicates do not matter; an
            // installed app with no signatures never matches.
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 分解版本
    private static String[] splitVersion(String str) {
        // The dot is escaped because split takes a regular expression, so "2.10.1" gives ["2",
        // "10", "1"].
        return str.split("\\.");
    }

    /**
     * 停止下载
     */
    public void stop() {
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    /**
     * A String is shown as it is and an Integer is treated as a string resource id; any other type
     * shows nothing.
     */
    private void ToastShortMessage(Object message) {
        if (message instanceof String) {
            CustomToast mToast = new CustomToast(mContext, (String) message);
            mToast.show(Toast.LENGTH_SHORT);
        } else if (message instanceof Integer) {
            CustomToast mToast = new CustomToast(mContext, mContext.getString((Integer) message));
            mToast.show(Toast.LENGTH_SHORT);
        }
    }
}
