/*
 * Shows the current user's notes for one course as a paged list with load-more. The course comes
 * from the intent value. getData posts courseId, userId, page number and page size. One shared
 * success callback either replaces the list (page 1) or appends to it, then turns load-more off
 * once a page comes back short. A receiver registered in onCreate and removed in onDestroy reloads
 * page 1 when a note is edited and drops a note from the list when one is deleted; tapping a note
 * opens its detail screen.
 */
package com.talmeren.study.ui.personal.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.NotesMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记
 * @Title: NotesAct.java 
 */
public class NotesAct extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 列表 */
	private CustomListView mCustomListView;
	private NotesAdapter mNotesAdapter;
	/**
	 * Backing list for the adapter; page 1 clears it and later pages append, so its size compared
	 * with currentPage * pageSize tells whether more pages may exist.
	 */
	private ArrayList<NotesMain> listData = new ArrayList<NotesMain>();
	private EditReceiver mEditReceiver;
	/**
	 * 1-based page index of the last request; the success callback reads it to decide between
	 * replacing and appending.
	 */
	private int currentPage = 1;
	private CourseMain mCourseMain;
	private TextView tv_empty;
	private Button btn_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("我的笔记");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		// 初始化widget
		initWidget();

		// 注册Receiver
		mEditReceiver = new EditReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.NOTE_EDIT_ACTION);
		filter.addAction(Constants.NOTE_DELETE_ACTION);
		// Registered here and unregistered in onDestroy, so edit and delete broadcasts are heard
		// for as long as this activity exists.
		registerReceiver(mEditReceiver, filter);

		// mCourseMain must be set before getData, which reads its id.
		mCourseMain = (CourseMain) getIntentValue();
		getData(true,currentPage);
	}

	/**
	 * 初始化Widget
	 */
	private void initWidget() {
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_refresh = (Button) findViewById(R.id.view_empty_btn_refresh);
		
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				int total = listData.size();
				// Another page is requested only if every page so far came back full. With a page
				// size of 10, 10 notes after page 1 asks for page 2, while 7 notes turns load-more
				// off.
				if (total >= currentPage * Constants.pageSize) {
					currentPage++;
					getData(false, currentPage);
				} else {
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
	}

	// 由其他页面跳转过来时，回调用该方法
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so getIntentValue reads the new course, and paging
		// restarts from page 1.
		this.setIntent(intent);
		mCourseMain = (CourseMain) getIntentValue();
		currentPage = 1;
		getData(true,currentPage);
	}

	/**
	 * 网络失败刷新数据
	 */
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		currentPage = 1;
		getData(true,currentPage);
	}

	/**
	 * visible is passed through to getJSONData unchanged; page-1 loads pass true, and load-more
	 * passes false.
	 */
	private void getData(boolean visible,int pageNum) {
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", "" + pageNum);
		params.put("pageSize", "" + Constants.pageSize);
		getJSONData(getAddressIp() + UriConfig.notesUri, visible, params,
				getJSONDataSuccess());
	}

	private OnLoadingDataSuccess getJSONDataSuccess() {
		return new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				CommonJson4List<NotesMain> re = CommonJson4List.fromJson(
						content, NotesMain.class);
				String resultCode = re.getResultCode();
				if ("0".equals(resultCode)) { // 成功情况
					// A first page replaces the list, ends any refresh, and re-adds the load-more
					// footer that an earlier short page may have removed.
					if (currentPage == 1) {
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();
					
					List<NotesMain> list = re.getList();
					// An empty first page shows the empty view with its refresh button hidden; an
					// empty later page leaves the list as it is.
					if (list == null || list.isEmpty()) {
						if(currentPage == 1){
							visibleEmptyView();
							btn_refresh.setVisibility(View.GONE);
							tv_empty.setText(R.string.home_text_course_notes_empty_msg);
							btn_refresh.setText(R.string.home_btn_buy_course_notes);
						} 
					} else {
						listData.addAll(list);
						// The adapter is created on the first non-empty result; after that it is
						// only given the updated list.
						if (mNotesAdapter == null) {
							mNotesAdapter = new NotesAdapter(NotesAct.this,
									listData, R.layout.notes_list_item);
							mCustomListView.setAdapter(mNotesAdapter);
						} else {
							mNotesAdapter.notifyDataSetChangedData(listData);
						}
					}
				} else if ("1".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					visibleEmptyView();
					btn_refresh.setVisibility(View.GONE);
					tv_empty.setText(R.string.home_text_course_notes_empty_msg);
					btn_refresh.setText(R.string.home_btn_buy_course_notes);
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}

				// 在listView加载到最底部，让加载更多不可点击
				int total = listData.size();
				// Runs for every result code, so an error or short page also ends load-more: with
				// a page size of 10, page 2 adding 4 notes gives 14 < 20 and removes the footer.
				if (total < currentPage * Constants.pageSize) {
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					// 在listView加载到最底部，加载更多状态不可见
					mCustomListView.removeMoreView();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List view positions are one ahead of listData indices here, so position 1 maps to the
		// first note.
		final NotesMain mNotesMain = listData.get(position - 1);
		Intent intent = new Intent(this, NotesDetailAct.class);
		intent.putExtra("courseId", mCourseMain.getId());
		intent.putExtra("note", mNotesMain);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private class EditReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (Constants.NOTE_EDIT_ACTION.equalsIgnoreCase(intent
						.getAction())) {
					currentPage = 1;
					getData(true,currentPage);
				} else if (Constants.NOTE_DELETE_ACTION.equalsIgnoreCase(intent
						.getAction())) {
					NotesMain mNotesMain = (NotesMain) intent.getSerializableExtra("note");
					// List.remove matches by equals, so the received note must equal the listed
					// one for it to disappear.
					listData.remove(mNotesMain);
					mNotesAdapter.notifyDataSetChangedData(listData);
				}
			}
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// The base handler is always told this is the left button.
		super.btnOnClick(v, true);
	}

	/**
	 * 空数据被点击的处理
	 */
	@Override
	protected void emptyRefreshData() {
		super.emptyRefreshData();

		// Tapping the empty view opens the course list screen on its course tab, titled "我的课程",
		// with the first COURSE_ARR entry.
		CourseParams mCourseParams = new CourseParams(
				Constants.COURSE_TAB_COUSE_ACTIVITY, View.VISIBLE, "我的课程",
				Constants.COURSE_ARR[0]);
		setIntentClass(MyCourseAct.class, mCourseParams);
	}

	private class NotesAdapter extends CommonAdapter<NotesMain> {

		public NotesAdapter(Context context, List<NotesMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);

		}

		@Override
		public void convert(ViewHolder helper, NotesMain item, int position,
				ViewGroup parent) {
			TextView tv_name = (TextView) helper
					.getView(R.id.notes_list_item_tv_name);
			TextView tv_time = (TextView) helper
					.getView(R.id.notes_list_item_tv_time);
			TextView tv_content = (TextView) helper
					.getView(R.id.notes_list_item_tv_content);

			tv_name.setText(item.getName());
			// updateTime is shown as a date only.
			String timeStr = DateUtils.formatToTimeStr(item.getUpdateTime(),
					"yyyy-MM-dd");

			tv_time.setText("更新时间：" + timeStr);
			// Content is stored as HTML, escaped text with <br> for line breaks, so it is parsed
			// before display.
			tv_content.setText(Html.fromHtml(item.getContent()));

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mEditReceiver != null) {
			unregisterReceiver(mEditReceiver);
		}
	}

}
