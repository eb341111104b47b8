/*
 * Downloads one remote file into a local directory behind a progress dialog, then opens it with an
 * installed app that handles its MIME type. createDownDialog is the entry point. If a file of the
 * same name already exists, it asks whether to overwrite: confirming downloads again, declining
 * opens the existing copy. startDownloadFile runs FinalHttp and updates the dialog from its
 * callbacks. downloadStop closes the dialog and stops the transfer through the stored handler.
 */
package com.talmeren.study.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.study.common.dialogs.DialogDownLoad;
import com.talmeren.study.common.dialogs.DialogReader;
import com.talmeren.study.common.http_down.AjaxCallBack;
import com.talmeren.study.common.http_down.FinalHttp;
import com.talmeren.study.common.http_down.HttpHandler;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadFile {

	private Context mContext;
	private String filePath;
	private String fileName = "";
	private String savaPath;

	private DialogDownLoad mDialog; // 下载中提示
	private HttpHandler<File> mHttpHandler;

	public DownloadFile(Context context, String fPath, String sPath, String fName) {
		this.mContext = context;
		this.filePath = fPath;
		this.savaPath = sPath;
		this.fileName = fName;

		// With an empty name, the last segment of the remote path is used, e.g. files/doc/b.pdf
		// gives b.pdf; a null name is kept as it is.
		if ("".equals(fileName)) {
			this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		}
	}

	/** 创建下载框 */
	public void createDownDialog() {
		String file = getSaveFileName(fileName);
		if (!"".equals(file)) {
			DialogReader rDialog = new DialogReader(mContext, "该文件已经存在，您是否要覆盖？");
			rDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					startDownloadFile(filePath, fileName, true);
				}
			});
			rDialog.SetOnFinishListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					openFile(new File(savaPath + "/" + fileName));
				}
			});
			rDialog.show();
		} else {
			startDownloadFile(filePath, fileName, true);
		}
	}

	/**
	 * 获取保存目录下是否存在相同文件
	 * 
	 * @param downFileName
	 * @return 有返回文件path，否则返回空
	 */
	private String getSaveFileName(String downFileName) {
		String fileSavePath = "";
		// 如果目标目录不存在，则创建
		File dir = new File(savaPath);
		// Creates the save directory as a side effect, so later writes into it have a parent.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				// Only an exact, case-sensitive name match counts; the first hit's path is
				// returned, and an empty string means there was none.
				if (downFileName.equals(name)) {
					fileSavePath = files[i].getPath();
					break;
				}
			}
		}
		return fileSavePath;
	}

	/**
	 * 开始下载文件
	 */
	private void startDownloadFile(String url, final String fileName, boolean isResume) {
		// 转换百分比格式
		DecimalFormat df = new DecimalFormat("##");
		mDialog = new DialogDownLoad(mContext);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		final ProgressBar pBar = mDialog.getmProgress();
		final TextView tv_progress = mDialog.getmProgressText();

		final File saveFile = new File(savaPath + "/" + fileName);
		// Any existing copy is removed before the transfer, which is what the overwrite choice
		// relies on.
		if (saveFile.exists()) {
			saveFile.delete();
		}

		FinalHttp http = new FinalHttp();
		mHttpHandler = http.download(url, saveFile.getPath(), isResume, new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				if (null != mDialog && !mDialog.isShowing()) {
					mDialog.show();
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				if (null != mDialog && null != pBar && null != tv_progress) {
					// The byte counts are cast to int for the progress bar.
					pBar.setMax((int) count);
					pBar.setProgress((int) current);

					if (0L != count) {
						float rate = (float) current / (float) count;

						// Pattern ## rounds the percentage to a whole number: 1 of 3 bytes gives
						// 33.33 and shows 33%.
						String s = String.valueOf(df.format(rate * 100));
						String percentStr = s + "%";
						tv_progress.setText(percentStr);
					}

					// Reaching the total closes the dialog and reports success here; opening the
					// file is left to onSuccess.
					if (count == current) {
						if (mDialog.isShowing()) {
							mDialog.cancel();
						}
						setToast("文件下载成功");
					}
				}
			}

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				openFile(new File(savaPath + "/" + fileName));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A "Not Found" message gets its own text; any other failure shows the raw message
				// after the word for download.
				if ("Not Found".equals(t.getMessage())) {
					setToast("下载文件不存在");
				} else {
					setToast("下载" + t.getMessage());
				}
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.cancel();
				}
			}
		});
	}

	private void setToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 停止下载
	 */
	public void downloadStop() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.cancel();
		}
		if (null != mHttpHandler) {
			mHttpHandler.stop();
		}
		// Clearing the field makes onLoading callbacks that still arrive skip the dialog and
		// progress updates.
		mDialog = null;
	}

	/**
	 * 开启对应程序打开文件
	 * 
	 * @param file
	 */
	private void openFile(File file) {
		try {
			if (!file.exists()) {
				setToast("文件不存在");
				return;
			}

			// 获取文件格式
			String fileType = getFileType(file);

			// Unknown extensions stop here instead of launching an intent with no type.
			if (null == fileType) {
				setToast("不能识别的文件");
				return;
			}

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, fileType);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			setToast("打开文件失败!请安装文件阅读软件");
		}

	}

	/**
	 * 获取文件的类型
	 * 
	 * @param file
	 *            文件
	 * @return
	 */
	public static String getFileType(File file) {
		String fileType = null;
		// 获取系统的mimetypemap对象
		MimeTypeMap map = MimeTypeMap.getSingleton();
		// 文件夹类型为 null
		if (!file.isDirectory()) {
			// The text after the last dot becomes the lowercased extension, so Report.PDF maps
			// through pdf; a name without a dot uses the whole name, and a name made only of dots
			// splits into nothing and yields null.
			String[] tmpArray = file.getName().split("\\.");

			int index = tmpArray.length - 1;
			if (index >= 0) {
				String end = tmpArray[tmpArray.length - 1].toLowerCase();
				fileType = map.getMimeTypeFromExtension(end);
			}
		}
		return fileType;
	}

}
