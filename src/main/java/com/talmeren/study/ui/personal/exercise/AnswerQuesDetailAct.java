/*
 * Shows one discussion question passed in through the launching intent, with its author, time,
 * like and reply counts, title and HTML content, above a paged list of replies loaded from the
 * server. onCreate fills the header from mQuesDis in initWidget, then asks getData for page 1. The
 * scroll view's touch listener asks for later pages when the user drags to the bottom. The shared
 * success callback merges each page into listData and the adapter and refreshes the counts.
 * Posting a reply and toggling the collect state are separate server calls. Leaving through the
 * title back button or the back key returns the updated question as the activity result.
 */
package com.talmeren.study.ui.personal.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.QuesDiscussMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.CommonUtils;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.AbScrollView;
import com.talmeren.study.view.MyListView;
import com.talmeren.study.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑详细界面
 */
public class AnswerQuesDetailAct extends BaseActivity {

	/** 答疑讨论 */
	private QuesDiscussMain mQuesDis;
	/** 第几页 */
	private int currentPage = 1;
	/** 解决touch问题 */
	private int index = 0;
	/** listData */
	private ArrayList<QuesDiscussMain> listData;
	/** 下一页加载提示 */
	private LinearLayout linear_loading_more;
	/** 评论 */
	private MyListView mMyListView;
	/** 评论Adapter */
	private CommentAdapter mCommentAdapter;
	/** 评论个数 */
	private TextView tv_disCount;
	/** tv——empty */
	private TextView tv_empty;
	/** 评论编辑 */
	private EditText et;
	/** 收藏 */
	private TextView tv_collect;
	/** 防止收藏连续点击 */
	boolean isCollect = true;
	/** 讨论总数Text  */
	private TextView tv_discuss;
	/** 图片加载 */
	private AsynImageLoaderUtils mAsynImageLoader;

	// 初始化绑定控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentLayout(R.layout.answer_ques_detail_act);
		// 设置标题
		setBaseTitle("答疑详细");
		// 标题栏，左边按钮
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		// 获取传递过来的数据
		mQuesDis = (QuesDiscussMain) getIntentValue();
		// 主布局颜色
		setMainBackground(R.color.white);
		// initWidget must run before getData, because the success callback writes to listData and
		// to the views bound here.
		initWidget();
		// The first load passes true so the loading indicator is shown.
		getData(true,currentPage);
	}

	private void initWidget() {
		// The touch listener, the success callback and the back handling all read this list, so it
		// is created before any request is sent.
		listData = new ArrayList<QuesDiscussMain>();
		AbScrollView mAbScrollView = (AbScrollView) findViewById(R.id.answer_ques_detail_act_AbScrollView);
		RoundedImageView iv_round = (RoundedImageView) findViewById(R.id.answer_ques_detail_act_iv_round);
		TextView tv_name = (TextView) findViewById(R.id.answer_ques_detail_act_tv_name);
		TextView tv_time = (TextView) findViewById(R.id.answer_ques_detail_act_tv_time);
		TextView tv_praise = (TextView) findViewById(R.id.answer_ques_detail_act_tv_praise);
		tv_discuss = (TextView) findViewById(R.id.answer_ques_detail_act_tv_discuss);
		tv_collect = (TextView) findViewById(R.id.answer_ques_detail_act_tv_collect);
		TextView tv_title = (TextView) findViewById(R.id.answer_ques_detail_act_tv_title);
		TextView tv_content = (TextView) findViewById(R.id.answer_ques_detail_act_tv_content);
		tv_disCount = (TextView) findViewById(R.id.trends_detail_act_tv_disCount);
		tv_empty = (TextView) findViewById(R.id.answer_ques_detail_act_tv_empty);
		mMyListView = (MyListView) findViewById(R.id.answer_ques_detail_act_MyListView);
		linear_loading_more = (LinearLayout) findViewById(R.id.answer_ques_detail_act_linear_loading_more);
		et = (EditText) findViewById(R.id.answer_ques_detail_act_et);
		Button btn_send = (Button) findViewById(R.id.answer_ques_detail_act_btn_send);
		// 响应按钮的单击事件
		tv_collect.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// 设置mAbScrollView的Touch监听
		mAbScrollView.setOnTouchListener(getOnTouchListener());
		// 图片加载
		mAsynImageLoader = new AsynImageLoaderUtils(AnswerQuesDetailAct.this,
				R.drawable.personal_head_img);
		// mQuesDis is dereferenced without a null check, so the launching intent must carry a
		// question.
		tv_name.setText(mQuesDis.getAskName());
		String headUri = mQuesDis.getPhoto();
		// With a null or empty photo URI no load is started, and iv_round keeps the image it got
		// from the layout.
		if (headUri != null && !"".equals(headUri)) {
			mAsynImageLoader.showLoadImage(headUri, iv_round,
					R.drawable.personal_head_img);
		}
		// The header shows date and minutes, while reply rows use the date only.
		String timeStr = DateUtils.formatToTimeStr(mQuesDis.getTime(), "yyyy-MM-dd HH:mm");
		tv_time.setText(timeStr);
		tv_praise.setText(mQuesDis.getZanNum() + "");
		tv_discuss.setText(mQuesDis.getReplyNum() + "");
		tv_title.setText(mQuesDis.getName());
		if (mQuesDis.getContent() != null) {
			tv_content.setText(Html.fromHtml(mQuesDis.getContent()));
		}
		// Only "1" switches the view to the collected state. Any other value leaves the layout's
		// default label, which btnOnClick compares against to choose between collect and cancel.
		String isCollect = mQuesDis.getIsCollect();
		if ("1".equals(isCollect)) {// 收藏
			Drawable mDrawableLeft = getResources().getDrawable(
					R.drawable.answer_ques_dis_collect_press_image);
			// 这一步必须要做,否则不会显示.
			mDrawableLeft.setBounds(0, 0, mDrawableLeft.getMinimumWidth(),
					mDrawableLeft.getMinimumHeight());
			// The drawable goes in the second slot, so it is drawn above the text, not to its
			// left.
			tv_collect.setCompoundDrawables(null, mDrawableLeft, null,
					null);
			tv_collect
					.setText(R.string.answer_question_detail_tv_already_collect);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent restarts paging from the first page of the question it carries.
		mQuesDis = (QuesDiscussMain) getIntentValue();
		// Resetting to page 1 makes the success callback clear listData instead of appending to
		// it.
		currentPage = 1;
		getData(true,currentPage);
	}

	/** 滚动 */
	private View.OnTouchListener getOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Counting move events keeps a plain tap with no drag from starting a page
					// load on release.
					index++;
					break;
				default:
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
					index = 0;
					View view = ((ScrollView) v).getChildAt(0);
					// The bottom is reached when the child's height is no larger than the scroll
					// offset plus the viewport height. For example, a child of 2000 px, a viewport
					// of 800 px and a scrollY of 1200 px gives 2000 <= 2000, so the check passes.
					if (view.getMeasuredHeight() <= v.getScrollY()
							+ v.getHeight()) {
						// 判断是否有更多数据
						int total = listData.size();
						// Another page is assumed only while every page so far came back full.
						// With a page size of 10 on page 2, 20 items request page 3, while 15
						// items hide the footer. If page 3 comes back empty, 20 < 30 stops any
						// further loads.
						if (total >= (currentPage * Constants.pageSize)) {
							// 加载更多
							linear_loading_more.setVisibility(View.VISIBLE);
							// 下一页
							currentPage++;
							// 加载数据
							getData(false,currentPage);
						} else {
							linear_loading_more.setVisibility(View.GONE);
						}
					}
				}
				// Returning false lets the ScrollView still handle the event and scroll normally.
				return false;
			}
		};
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// After a network refresh the list is reloaded from the first page, which replaces the
		// current items.
		currentPage = 1;
		getData(true,currentPage);
	}

	/**
	 * 获取数据
	 * 
	 * @param visible
	 *            :是否显示loading
	 */
	private void getData(boolean visible, int pageNum) {
		RequestParams params = new RequestParams();
		params.put("askId", mQuesDis.getId());
		// The user id comes from app storage and defaults to an empty string when none is stored.
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", pageNum+"");
		params.put("pageSize", "" + Constants.pageSize);
		getJSONData(getAddressIp() + UriConfig.quesDisDetailUri, visible,
				params, getJSONDataSuccess());
	}

	/** 获取数据成功后 */
	private OnLoadingDataSuccess getJSONDataSuccess() {
		return new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				// The response is parsed into a result code plus a list typed as QuesDiscussMain.
				CommonJson4List<?> re = CommonJson4List.fromJson(content,
						QuesDiscussMain.class);
				String resultCode = re.getResultCode();
				if ("0".equals(resultCode)) {
					tv_empty.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					List<QuesDiscussMain> list = (List<QuesDiscussMain>) re
							.getList();
					// An empty later page leaves the replies already shown in place. Only an empty
					// first page switches to the empty-text view.
					if (list == null || list.isEmpty()) {
						// 第一页就没数据
						if (currentPage == 1) {
							tv_empty.setVisibility(View.VISIBLE);
							mMyListView.setVisibility(View.GONE);
							linear_loading_more.setVisibility(View.GONE);
						}
					} else {
						if (currentPage == 1) {
							// Clearing only on page 1 makes refreshes replace the list and later
							// pages append to it.
							listData.clear();
						}
						listData.addAll(list);
						// The adapter is created on the first non-empty result and reused after
						// that.
						if (mCommentAdapter == null) {
							mCommentAdapter = new CommentAdapter(
									AnswerQuesDetailAct.this, listData,
									R.layout.answer_ques_detail_list_item);
							mMyListView.setAdapter(mCommentAdapter);
						} else {
							mCommentAdapter.notifyDataSetChangedData(listData);
						}
					}
				} else if ("1".equals(resultCode)) {
					// Result codes 1 and 704 both open the re-login dialog, each with its own
					// message.
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					// Code 703 is shown the same way as an empty first page.
					tv_empty.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
					linear_loading_more.setVisibility(View.GONE);
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				// The counts reflect the replies loaded so far, not a server total. These lines
				// run after every branch, including error codes.
				tv_disCount.setText("(共有" + listData.size() + "条评论)");
				tv_discuss.setText(listData.size()+"");
				// Storing the count on the question lets the back handling return it to the
				// caller.
				mQuesDis.setReplyNum(listData.size());
			}
		};
	}

	/** 处理按钮点击事件 */
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// 数据传递回去
			if (mQuesDis != null && listData != null) {
				mQuesDis.setReplyNum(listData.size());
				Intent intent = new Intent();
				intent.putExtra("ques", mQuesDis);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.answer_ques_detail_act_btn_send:
			String content = et.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces is still sent.
			if ("".equals(content)) {
				ToastShortMessage(R.string.course_detail_edit_note_content_not_empty);
				return;
			}
			// 提交参数
			RequestParams params = new RequestParams();
			params.put("courseId", mQuesDis.getCourseId());
			params.put("lessonId", mQuesDis.getLessonId());
			params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
			params.put("discussId", mQuesDis.getId());
			params.put("title", "");
			params.put("content", content);
			// The reply is tied to the question through discussId, together with the question's
			// course and lesson ids.
			submitData(getAddressIp() + UriConfig.quesDisReply, "", true,
					params, new OnLoadingDataSuccess() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject jObject = new JSONObject(content);
								String resultCode = jObject
										.getString("resultCode");
								if ("0".equals(resultCode)) {
									et.setText("");
									ToastShortMessage("评论成功");
									// After a successful reply the list reloads from page 1
									// without the loading indicator, so the new reply appears in a
									// freshly cleared list.
									currentPage = 1;
									getData(false,currentPage);
								} else if ("1".equals(resultCode)) {
									againLoginDialog(R.string.dialog_login_timeOut_again_1);
								} else if ("704".equals(resultCode)) {
									againLoginDialog(R.string.dialog_login_timeOut_again_704);
								} else {
									ToastShortMessage("评论失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.answer_ques_detail_act_tv_collect:
			String collect = tv_collect.getText().toString();
			// When CommonUtils.isFastDoubleClick(3000) returns true, the click is ignored. The
			// warning toast shows only once, until an accepted click sets isCollect back to true.
			if (!CommonUtils.isFastDoubleClick(3000)) {
				isCollect = true;
				// The current label text decides the request, so the label must stay in sync with
				// the collect state set on success.
				if (collect
						.equals(getString(R.string.answer_question_detail_tv_collect))) {
					submitCollect(getAddressIp() + UriConfig.collectUri, "1",
							"正在收藏,请稍后…", "收藏");
				} else {
					submitCollect(getAddressIp() + UriConfig.cancelCollectUri,
							"2", "取消收藏,请稍后…", "取消收藏");
				}
			} else {
				if (isCollect) {
					isCollect = false;
					ToastShortMessage("亲，请不要连续点击！");
				}
			}
			break;
		default:
			break;
		}
		// super.btnOnClick runs after the switch for every id, except when an empty reply returns
		// early above.
		super.btnOnClick(v, leftBtn);
	}

	/** 提交收藏数据 */
	private void submitCollect(String uri, final String type, String msg,
			final String action) {
		// The question's title is sent with the collect or cancel request. type selects which
		// outcome the success branch applies.
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("discussId", mQuesDis.getId());
		params.put("title", mQuesDis.getName());
		params.put("content", "");
		submitData(uri, msg, true, params, new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jObject = new JSONObject(content);
					String resultCode = jObject.getString("resultCode");
					if ("0".equals(resultCode)) {
						// Type "1" marks the question collected and type "2" marks it not
						// collected. These are the same values initWidget reads from getIsCollect.
						if ("1".equals(type)) {// 收藏成功
							mQuesDis.setIsCollect("1");
							Drawable mDrawableLeft = getResources().getDrawable(
									R.drawable.answer_ques_dis_collect_press_image);
							// 这一步必须要做,否则不会显示.
							mDrawableLeft.setBounds(0, 0,
									mDrawableLeft.getMinimumWidth(),
									mDrawableLeft.getMinimumHeight());
							tv_collect.setCompoundDrawables(null, mDrawableLeft,
									null, null);
							tv_collect
									.setText(R.string.answer_question_detail_tv_already_collect);
						} else {
							mQuesDis.setIsCollect("2");
							Drawable mDrawableLeft = getResources().getDrawable(
									R.drawable.answer_ques_dis_collect_nomal_image);
							// 这一步必须要做,否则不会显示.
							mDrawableLeft.setBounds(0, 0,
									mDrawableLeft.getMinimumWidth(),
									mDrawableLeft.getMinimumHeight());
							tv_collect.setCompoundDrawables(null, mDrawableLeft,
									null, null);
							tv_collect
									.setText(R.string.answer_question_detail_tv_collect);
						}
						// 更新“我的答疑”收藏列表
						sendBroadcast(new Intent(
								Constants.UPDATE_ANSWER_COLLECT_ACTION));
						// 更新“答疑列表”
						sendBroadcast(new Intent(
								Constants.UPDATE_ANSWER_DIS_ACTION));
						ToastShortMessage(action + "成功");
					} else if ("1".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					} else if ("704".equals(resultCode)) {
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					} else {
						ToastShortMessage(action + "失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key goes through the same click path as the title back button, so the
			// result is set and finish is called. super.onKeyDown still runs afterwards.
			onClick(findViewById(R.id.base_title_btn_left));
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 评论adapter
	 */
	private class CommentAdapter extends CommonAdapter<QuesDiscussMain> {

		/**
		 * Each row is bound to its item in the activity's listData by convert.
		 */
		public CommentAdapter(Context context, List<QuesDiscussMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, QuesDiscussMain item,
				int position, ViewGroup parent) {
			RoundedImageView iv_round = (RoundedImageView) helper
					.getView(R.id.answer_ques_detail_list_item_iv_round);
			TextView tv_name = (TextView) helper
					.getView(R.id.answer_ques_detail_list_item_tv_name);
			TextView tv_time = (TextView) helper
					.getView(R.id.answer_ques_detail_list_item_tv_time);
			TextView tv_floor = (TextView) helper
					.getView(R.id.answer_ques_detail_list_item_tv_floor);
			TextView tv_content = (TextView) helper
					.getView(R.id.answer_ques_detail_list_item_tv_content);
			// Unlike the header, the reply avatar is requested without first checking for an empty
			// URI.
			mAsynImageLoader.showLoadImage(item.getPhoto(), iv_round,
					R.drawable.personal_head_img);
			tv_name.setText(item.getAskName());
			String timeStr = DateUtils.formatToTimeStr(item.getTime(), "yyyy-MM-dd");
			tv_time.setText(timeStr);
			// Floor numbers start at 1 from the list position. For example, position 0 shows "1楼"
			// and position 4 shows "5楼".
			tv_floor.setText((position + 1) + "楼");
			tv_content.setText(item.getContent());
		}
	}
}
