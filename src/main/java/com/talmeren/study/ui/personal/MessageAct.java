/*
 * Shows the current user's message list page by page. getData requests a page for the stored user
 * id, and the callback from getJSONDataSuccess appends the results to listData, which
 * MessageAdapter renders. Read state is kept per user and message in DBMsgHelper: a message seen
 * for the first time gets an unread row, and unread items show a new badge. currentPage is shared
 * between loading, the load-more listener and the end-of-list check, so every reload resets it to
 * 1 before calling getData. Marking all messages read broadcasts UPDATE_MSG_COUNT_ACTION.
 */
package com.talmeren.study.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.DBMsgHelper;
import com.talmeren.study.entitys.personal.MssageMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/** 消息中心 */
public class MessageAct extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView tv_empty, tv_readState;
	private CustomListView mCustomListView;

	private DBMsgHelper mDBMsgHelper;
	
	private MessageAdapter mMessageAdapter;
	/**
	 * The 1-based number of the last requested page. Only the page-1 reply clears listData.
	 */
	private int currentPage = 1;
	private ArrayList<MssageMain> listData = new ArrayList<MssageMain>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.message_act);
		setBaseTitle("消息中心");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		this.initWidget();
		
		this.getData(true, currentPage);
	}
	
	private void initWidget() {
		mDBMsgHelper = new DBMsgHelper(this);
		tv_readState = (TextView) findViewById(R.id.message_act_tv_readState);
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
	
		mCustomListView.setOnItemClickListener(this);
		tv_readState.setOnClickListener(this);
	
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				int total = listData.size();
				// Full pages so far mean more may exist. With pageSize 10, ten items after page 1
				// satisfy 10 >= 10 and page 2 is requested, while seven items fail the test and
				// switch load-more off.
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
		// Replaces the stored intent so later getIntent calls see the new one, then reloads from
		// page 1.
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
	
	/** 获取数据 */
	private void getData(boolean visible, int pageNum) {
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", "" + pageNum);
		params.put("pageSize", "" + Constants.pageSize);

		getJSONData(getAddressIp() + UriConfig.msgNoticeUri, true, params,getJSONDataSuccess());
	}
	/** 获取网络数据成功后 */
	private OnLoadingDataSuccess getJSONDataSuccess() {
		return new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				CommonJson4List<?> re = CommonJson4List.fromJson(content, MssageMain.class);
				String resultCode = re.getResultCode();
				if ("0".equals(resultCode)) {
					if (currentPage == 1) {// 只有当第一页的时候，才清空数据
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();	
					}
					mCustomListView.onLoadMoreComplete();
					
					@SuppressWarnings("unchecked")List<MssageMain> list = (List<MssageMain>) re.getList();
					if (list != null && !list.isEmpty()) {
						String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
						for (int i = 0; i < list.size(); i++) {
							MssageMain msg = list.get(i);
							String msgId = msg.getId();
							// A message with no stored row is new, so it is marked unread both in
							// memory and in the database. Otherwise the stored state is copied
							// onto it, so read marks survive reloads.
							if (!mDBMsgHelper.exist(userId, msgId)) { // 如果没读
								msg.setState(DBMsgHelper.READ_ARR[0]);
								mDBMsgHelper.insert(userId, msgId, DBMsgHelper.READ_ARR[0]);
							} else {
								String state = mDBMsgHelper.queryState(userId,msgId);
								msg.setState(state);
							}
							listData.add(msg);
						}
						// The adapter is created on the first non-empty page; after that it is
						// only refreshed with the same listData.
						if (mMessageAdapter == null) {
							mMessageAdapter = new MessageAdapter(MessageAct.this,listData, R.layout.message_list_item);
							mCustomListView.setAdapter(mMessageAdapter);
						} else {
							mMessageAdapter.notifyDataSetChangedData(listData);
						}
					} else {
						// An empty later page leaves the shown list as it is; only an empty first
						// page swaps in the empty view.
						if(currentPage == 1){
							visibleEmptyView();
							tv_empty.setText(respondCodeMsg(resultCode, ""));
						}
					}
				} else if ("1".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					visibleEmptyView();
					tv_empty.setText("您还没收到任何消息");
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				// Runs for every result code, errors included. Fewer items than currentPage full
				// pages means no more pages, for example 25 items after page 3 with pageSize 10.
				// In that case load-more and its footer are removed.
				int total = listData.size();
				if (total < currentPage*Constants.pageSize) {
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
		// The list position is one ahead of listData, so position 1 maps to the first message.
		MssageMain message = listData.get(position - 1);
		int isLearn = message.getIsLearn();
		// Only messages with isLearn 1 open. The read state is set in memory here and written to
		// the database by MessageDetailAct.
		if (1 == isLearn) {
			message.setState(DBMsgHelper.READ_ARR[1]);
			this.setIntentClass(MessageDetailAct.class, message);
			mMessageAdapter.notifyDataSetChangedData(listData);
		} else {
			ToastShortMessage(R.string.home_btn_not_look);
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
			case R.id.message_act_tv_readState:	// 全部标记已读
				// The load callback has already given every loaded message a database row, so an
				// update is enough here. Nothing happens before the first non-empty page arrives.
				if (listData != null && ! listData.isEmpty()
						&& mMessageAdapter != null) {
					String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
					for (int i = 0; i < listData.size(); i++) {
						MssageMain msg = listData.get(i);
						msg.setState(DBMsgHelper.READ_ARR[1]);
						mDBMsgHelper.updateMsgState(userId, msg.getId(),
								DBMsgHelper.READ_ARR[1]);
					}
					mMessageAdapter.notifyDataSetChangedData(listData);
					sendBroadcast(new Intent(Constants.UPDATE_MSG_COUNT_ACTION));
				}
				break;
			default:
				break;
		}
		super.btnOnClick(v, true);
	}
	

	private class MessageAdapter extends CommonAdapter<MssageMain> {

		public MessageAdapter(Context context, List<MssageMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);

		}

		@Override
		public void convert(ViewHolder helper, MssageMain item, int position, ViewGroup parent) {

			TextView tv_name = helper.getView(R.id.message_list_item_tv_name);
			TextView tv_content = helper.getView(R.id.message_list_item_tv_content);
			ImageView iv_new = helper.getView(R.id.message_list_item_iv_new);
			
			tv_content.setMaxLines(2);
			tv_name.setText(item.getName());
			tv_content.setText(Html.fromHtml(item.getContent()));
			
			String state = item.getState();
			// A state equal to READ_ARR[0], the value given to unseen messages, shows the new
			// badge; any other state hides it.
			if (DBMsgHelper.READ_ARR[0].equals(state)) {
				iv_new.setVisibility(View.VISIBLE);
			} else {
				iv_new.setVisibility(View.GONE);
			}
		}
	}
}
