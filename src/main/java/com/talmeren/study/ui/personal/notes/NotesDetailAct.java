/*
 * Shows one note handed over in the launch intent and lets the user edit it or delete it. Deleting
 * asks for confirmation, then posts the note's ids to the server. A successful reply broadcasts
 * NOTE_DELETE_ACTION with the note and closes the screen. An EditReceiver registered in onCreate
 * and unregistered in onDestroy closes this screen when NOTE_EDIT_ACTION is broadcast. The "note"
 * extra must be read before intiWidget, because the title, content and both buttons dereference
 * it.
 */
package com.talmeren.study.ui.personal.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.home.NotesMain;
import com.talmeren.study.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情界面
 */
public class NotesDetailAct extends BaseActivity {

	/**
	 * Taken from the launch intent; passed on to the editor and sent with the delete request.
	 */
	private String courseId;
	/**
	 * Deserialized from the "note" extra; its name, content, id and lesson id feed the view, the
	 * editor and the delete request.
	 */
	private NotesMain mNotesMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.notes_detail_act);
		setBaseTitle("笔记详情");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		
		// Extras are read before intiWidget runs, because intiWidget reads mNotesMain directly.
		Intent mIntent = getIntent();
		courseId = mIntent.getStringExtra("courseId");
		mNotesMain = (NotesMain) mIntent.getSerializableExtra("note");
		
		intiWidget();
		
		// On an edit broadcast this screen closes rather than refreshing its text.
		mEditReceiver = new EditReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.NOTE_EDIT_ACTION);
		registerReceiver(mEditReceiver, filter);
	}
	
	private void intiWidget(){
		TextView tv_title = (TextView) findViewById(R.id.notes_detail_act_tv_title);
		TextView tv_content = (TextView) findViewById(R.id.notes_detail_act_tv_content);
		Button btn_edit = (Button) findViewById(R.id.notes_detail_act_btn_edit);
		Button btn_delete = (Button) findViewById(R.id.notes_detail_act_btn_delete);
		
		tv_title.setText(mNotesMain.getName());
		// The content holds HTML markup, so it is rendered through Html.fromHtml instead of being
		// shown as raw tags.
		tv_content.setText(Html.fromHtml(mNotesMain.getContent()));
		btn_edit.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	/** 
	 * 按钮点击事件
	 */
	protected void btnOnClick(View v, boolean leftBtn) {
		switch(v.getId()){
		  case R.id.notes_detail_act_btn_edit:
			{
				Intent intent = new Intent(this, EditNotesAct.class);
				intent.putExtra("courseId",courseId);
				intent.putExtra("lessonId", mNotesMain.getLessonId());
				intent.putExtra("note", mNotesMain);
				intent.putExtra("title", "编辑笔记");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		  case R.id.notes_detail_act_btn_delete:
			{
				// No request is sent until the user confirms in this dialog.
				DialogConfirm dialog = new DialogConfirm(this, "您确定要删除这条笔记吗？", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RequestParams params = new RequestParams();
						params.put("courseId", courseId);
						params.put("lessonId", mNotesMain.getLessonId());
						params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
						params.put("noteId", mNotesMain.getId());
						String url = getAddressIp() + UriConfig.notesDeleUri;
						// The server's reply is handled by the callback built in
						// getOnLoadingDataSuccess.
						submitData(url, "", true, params, getOnLoadingDataSuccess());
					}
				});
				dialog.show();
				break;
			}
		}
		// Every click also reaches the base class, with leftBtn passed as true whatever was
		// received.
		super.btnOnClick(v, true);
	}
	
	/**
	 * resultCode "0" means deleted, "1" and "704" each open a re-login dialog with its own
	 * message, and any other code shows a failure toast. A reply that is not valid JSON is only
	 * logged.
	 */
	private OnLoadingDataSuccess getOnLoadingDataSuccess(){
		return new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String resultCode = obj.getString("resultCode");
					if("0".equals(resultCode)){
						ToastShortMessage("删除成功");
						if(mNotesMain != null){
							// The deleted note is broadcast before finishing, for any receiver
							// registered for NOTE_DELETE_ACTION.
							Intent intent = new Intent(Constants.NOTE_DELETE_ACTION);
							intent.putExtra("note", mNotesMain);
							sendBroadcast(intent);
						}
						finish();
					}else if("1".equals(resultCode)){
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					}else if("704".equals(resultCode)){
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					}else{
						ToastShortMessage("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// After the base refresh handling, this screen just closes.
		finish();
	}
	
	private EditReceiver mEditReceiver;
	private class EditReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents are ignored, and the action is compared without regard to case.
			if(intent != null && Constants.NOTE_EDIT_ACTION.equalsIgnoreCase(intent.getAction())){
				defaultFinish();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mEditReceiver != null)
			unregisterReceiver(mEditReceiver);
	}
}
