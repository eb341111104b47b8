/*
 * Runs the screen for writing a post, with a title field, a content field capped at WZ_LIMIT
 * characters and a live remaining-count label, and a grid of pictures drawn from the shared
 * PublicWay.tempSelectBitmap list. Tapping a grid cell opens AlbumAct, and onResume hands the
 * shared list back to the grid so pictures picked there appear on return. Back clears the shared
 * list before finishing, and the submit tap reads both fields and shows a toast. submitEditData
 * builds request parameters and passes them with the callback from getOnLoadingDataSuccess, which
 * finishes the screen when resultCode is "0".
 */
package com.talmeren.study.ui.personal.exercise;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.notes.BaseEditNoteAct;
import com.talmeren.study.ui.personal.picture.AlbumAct;
import com.talmeren.study.utils.picture.PublicWay;
import com.talmeren.study.view.EditTextWithDel;
import com.talmeren.study.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 编写帖子
 * 
 */
public class EditCardsAct extends BaseEditNoteAct implements
		AdapterView.OnItemClickListener {

	private EditTextWithDel etDel_title;// 帖子标题

	private EditText et_content;// 帖子内容

	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initWidget looks up its views, which is why
		// initWidget is called last.
		setContentLayout(R.layout.edit_cards_act);
		visibleContentView();
		setMainBackground(R.color.light_gray);

		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);

		TextView tv_submit = getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		// The right title text is the submit control and is dispatched to btnOnClick under the id
		// base_title_tv_right_submit.
		tv_submit.setOnClickListener(this);

		setBaseTitle("编写帖子");
		initWidget();
	}

	private void initWidget() {
		etDel_title = (EditTextWithDel) findViewById(R.id.edit_cards_act_editDel_title);

		TextView tv_limit = (TextView) findViewById(R.id.edit_cards_act_tv_limit);
		et_content = (EditText) findViewById(R.id.edit_cards_act_et_content);
		MyGridView mMyGridView = (MyGridView) findViewById(R.id.edit_cards_act_MyGridView);
		// The label starts at the full WZ_LIMIT, and the watcher from getEditTextWatcher is given
		// the same label to update as the content changes.
		tv_limit.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"
				+ WZ_LIMIT + "</font>个字符"));
		et_content.addTextChangedListener(getEditTextWatcher(tv_limit));
		// 限制输入字数
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				WZ_LIMIT) });
		mMyGridView.setOnItemClickListener(this);
		// The adapter shows the static PublicWay.tempSelectBitmap list, which is the same list the
		// album screen fills.
		adapter = new GridAdapter(this, PublicWay.tempSelectBitmap,
				PublicWay.num);
		mMyGridView.setAdapter(adapter);
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position equal to the list size is the cell after the last picture, so with 3
				// pictures positions 0 to 2 switch the adapter into delete state and position 3
				// does not.
				if (position != PublicWay.tempSelectBitmap.size()) {
					adapter.setDeleteState();
				}
				// Returning true consumes the long press, so the same touch does not also open the
				// album through onItemClick.
				return true;
			}
		});

	}

	/**
	 * 为了数据刷新图片
	 */
	@Override
	protected void onResume() {
		if (adapter != null)
			adapter.notifyDataSetChangedData(PublicWay.tempSelectBitmap);
		super.onResume();
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// The shared picture list is emptied so the next screen built on it does not start
			// with these pictures.
			PublicWay.tempSelectBitmap.clear();
			finish();
			break;

		case R.id.base_title_tv_right_submit:
			String title = etDel_title.getText().toString();
			String content = et_content.getText().toString();
			ToastShortMessage("开发中");
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	/**
	 * 提交编辑内容
	 */
	private void submitEditData(String title, String content) {
		RequestParams params = new RequestParams();
		params.put("courseId", content);
		params.put("lessonId", content);
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("discussId", "");
		params.put("title", title);
		params.put("content", content);
		submitData("", "", true, params, getOnLoadingDataSuccess());
	}

	private BaseActivity.OnLoadingDataSuccess getOnLoadingDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject mJSONObject = new JSONObject(content);
					String resultCode = mJSONObject.getString("resultCode");
					// Only "0" finishes the screen; other codes show a failure toast, and
					// unparsable replies are only printed, leaving the screen open.
					if ("0".equals(resultCode)) {
						ToastShortMessage("提交成功");
						finish();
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
		// Every cell opens the album, whatever position was tapped.
		setIntentClass(AlbumAct.class);

	}

}
