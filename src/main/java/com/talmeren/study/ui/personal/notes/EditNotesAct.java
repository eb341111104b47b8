/*
 * Screen for writing a new course note or editing an existing one, chosen by whether a "note"
 * extra arrives in the intent. onCreate reads courseId, lessonId, the note and the title, then
 * initWidget fills the fields and wires the length counter and the image grid, whose photo section
 * is hidden. Submit validates title and content, asks for confirmation, and posts them. On a "0"
 * result an edited note is broadcast with NOTE_EDIT_ACTION and the screen closes. The back button
 * clears the shared PublicWay.tempSelectBitmap selection before finishing.
 */
package com.talmeren.study.ui.personal.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.talmeren.study.entitys.home.NotesMain;
import com.talmeren.study.ui.personal.picture.AlbumAct;
import com.talmeren.study.utils.picture.PublicWay;
import com.talmeren.study.view.EditTextWithDel;
import com.talmeren.study.view.MyGridView;
import com.talmeren.study.view.toggleBtn.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNotesAct extends BaseEditNoteAct implements
		AdapterView.OnItemClickListener {
	private String courseId;
	private String lessonId;
	/**
	 * Null when creating a note; when set, its id is sent as noteId and its name and content are
	 * overwritten with the submitted values.
	 */
	private NotesMain mNotesMain;
	private EditTextWithDel etDel_title;
	private EditText et_content;
	private GridAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.edit_note_act);
		visibleContentView();
		setMainBackground(R.color.light_gray);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_submit = getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		// The submit label uses this activity as its click listener, and btnOnClick handles its
		// id.
		tv_submit.setOnClickListener(this);

		Intent mIntent = getIntent();
		courseId = mIntent.getStringExtra("courseId");
		lessonId = mIntent.getStringExtra("lessonId");
		mNotesMain = (NotesMain) mIntent.getSerializableExtra("note");
		String title = mIntent.getStringExtra("title");
		setBaseTitle(title);
		initWidget();
	}

	private void initWidget() {

		etDel_title = (EditTextWithDel) findViewById(R.id.edit_note_act_editDel_title);
		TextView tv_limit = (TextView) findViewById(R.id.edit_note_act_tv_limit);
		et_content = (EditText) findViewById(R.id.edit_note_act_et_content);
		ToggleButton mToggleButton = (ToggleButton) findViewById(R.id.edit_note_act_ToggleButton);
		LinearLayout linear_photo = (LinearLayout) findViewById(R.id.edit_note_act_linear_photo);
		MyGridView mMyGridView = (MyGridView) findViewById(R.id.edit_note_act_MyGridView);

		// 隐藏照片部分
		linear_photo.setVisibility(View.GONE);
		if (mNotesMain != null) {
			etDel_title.setText(mNotesMain.getName());
			// Stored content is HTML, so it is parsed before editing, and the counter starts from
			// the parsed text's length: 300 characters shows 1700 left.
			CharSequence content = Html.fromHtml(mNotesMain.getContent());
			et_content.setText(content);
			
			int lenght=WZ_LIMIT-content.length();
			tv_limit.setText(Html
					.fromHtml("还能输入<font size='3' color =#ff0000>"
							+ lenght + "</font>个字符"));
		}else{
			// A new note starts with the full WZ_LIMIT available.
			tv_limit.setText(Html
					.fromHtml("还能输入<font size='3' color =#ff0000>"
							+ WZ_LIMIT + "</font>个字符"));
		}
		
		et_content.addTextChangedListener(getEditTextWatcher(tv_limit));
		// The length filter stops input beyond WZ_LIMIT, while the watcher only updates the label
		// and warns.
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				WZ_LIMIT) });

		mMyGridView.setOnItemClickListener(this);
		// The adapter gets the shared selection list itself and PublicWay.num as its cell limit,
		// so deletes in the adapter and changes elsewhere act on one list.
		adapter = new GridAdapter(EditNotesAct.this,
				PublicWay.tempSelectBitmap, PublicWay.num);
		mMyGridView.setAdapter(adapter);
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the trailing add-photo cell, whose position equals the list
				// size, does not toggle delete mode. Returning true consumes the press, so no item
				// click follows it.
				if (position != PublicWay.tempSelectBitmap.size()) {
					adapter.setDeleteState();
				}
				return true;
			}
		});

		// The toggle starts on, and its change callback does nothing.
		mToggleButton.setToggleOn();
		mToggleButton
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {

					}
				});
	}

	@Override
	protected void onResume() {
		if (adapter != null) {
			// The grid is rebound to the shared list on each resume, so changes made to that list
			// while this screen was away appear.
			adapter.notifyDataSetChangedData(PublicWay.tempSelectBitmap);
		}
		super.onResume();
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// Leaving by back discards the picked images, so the next edit starts with an empty
			// selection.
			PublicWay.tempSelectBitmap.clear();
			finish();
			break;
		case R.id.base_title_tv_right_submit:
			// 点击保存按钮保存后，跳转到上一页面，由上一页面刷新
			final String title = etDel_title.getText().toString();
			// Notes are shown as HTML, so the text is saved escaped, with its line breaks as <br>.
			final String content = TextUtils.htmlEncode(et_content.getText().toString()).replace("\n", "<br>");
			// 检查是否有数据
			if ("".equals(title)) {
				// Either empty field shows a toast and returns, which also skips super.btnOnClick.
				ToastShortMessage(R.string.course_detail_edit_note_title_not_empty);
				return;
			}
			// The check runs on the encoded text: an empty field encodes to an empty string, while
			// text made only of spaces or line breaks passes.
			if ("".equals(content)) {
				ToastShortMessage(R.string.course_detail_edit_note_content_not_empty);
				return;
			}

			// 发起请求
			DialogConfirm dialog = new DialogConfirm(this, "您是否要提交该笔记内容？",
					true);
			// The request is sent only after the user confirms; the success listener dismisses the
			// dialog, then submits the captured title and content.
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					submitEditData(title,content);
				}
			});
			dialog.show();
			break;
		}
		// Both handled ids still reach the base handler after the switch.
		super.btnOnClick(v, leftBtn);
	}

	/**
	 * Creates and updates go to the same notesEditUri; only the presence of noteId marks the
	 * request as an update.
	 */
	private void submitEditData(String title,String content) {
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		params.put("lessonId", lessonId);
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("title", title);
		params.put("content", content);
		
		if(mNotesMain!=null){
			params.put("noteId", mNotesMain.getId());
			// 数据改变，便于传至上一页面后刷新
			mNotesMain.setName(title);
			// The note object is updated before the request is sent, so the broadcast on success
			// carries the new title and the encoded content.
			mNotesMain.setContent(content);
		}
		
		submitData(getAddressIp() + UriConfig.notesEditUri, "", true, params,
				getOnLoadingDataSuccess());
	}

	private OnLoadingDataSuccess getOnLoadingDataSuccess() {
		return new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String resultCode = json.getString("resultCode");
					// "0" is success. "1" and "704" open the re-login dialog with matching
					// messages. Any other code, or a response that is not valid JSON, shows a
					// failure toast and keeps the screen open.
					if ("0".equals(resultCode)) {
						ToastShortMessage("提交成功");
						
						// Only an edited note is broadcast; a new note just closes the screen.
						if(mNotesMain != null){
							Intent intent = new Intent(Constants.NOTE_EDIT_ACTION);
							intent.putExtra("note", mNotesMain);
							sendBroadcast(intent);
						}
						EditNotesAct.this.finish();
					} else if ("1".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					} else if ("704".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					} else {
						ToastShortMessage("提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastShortMessage("提交失败");
				}
			}
		};
	}

	// 网络失败刷新后，退出该页面
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any grid cell, the add cell included, opens the album picker.
		setIntentClass(AlbumAct.class);
	}

}
