/*
 * Shows a paged, pull-to-refresh list of question-and-answer posts, either all posts or only the
 * user's own, depending on the mine flag read from the launching intent. Every load goes through
 * getData, which posts userId, mine, pageNo and pageSize to the discussion URI. The callback built
 * by getJSONDataSuccess drops replies whose page no longer matches currentPage, and otherwise
 * replaces (page 1) or appends to listData, which the adapter shares. Pull-to-refresh, a new
 * intent, a network retry and an update broadcast all reset currentPage to 1, while load-more
 * advances it only while every page so far came back full. Tapping a row opens the detail screen,
 * whose result patches that row's reply count and collect flag.
 */
package com.talmeren.study.ui.personal.exercise.tab;

import android.app.Activity;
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
 * @ClassName: AnswerQuesTabAct
 * @Description:答疑页面
 */
public class AnswerQuesTabAct extends BaseActivity implements AdapterView.OnItemClickListener
{
	private CustomListView mCustomListView;
	private TextView tv_empty;
	/**
	 * Rows backing the list; the adapter is built over this same list, so page 1 clears it and
	 * later pages append to it in place.
	 */
	private ArrayList<QuesDiscussMain> listData;
	private QuesAdapter mQuesAdapter;
	private Button btn_refresh;
	private int currentPage = 1;	//当前第几页，默认第一页 
	private DiscussReceiver mDiscussReceiver;
	/**
	 * Row last tapped; onActivityResult writes the detail screen's reply count and collect flag
	 * back into this object.
	 */
	private QuesDiscussMain mQuesDis;
	private String mine;			//答疑标识：2全部、1我的(我发表的)
	private int DETAIL_CODE = 10;   //请求码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		hideTitleView();
		initWidget();
		
		// Read before the first getData so it can go out as the mine parameter; DiscussGroupAct
		// passes "2" for the all tab and "1" for the my-posts tab.
		mine = (String)getIntentValue();
		
		// The receiver stays registered until onDestroy, and any UPDATE_ANSWER_DIS_ACTION
		// broadcast in that time reloads page 1.
		mDiscussReceiver = new DiscussReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_ANSWER_DIS_ACTION);
		registerReceiver(mDiscussReceiver, filter);
		
		getData(true,currentPage);	
	}
	
	private void initWidget()
	{
		listData = new ArrayList<QuesDiscussMain>();
		mCustomListView = (CustomListView)findViewById(R.id.public_custom_listView);		
		tv_empty = (TextView)findViewById(R.id.view_empty_tv_empty);
		btn_refresh = (Button)findViewById(R.id.view_empty_btn_refresh);
		// On the empty view this button opens the post editor (see btnOnClick) instead of retrying
		// the load.
		btn_refresh.setText("我来发帖");
		btn_refresh.setOnClickListener(this);
		mCustomListView.setOnItemClickListener(this);
		
		//下拉刷新监听事件
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener(){
			
			@Override
			public void onRefresh()
			{
				currentPage = 1;
				getData(false,currentPage);
				
			}});
		//加载更多监听事件
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
			
			@Override
			public void onLoadMore()
			{
				int total = listData.size();  //不足一页，表示已全部加载完毕
				// Load more only while every page so far came back full: with a page size of 10,
				// 10 rows after page 1 gives 10 >= 10 and asks for page 2, while 7 rows gives 7 <
				// 10 and switches load-more off.
				if(total>=currentPage*Constants.pageSize)
				{
					currentPage++;
					getData(false,currentPage);
				}else
				{
					mCustomListView.setCanLoadMore(false);
				}
			}});
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent restarts from page 1 with visible true, the same as the first load in
		// onCreate.
		currentPage = 1;
		getData(true,currentPage);
	}
	
	@Override
	protected void networkRefreshData()
	{
		super.networkRefreshData();
		currentPage = 1;
		getData(true,currentPage);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn)
	{
		switch(v.getId()){
		case R.id.view_empty_btn_refresh:
			// Opens the post editor with the second EDIT_ANS_ARR entry, the same call
			// DiscussGroupAct's title-bar edit button makes.
			setIntentClass(EditAnsQuesAct.class, Constants.EDIT_ANS_ARR[1]);
			break;
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}
	
	/**
	 * 获取答疑数据
	 */
	private void getData(boolean visible,int pageNum)
	{
		// visible goes straight to getJSONData: the first load, a new intent and a network retry
		// pass true, while pull-to-refresh, load-more and the broadcast pass false. The callback
		// captures pageNum so its reply can be checked against currentPage.
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("mine", mine);
		params.put("pageNo", pageNum+"");
		params.put("pageSize", Constants.pageSize+"");
	    getJSONData(getAddressIp() + UriConfig.quesDiscussUri, visible, params, getJSONDataSuccess(pageNum));
	}
	
	private OnLoadingDataSuccess getJSONDataSuccess(final int pageNum)
	{
		return new OnLoadingDataSuccess(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String content)
			{
				// 请求发出后页码被刷新或广播重置：这一页的答复已过时
				if(pageNum != currentPage)
					return;
				CommonJson4List<?> re = CommonJson4List.fromJson(content, QuesDiscussMain.class);
				String resultCode = re.getResultCode();
				// "0" fills the list, "1" and "704" ask the user to log in again with different
				// messages, "703" shows the empty view, and any other code is shown as a short
				// toast.
				if("0".equals(resultCode))
				{	
					// currentPage is the page this reply was asked for (a stale reply returned
					// above). Page 1 clears the old rows and re-adds the load-more footer.
					if(currentPage == 1)
					{
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();
					// Rows are read as QuesDiscussMain, matching the class passed to fromJson.
					List<QuesDiscussMain> list = (List<QuesDiscussMain>)re.getList();
					if(list!=null&&!list.isEmpty())
					{
						listData.addAll(list);
						// The adapter is created on the first reply that has rows and is reused
						// afterwards, being refreshed from the same listData.
						if(mQuesAdapter==null){
							mQuesAdapter = new QuesAdapter(AnswerQuesTabAct.this, listData, R.layout.ques_discuss_list_item); 
							mCustomListView.setAdapter(mQuesAdapter);
						}else{
							mQuesAdapter.notifyDataSetChangedData(listData);
						}
						
					}else
					{
						// An empty later page leaves the rows already shown; only an empty page 1
						// shows the empty view with its image and the post button.
						if(currentPage == 1){
							visibleEmptyView();
							btn_refresh.setVisibility(View.VISIBLE);
							Drawable drawable = getResources().getDrawable(R.drawable.ans_discuss_tv_empty_image);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tv_empty.setCompoundDrawables(null, drawable, null, null);
							tv_empty.setText("亲，暂无答疑数据哦！");
						}
					}
				}
				else if("1".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
					
				} else if("704".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
					
				}
				else if("703".equals(resultCode)){
					// Shows the same empty view as an empty page 1, whatever page was asked for.
					visibleEmptyView();
					btn_refresh.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.ans_discuss_tv_empty_image);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_empty.setCompoundDrawables(null, drawable, null, null);
					tv_empty.setText("亲，暂无答疑数据哦！");
				}
				else{
				 	ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				
				// 第一页的答复不论结果码都结束下拉刷新
				if(currentPage == 1)
				{
					mCustomListView.onRefreshComplete();
				}
				int total = listData.size(); //不足一页，表示已全部加载完毕
				// This check runs for every reply that passed the stale check, error codes
				// included. For example, 14 rows after page 2 with a page size of 10 gives 14 <
				// 20, so paging ends and the footer that a page-1 success re-added is removed.
				if(total<currentPage*Constants.pageSize)
				{
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}	
			}};
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position counts one leading list row before the data, so position 1 maps to listData
		// index 0.
		mQuesDis = listData.get(position-1);
		startActivityForResult(AnswerQuesDetailAct.class,mQuesDis,DETAIL_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(null == data)
			return;
		
		// Only a RESULT_OK reply from the detail screen opened in onItemClick is applied; a
		// missing intent, a missing "ques" extra or no tapped row leaves the list untouched.
		if(DETAIL_CODE == requestCode && Activity.RESULT_OK == resultCode)
		{
			QuesDiscussMain mQuesDiscussMain = (QuesDiscussMain)data.getSerializableExtra("ques");
			if(mQuesDis==null || mQuesDiscussMain==null)
				return;
			
			mQuesDis.setReplyNum(mQuesDiscussMain.getReplyNum());
			mQuesDis.setIsCollect(mQuesDiscussMain.getIsCollect());
			
			// The patched row is redrawn in place, and no reload is requested.
			mQuesAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		if(mDiscussReceiver != null){
			unregisterReceiver(mDiscussReceiver);
		}
	}
	
	//广播接收者
	private class DiscussReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is compared case-insensitively, and a match reloads page 1 with visible
			// false; the rows are replaced when the reply arrives.
			if(Constants.UPDATE_ANSWER_DIS_ACTION.equalsIgnoreCase(intent.getAction()))
			{
				currentPage = 1;
				getData(false,currentPage);
			}
			
			
		}
		
	}

	
/*Adapter*******************************答疑Adapter*****************************************************************************/
	protected class QuesAdapter extends CommonAdapter<QuesDiscussMain>
	{
		private AsynImageLoaderUtils mAsynImageLoader;
		
		public QuesAdapter(Context context, List<QuesDiscussMain> mDatas,
				int itemLayoutId)
		{
			super(context, mDatas, itemLayoutId);
			// One image loader per adapter, built with the default head image that convert also
			// passes for each row.
			mAsynImageLoader = new AsynImageLoaderUtils(context, R.drawable.personal_head_img);
		}

		@Override
		public void convert(ViewHolder helper, QuesDiscussMain item, int position, ViewGroup parent)
		{
			TextView tv_name = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_title);
			TextView tv_praise = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_praise);
			TextView tv_discuss = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_discuss);
			TextView tv_courseName = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_courseName);
			TextView tv_time = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_time);
			RoundedImageView iv_round = (RoundedImageView) helper.getView(R.id.ques_discuss_list_item_iv_round);
			TextView tv_nc = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_nc);
			TextView tv_content = (TextView)helper.getView(R.id.ques_discuss_list_item_tv_content);
			
			
			tv_name.setText(item.getName());
			tv_praise.setText(item.getZanNum()+"");
			tv_discuss.setText(item.getReplyNum()+"");
			// Course and lesson names are joined by a tab after a "来源：" prefix.
			tv_courseName.setText("来源："+item.getCourseName()+"\t"+item.getLessonName());
			// DateUtils formats the post time as a date only, in yyyy-MM-dd form.
			String timeStr = DateUtils.formatToTimeStr(item.getTime(), "yyyy-MM-dd");
			tv_time.setText(timeStr);
			
			//把html标签转换成文本
			tv_content.setText(Html.fromHtml(item.getContent()));
			tv_nc.setText(item.getAskName());
			
			String headUri = item.getPhoto();
			// Rows with a null or empty photo URL get the default head, so a reused row drops the
			// earlier row's photo and any load still coming for it.
			if(headUri != null  && !"".equals(headUri)){
				mAsynImageLoader.showLoadImage(headUri, iv_round, R.drawable.personal_head_img);
			}else{
				mAsynImageLoader.showLoadImage(null, iv_round, R.drawable.personal_head_img);
			}
		}
	}
	
	
/*Adapter*******************************答疑Adapter*****************************************************************************/	
	
}
