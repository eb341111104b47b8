/*
 * Shows the user's collected question-and-answer discussions page by page in a CustomListView with
 * pull-to-refresh and load-more. getData requests one page, and the callback from
 * getJSONDataSuccess remembers which page it asked for, dropping the reply if currentPage has
 * moved since. A page-1 reply replaces listData and later pages append to it, while a page shorter
 * than a full page switches load-more off. Pull-to-refresh, a new intent, a network refresh and
 * the collect broadcast each reset currentPage to 1 and reload. Opening an item starts the detail
 * screen for a result, and the returned reply count is copied onto that item.
 */
package com.talmeren.study.ui.personal.exercise.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.QuesDiscussMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.home.EditAnsQuesAct;
import com.talmeren.study.ui.personal.exercise.AnswerQuesDetailAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;
import com.talmeren.study.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的答疑讨论列表
 * 
 */
public class AnswerCollectTabAct extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * One-based page counter shared by every load path; callbacks compare it with the page they
	 * requested to discard stale replies.
	 */
	private int currentPage = 1;

	private CustomListView mCustomListView;

	/**
	 * Holds all rows loaded so far; its size decides whether another page may exist.
	 */
	private ArrayList<QuesDiscussMain> listData;

	private TextView tv_empty;

	private Button btn_refresh;

	private QuesAdapter mQuesAdapter;

	private CollectReceiver mCollectReceiver;

	/**
	 * The item last opened, kept so onActivityResult can update that same object.
	 */
	private QuesDiscussMain mQuesDis;

	private int DETAIL_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		hideTitleView();
		initWidget();

		// Registered for the whole life of the screen and unregistered in onDestroy; a matching
		// broadcast reloads page 1.
		mCollectReceiver = new CollectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_ANSWER_COLLECT_ACTION);
		registerReceiver(mCollectReceiver, filter);

		// onCreate, onNewIntent and networkRefreshData pass true as the first argument, while
		// pull, load-more and the broadcast pass false.
		getData(true, currentPage);
	}

	private void initWidget() {
		listData = new ArrayList<QuesDiscussMain>();
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_refresh = (Button) findViewById(R.id.view_empty_btn_refresh);
		// The empty view's button is relabelled and reused to open the post editor through
		// btnOnClick.
		btn_refresh.setText("我来发帖");
		btn_refresh.setOnClickListener(this);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				getData(false, currentPage);
			}
		});
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				int total = listData.size();
				// With a page size of 10 on page 2, 20 rows means page 2 was full, so page 3 is
				// requested; 17 rows means it was short, so load-more is turned off.
				if (total >= currentPage * Constants.pageSize) {
					currentPage++;
					getData(false, currentPage);
				} else {
					mCustomListView.setCanLoadMore(false);

				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the new one before page 1 is
		// reloaded.
		setIntent(intent);
		currentPage = 1;
		getData(true, currentPage);
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		currentPage = 1;
		getData(true, currentPage);
	}

	private void getData(boolean visible, int pageNum) {
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", pageNum + "");
		params.put("pageSize", Constants.pageSize + "");
		getJSONData(getAddressIp() + UriConfig.ansCollectListUri, visible,
				params, getJSONDataSuccess(pageNum));
	}

	/**
	 * pageNum is fixed when the request is made; if a pull-to-refresh sets currentPage to 1 while
	 * page 3 is loading, the page-3 reply is ignored.
	 */
	private OnLoadingDataSuccess getJSONDataSuccess(final int pageNum) {
		return new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				// 请求发出后页码被刷新或广播重置：这一页的答复已过时
				if (pageNum != currentPage) {
					return;
				}

				CommonJson4List<?> result = CommonJson4List.fromJson(content,
						QuesDiscussMain.class);
				String resultCode = result.getResultCode();
				if ("0".equals(resultCode)) {
					// Page 1 clears old rows so a refresh replaces the list, and it adds the more
					// view back because an earlier short page may have removed it.
					if (currentPage == 1) {
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();

					List<QuesDiscussMain> list = (List<QuesDiscussMain>) result
							.getList();
					// An empty first page shows the empty view; an empty later page adds nothing.
					if (list == null || list.isEmpty()) {
						if (currentPage == 1) {
							visibleEmptyView();
							btn_refresh.setVisibility(View.VISIBLE);
							Drawable drawable = getResources().getDrawable(
									R.drawable.ans_discuss_tv_empty_image);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							tv_empty.setCompoundDrawables(null, drawable, null,
									null);
							tv_empty.setText("亲,暂无收藏,赶快去收藏吧！");
						}
					} else {
						for (QuesDiscussMain item : list) {
							// Every row from this list is given the collect flag "1" before it is
							// shown.
							item.setIsCollect("1");
						}
						listData.addAll(list);
						// The adapter is created on the first non-empty page; later replies only
						// notify it with listData.
						if (mQuesAdapter == null) {
							mQuesAdapter = new QuesAdapter(
									AnswerCollectTabAct.this, listData,
									R.layout.ques_discuss_list_item);
							mCustomListView.setAdapter(mQuesAdapter);
						} else {
							mQuesAdapter.notifyDataSetChangedData(listData);
						}
					}
				} else if ("1".equals(resultCode)) {
					// Codes 1 and 704 open the login dialog with different messages, 703 shows the
					// same empty view as an empty first page, and other codes show a toast from
					// respondCodeMsg.
					againLoginDialog(R.string.dialog_login_timeOut_again_1);

				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					visibleEmptyView();
					btn_refresh.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(
							R.drawable.ans_discuss_tv_empty_image);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_empty.setCompoundDrawables(null, drawable, null, null);
					tv_empty.setText("亲,暂无收藏,赶快去收藏吧！");
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}

				// 第一页的答复不论结果码都结束下拉刷新
				if (currentPage == 1) {
					mCustomListView.onRefreshComplete();
				}
				// This check runs after every result code: with a page size of 10, 25 rows on page
				// 3 are fewer than 30, so paging ends and the more view is removed.
				int total = listData.size();
				if (total < currentPage * Constants.pageSize) {
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list position is one ahead of the listData index, so position 1 opens the first row.
		mQuesDis = listData.get(position - 1);

		startActivityForResult(AnswerQuesDetailAct.class, mQuesDis, DETAIL_CODE);

	}

	/**
	 * 请求回复返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without an intent, such as a plain back press, changes nothing.
		if (data == null) {
			return;
		}

		if (DETAIL_CODE == requestCode) { // 请求回复返回
			// Only the reply count is copied back onto the remembered item.
			if (RESULT_OK == resultCode) { // 提交
				QuesDiscussMain mQuesDiscussMain = (QuesDiscussMain) data
						.getSerializableExtra("ques");
				if (mQuesDis != null && mQuesDiscussMain != null) {
					mQuesDis.setReplyNum(mQuesDiscussMain.getReplyNum());
					// The adapter exists here because rows can only be clicked after the first
					// non-empty page has created it.
					mQuesAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.view_empty_btn_refresh:
			// The editor is opened with the second entry of Constants.EDIT_ANS_ARR.
			setIntentClass(EditAnsQuesAct.class, Constants.EDIT_ANS_ARR[1]);
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	/**
	 * 答疑讨论列表数据适配器
	 */
	protected class QuesAdapter extends CommonAdapter<QuesDiscussMain> {

		/**
		 * Loads head images, using the default head drawable as its placeholder.
		 */
		private AsynImageLoaderUtils mAsynImageLoader;

		public QuesAdapter(Context context, List<QuesDiscussMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			mAsynImageLoader = new AsynImageLoaderUtils(context,
					R.drawable.personal_head_img);
		}

		@Override
		public void convert(ViewHolder helper, QuesDiscussMain item,
				int position, ViewGroup parent) {
			TextView tv_name = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_title);
			TextView tv_praise = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_praise);
			TextView tv_discuss = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_discuss);
			TextView tv_courseName = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_courseName);
			TextView tv_time = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_time);
			RoundedImageView iv_round = (RoundedImageView) helper
					.getView(R.id.ques_discuss_list_item_iv_round);

			TextView tv_nc = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_nc);
			TextView tv_content = (TextView) helper
					.getView(R.id.ques_discuss_list_item_tv_content);

			tv_name.setText(item.getName());
			tv_praise.setText(item.getZanNum() + "");
			tv_discuss.setText(item.getReplyNum() + "");
			tv_courseName.setText("来源：" + item.getCourseName() + "\t"
					+ item.getLessonName());
			// Only the date part of the item time is shown.
			String timeStr = DateUtils.formatToTimeStr(item.getTime(),
					"yyyy-MM-dd");
			tv_time.setText(timeStr);
			if (item.getContent() != null) {
				// Content is rendered as HTML markup and set only when it is non-null.
				tv_content.setText(Html.fromHtml(item.getContent()));
			}

			tv_nc.setText(item.getAskName());
			String headUri = item.getPhoto();
			// A head image is requested only for a non-empty photo URI. Otherwise the default head
			// replaces what a reused row showed, and any load still coming for it.
			if (headUri != null && !"".equals(headUri)) {
				mAsynImageLoader.showLoadImage(headUri, iv_round,
						R.drawable.personal_head_img);
			} else {
				mAsynImageLoader.showLoadImage(null, iv_round,
						R.drawable.personal_head_img);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCollectReceiver != null) {
			unregisterReceiver(mCollectReceiver);
		}
	}

	private class CollectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is matched ignoring case, and a match reloads page 1 without passing true
			// to getData.
			if (Constants.UPDATE_ANSWER_COLLECT_ACTION
					.equalsIgnoreCase(intent.getAction())) {
				currentPage = 1;
				getData(false, currentPage);
			}
		}
	}

}
