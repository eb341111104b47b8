/*
 * Builds the personal-center screen, whose settings button, head image, camera icon and menu rows
 * all use this activity as click listener and are dispatched in btnOnClick. On each resume it
 * shows the stored head image URL, then asks the server for the current photo URL and saves and
 * shows it when it differs. Changing the head image is a chain of activity results: the action
 * sheet picks camera or gallery, that result goes to a system crop intent, and the returned bitmap
 * is written as JPEG to photoFile, turned into a Base64 string and submitted with the user id.
 * photoFile and headUri carry state between these steps.
 */
package com.talmeren.study.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.home.LibraryGroupAct;
import com.talmeren.study.ui.personal.MessageAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.cahce.CacheCourseListAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.ui.personal.set.SetAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.UniqueUtils;
import com.talmeren.study.utils.picture.ImageHelper;
import com.talmeren.study.view.ActionSheet;
import com.talmeren.study.view.round.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MyAct extends BaseActivity implements ActionSheet.ActionSheetListener {

	/**
	 * Request codes for the three startActivityForResult flows; onActivityResult tells the flows
	 * apart only by these values, so they must stay distinct.
	 */
	private final int PHOTO_CODE = 100;
	private final int CUT_PHOTO_CODE = 101;
	private final int PICTRUE_CODE = 99;

	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	private RoundedImageView iv_head;
	/**
	 * photoRoot is created in intiWidget; photoFile is set in onOtherButtonClick and later read in
	 * onActivityResult, both as the camera's output file and as the target for the cropped JPEG.
	 */
	private File photoRoot, photoFile;
	/**
	 * Stored head URL as read in onResume; getHeadImageDate compares the server's URL against it
	 * to skip reloading an unchanged image.
	 */
	private String headUri;
	/**
	 * Computed once per activity instance, so every capture and crop on this screen overwrites the
	 * same file instead of creating new ones.
	 */
	private String imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the layout is set so the inflated views use this theme.
		setTheme(R.style.ActionSheetStyleIOS7);
		setContentLayout(R.layout.my_act);
		setBaseTitle("个人中心");
		visibleContentView();

		Button btn_right = getTopBtn_right();
		btn_right.setBackgroundResource(R.drawable.my_set_icon);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		intiWidget();
	}

	private void intiWidget() {

		mAsynImageLoaderUtils = new AsynImageLoaderUtils(this,
				R.drawable.personal_head_img);

		iv_head = (RoundedImageView) findViewById(R.id.my_act_roundImage_head);
		ImageView iv_camera = (ImageView) findViewById(R.id.my_act_iv_camera);

		TextView tv_userName = (TextView) findViewById(R.id.my_act_tv_userName);

		RelativeLayout relative_msg = (RelativeLayout) findViewById(R.id.my_act_relative_msg);
		RelativeLayout relative_cache = (RelativeLayout) findViewById(R.id.my_act_relative_cache);
		RelativeLayout relative_notes = (RelativeLayout) findViewById(R.id.my_act_relative_notes);
		RelativeLayout relative_achievement = (RelativeLayout) findViewById(R.id.my_act_relative_achievement);
		RelativeLayout relative_exercise = (RelativeLayout) findViewById(R.id.my_act_relative_exercise);
		RelativeLayout relative_job = (RelativeLayout) findViewById(R.id.my_act_relative_job);
		RelativeLayout relative_exam = (RelativeLayout) findViewById(R.id.my_act_relative_exam);
		RelativeLayout relative_question = (RelativeLayout) findViewById(R.id.my_act_relative_question);
		RelativeLayout relative_courseBank = (RelativeLayout) findViewById(R.id.my_act_relative_courseBank);
		RelativeLayout relative_wrong = (RelativeLayout) findViewById(R.id.my_act_relative_wrong);
		RelativeLayout relative_collect = (RelativeLayout) findViewById(R.id.my_act_relative_collect);

		// Every view registered here is dispatched by id in btnOnClick; a new row needs both a
		// listener here and a case there.
		iv_camera.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		relative_msg.setOnClickListener(this);
		relative_exam.setOnClickListener(this);
		relative_cache.setOnClickListener(this);
		relative_achievement.setOnClickListener(this);
		relative_notes.setOnClickListener(this);
		relative_exercise.setOnClickListener(this);
		relative_job.setOnClickListener(this);
		relative_question.setOnClickListener(this);
		relative_courseBank.setOnClickListener(this);
		relative_wrong.setOnClickListener(this);
		relative_collect.setOnClickListener(this);

		// When no user name is stored, the literal fallback is shown instead.
		String userName = appvar.GetValue(Constants.KEY_USER_TRUE, "用户名");
		tv_userName.setText(userName);

		imageName = UniqueUtils.getImageViewUnique() + ".jpg";

		// The directory is made if missing so the camera output and the later FileOutputStream
		// have somewhere to write; the mkdirs result is not checked.
		photoRoot = new File(Constants.photoPath);
		if (!photoRoot.exists()) {
			photoRoot.mkdirs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once, so a URL saved by an upload or by another screen
		// is shown when the user returns; each resume also triggers a fresh server request.
		headUri = appvar.GetValue(Constants.KEY_USER_HEAD, "");
		mAsynImageLoaderUtils.showLoadImage(headUri, iv_head,
				R.drawable.personal_head_img);
		getHeadImageDate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this one; the head image
		// is then fetched again.
		setIntent(intent);
		getHeadImageDate();
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		getHeadImageDate();
	}

	/**
	 * 获取用户头像信息
	 */
	private void getHeadImageDate() {
		// Posts the stored user id; an empty string is sent when none is stored.
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		getJSONData(getAddressIp() + UriConfig.getPhotoUri, false, params,
				new OnLoadingDataSuccess() {

					@Override
					public void onSuccess(String content) {
						// A null response is ignored with no message; a missing resultCode or
						// photoUrl key makes getString throw, which is caught and only logged.
						if (content != null) {
							try {
								JSONObject mObj = new JSONObject(content);
								String resultCode = mObj
										.getString("resultCode");
								if ("0".equals(resultCode)) {
									String photoUrl = mObj
											.getString("photoUrl");
									// Only a non-empty URL different from the one read in onResume
									// is saved and shown. The local headUri re-read after saving
									// shadows the field, so the field itself changes only on the
									// next onResume.
									if (photoUrl != null
											&& !"".equals(photoUrl)
											&& !headUri.equals(photoUrl)) {
										appvar.saveValue(
												Constants.KEY_USER_HEAD,
												photoUrl);
										String headUri = appvar.GetValue(
												Constants.KEY_USER_HEAD, "");
										mAsynImageLoaderUtils.showLoadImage(
												headUri, iv_head,
												R.drawable.personal_head_img);

									}
								} else if ("1".equals(resultCode)) {
									// Codes 1 and 704 both ask the user to log in again, with
									// different messages; any other code shows the text
									// respondCodeMsg maps it to.
									againLoginDialog(R.string.dialog_login_timeOut_again_1);
								} else if ("704".equals(resultCode)) {
									againLoginDialog(R.string.dialog_login_timeOut_again_704);
								} else {
									ToastShortMessage(respondCodeMsg(
											resultCode, ""));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Suppresses the lint warning for getFragmentManager, a platform API from API level 11.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_right:
			// 转到设置界面
			setIntentClass(SetAct.class);
			break;
		// Both the head image and the camera icon open the same sheet; because the listener is
		// this activity, the chosen button arrives in onOtherButtonClick.
		case R.id.my_act_roundImage_head:
		case R.id.my_act_iv_camera:
			ActionSheet.createBuilder(this, getFragmentManager())
					.setTitleText("头像")
					.setCancelButtonTitle(Constants.CANCLE_BTN)
					.setOtherButtonTitles(Constants.PHOTO_ARR)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
			break;
		case R.id.my_act_relative_msg:
			// 转到消息界面
			setIntentClass(MessageAct.class);
			break;
		case R.id.my_act_relative_cache:
			// 转到缓存界面
			setIntentClass(CacheCourseListAct.class);
			break;
		case R.id.my_act_relative_notes:
			// 转到笔记界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_NOTE_ACTIVITY, View.VISIBLE, "笔记",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_achievement:
			// 转到成绩界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_ACHIEVEMENT_ACTIVITY, View.VISIBLE, "成绩",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_exercise:
			// 转到练习界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_EXERCISE_ACTIVITY, View.VISIBLE, "练习",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_job:
			// 转到作业界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_JOB_ACTIVITY, View.VISIBLE, "作业",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_exam:
			// 转到考试界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_EXAM_ACTIVITY, View.VISIBLE, "考试",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_question:
			// 转到问题界面
			setIntentClass(DiscussGroupAct.class);
			break;
		case R.id.my_act_relative_wrong:
			// 转到错题集界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_WRONG_EXERCISE_ACTIVITY, View.VISIBLE, "错题集",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_collect:
			// 转到收藏界面
			setIntentClass(MyCourseAct.class, new CourseParams(
					Constants.COURSE_COLLECT_EXERCISE_ACTIVITY, View.VISIBLE, "收藏",
					Constants.COURSE_ARR[0]));
			break;
		case R.id.my_act_relative_courseBank:
			// 转到题库界面
			setIntentClass(LibraryGroupAct.class);
			break;
		}
		// The base handler runs after the switch for every click, including ids not matched above.
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Set for both choices, so the gallery path also ends with the cropped image written to
		// this same file.
		photoFile = new File(photoRoot, imageName);
		// index is the position of the tapped button among the other-button titles; only 0
		// (camera) and 1 (gallery) start anything.
		switch (index) {
		case 0:
			// 相机
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera saves the full image into photoFile, which is why the
			// PHOTO_CODE branch reads the file and not the returned intent.
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(cameraintent, PHOTO_CODE);
			break;
		case 1:
			// 相册
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PICTRUE_CODE);
			} else {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");
				startActivityForResult(i, PICTRUE_CODE);
			}

			break;
		}
	}

	/**
	 * 完整图片处理返回(相机相册)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is not checked here because the camera wrote to photoFile and may return no intent;
		// the file's URI is handed to the crop step.
		if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {

			// 相机拍照
			Uri uri = Uri.fromFile(photoFile);
			setPhotoZoom(uri);
		} else if (requestCode == PICTRUE_CODE && resultCode == RESULT_OK
				&& data != null) {

			// 相册选择图片变为Uri交给裁剪Intent处理
			Uri uri = data.getData();
			if (uri != null) {

				setPhotoZoom(uri);
			}
		} else if (requestCode == CUT_PHOTO_CODE && resultCode == RESULT_OK
				&& data != null) {
			// 保存到本地
			try {
				// 得到Bitmap
				Bitmap bt = data.getParcelableExtra("data");
				// A crop that returns no bitmap fails like a failed save, before the file is touched.
				if (bt == null) {
					ToastLongMessage("头像保存失败");
					return;
				}
				// An existing file, such as the camera capture, is deleted and recreated so the
				// cropped 100x100 bitmap replaces it.
				if (photoFile.exists()) {
					photoFile.delete();
					photoFile.createNewFile();
				}
				// 转换为File
				FileOutputStream os = new FileOutputStream(photoFile);
				// 压缩质量为100---->Bitmap
				bt.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();

				// 读取，写入
				FileInputStream inStream = new FileInputStream(
						photoFile.getPath());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int readed;
				while ((readed = inStream.read(buf)) != -1) {
					out.write(buf, 0, readed);
				}
				out.close();
				inStream.close();
				// 得到Base64图片字符串
				String image64 = ImageHelper.GetImageStr(photoFile.getPath());
				// 上传Base64图片字符串
				RequestParams params = new RequestParams();
				params.put("photo", image64);
				params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
				// The callback keeps the cropped bitmap so it can be shown as soon as the server
				// accepts it, without downloading the new URL.
				submitData(getAddressIp() + UriConfig.modifyPhotoUri,
						"正在上传,请稍后…", true, params,
						getHeadOnLoadingDataSuccess(bt));

			} catch (IOException e) {
				e.printStackTrace();
				ToastLongMessage("头像保存失败");
			}

		}

	}

	/**
	 * 写入文件
	 */
	private void writeFile(String content, String path) {
		try {
			FileWriter writer = new FileWriter(path);
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得上传头像回调
	 * 
	 * @param bt
	 */
	private OnLoadingDataSuccess getHeadOnLoadingDataSuccess(final Bitmap bt) {
		// Builds the upload callback around the cropped bitmap; result codes are handled like in
		// getHeadImageDate, but any code besides 0, 1 and 704 gets a fixed failure toast.
		return new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {

				try {
					JSONObject mObj = new JSONObject(content);
					String resultCode = mObj.getString("resultCode");
					// optString gives an empty string when the key is missing, so a success
					// without a URL still shows the bitmap but keeps the previously stored URL.
					String photoUrl = mObj.optString("photoUrl");
					if ("0".equals(resultCode)) {
						if (photoUrl != null && !"".equals(photoUrl))
							appvar.saveValue(Constants.KEY_USER_HEAD, photoUrl);
						iv_head.setImageBitmap(bt);
						ToastShortMessage("头像修改成功!");
					} else if ("1".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					} else if ("704".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					} else {
						ToastShortMessage("头像修改失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 裁剪图片
	 */
	private void setPhotoZoom(Uri uri) {
		// Opens a crop activity on the given image URI; its result arrives under CUT_PHOTO_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 設置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是寬高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 1:1 crop scaled to 100x100 pixels; return-data true makes the crop return the
		// bitmap in the "data" extra, which onActivityResult reads.
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO_CODE);
	}

}
