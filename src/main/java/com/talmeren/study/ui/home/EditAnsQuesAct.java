/*
 * Lets the user write a question about a course lesson and post it to the server. onCreate reads a
 * type from the launch intent. When the type equals EDIT_ANS_ARR[1], the user picks the course
 * source through MyCourseAct, and the choice comes back as an ADD_COURSE_RES_ACTION broadcast that
 * fills the ids and the source label. Otherwise the ids and label come from stored app values. On
 * submit, empty source, title and content are rejected, the user confirms, the fields are posted,
 * and the resultCode of the reply decides what happens next.
 */
package com.talmeren.study.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.base.BaseParentAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.ui.personal.notes.BaseEditNoteAct;
import com.talmeren.study.ui.personal.picture.AlbumAct;
import com.talmeren.study.utils.picture.PublicWay;
import com.talmeren.study.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 编写答疑页面
 * 
 */
public class EditAnsQuesAct extends BaseEditNoteAct implements
		AdapterView.OnItemClickListener {
	private EditText et_content;
	private TextView tv_source;
	private EditTextWithDel etDel_title;// 标题
	/**
	 * Compared with EDIT_ANS_ARR[1] to choose between picking a course source and using the stored
	 * lesson; the cast throws ClassCastException if the intent value is not a String.
	 */
	private String type;
	/**
	 * Filled either from stored values in initWidget or from the ResourceReceiver broadcast, then
	 * sent with the question.
	 */
	private String courseId;
	private String lessonId;
	private ResourceReceiver mResourceReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.edit_ans_ques_act);
		visibleContentView();
		setMainBackground(R.color.light_gray);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_submit = getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(this);
		type = (String) getIntentValue();
		setBaseTitle("编写答疑");
		initWidget();
		// The receiver is registered for the activity's whole lifetime, so a course chosen in
		// MyCourseAct reaches this screen; onDestroy unregisters it.
		mResourceReceiver = new ResourceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ADD_COURSE_RES_ACTION);
		registerReceiver(mResourceReceiver, filter);
	}

	private void initWidget() {
		// Set before the hint is built, so the hint shows 200.
		WZ_LIMIT = 200;
		etDel_title = (EditTextWithDel) findViewById(R.id.edit_ans_ques_act_editDel_title);
		LinearLayout linear_resouse = (LinearLayout) findViewById(R.id.edit_ans_ques_act_linear_resouse);
		TextView tv_limit = (TextView) findViewById(R.id.edit_ans_ques_act_tv_limit);
		et_content = (EditText) findViewById(R.id.edit_ans_ques_act_et_content);
		tv_source = (TextView) findViewById(R.id.edit_ans_ques_act_tv_source);
		tv_limit.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"
				+ WZ_LIMIT
				+ "</font>个字符"));
		// In source-picker mode the row is clickable and the label starts empty, so submit is
		// refused until a broadcast sets a course name.
		if (Constants.EDIT_ANS_ARR[1].equals(type)) {
			linear_resouse.setOnClickListener(this);
			linear_resouse.setVisibility(View.VISIBLE);
			tv_source.setText("");
		} else {
			// Empty defaults mean that when no lesson is stored the label stays empty and
			// submission is blocked.
			String lessonName = appvar.GetValue(Constants.COURSE_LESSON_NAME,
					"");
			tv_source.setText(lessonName);
			courseId = appvar.GetValue(Constants.COURSE_ID, "");
			lessonId = appvar.GetValue(Constants.COURSE_LESSON_ID, "");
		}
	}

	@Override
	protected void networkRefreshData() {

		super.networkRefreshData();
		finish();
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// Discards the picture selection held in the static PublicWay list before leaving.
			PublicWay.tempSelectBitmap.clear();
			finish();
			break;
		case R.id.base_title_tv_right_submit:
			final String sourse = tv_source.getText().toString();
			final String title = etDel_title.getText().toString();
			final String content = et_content.getText().toString();
			// Checked in order source, title, content; only the first empty field's message shows,
			// and the return also skips super.btnOnClick. Example: with title and content both
			// empty, only the title message appears.
			if ("".equals(sourse)) {
				ToastShortMessage("课程来源不能为空");
				return;
			} else if ("".equals(title)) {
				ToastShortMessage(R.string.course_detail_edit_note_title_not_empty);
				return;
			} else if ("".equals(content)) {
				ToastShortMessage(R.string.course_detail_edit_note_content_not_empty);
				return;
			}
			DialogConfirm dialog = new DialogConfirm(this, "您是否要提交该答疑？",
					true);
			// The listener captures the strings read at click time, so edits made while the dialog
			// is open are not posted.
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					submitEditData(title, content);
				}
			});
			dialog.show();

			break;
		// This case has no break and falls into default, which only breaks, so super.btnOnClick
		// still runs.
		case R.id.edit_ans_ques_act_linear_resouse:
			setIntentClass(
					MyCourseAct.class,
					new CourseParams(
							Constants.COURSE_SELECT_COUSE_ACTIVITY,
							View.VISIBLE,
							"选择课程",
							Constants.COURSE_ARR[0]));
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	/**
	 * Only the ids, user id, title and content are sent; the source name is not, and discussId is
	 * always empty here.
	 */
	private void submitEditData( String title, String content) {
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("discussId", "");
		params.put("title", title);
		params.put("content", content);
		submitData(getAddressIp() + UriConfig.quesDisSubUri, "", true, params,
				getOnLoadingDataSuccess());
	}

	private BaseActivity.OnLoadingDataSuccess getOnLoadingDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String resultCode = json.getString("resultCode");
					// On success, source-picker mode broadcasts UPDATE_ANSWER_DIS_ACTION so
					// listeners can refresh, then closes. Lesson mode instead offers a dialog:
					// view the question in DiscussGroupAct, or go back, which only closes this
					// screen.
					if ("0".equals(resultCode)) {
						if (Constants.EDIT_ANS_ARR[1].equals(type)) {
							ToastShortMessage("提交成功");
							sendBroadcast(new Intent(
									Constants.UPDATE_ANSWER_DIS_ACTION));
							finish();
						} else {
							show2ButtonDialog("疑问已发表", "查看疑问", "返回视频",
									new BaseParentAct.OnDialogListener() {

										@Override
										public void onSuccessListener(
												DialogInterface dialog, int id) {
											finish();
											setIntentClass(DiscussGroupAct.class);
										}

										@Override
										public void onFinishListener(
												DialogInterface dialog, int id) {
											finish();
										}
									});

						}
					} else if ("1".equals(resultCode)) {
						// Codes 1 and 704 both ask for a new login, each with its own message; any
						// other code shows a failure toast.
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					} else if ("704".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					} else {
						ToastShortMessage("提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every item, whatever its position, opens AlbumAct.
		setIntentClass(AlbumAct.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mResourceReceiver != null) {
			unregisterReceiver(mResourceReceiver);
		}
	}

	/**
	 * 内部类，接收所选课程来源的广播
	 */
	private class ResourceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case; a missing extra sets the matching field to
			// null.
			if (intent != null
					&& Constants.ADD_COURSE_RES_ACTION.equalsIgnoreCase(intent
							.getAction())) {
				courseId = intent.getStringExtra("courseId");
				lessonId = intent.getStringExtra("lessonId");
				tv_source.setText(intent.getStringExtra("name"));
			}
		}
	}
}
