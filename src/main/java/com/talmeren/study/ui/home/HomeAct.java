package com.talmeren.study.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CourseAdapter;
import com.talmeren.study.common.adapter.ViewPagerAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.DBMsgHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.HomeMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.MssageMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.MessageAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.view.AbScrollView;
import com.talmeren.study.view.MyListView;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeAct extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {
    private ViewPager mViewPager;
    private LinearLayout linear_indicator;// 动态添加指示点
    private ImageView[] mIndicators;
    private AsynImageLoaderUtils mAsynImageLoaderUtils;
    private ArrayList<View> pageViews;
    private TextView tv_msg_num;
    private TextView tv_msgNotice;
    private MyListView mMyListView;
    private ArrayList<CourseMain> listData = new ArrayList<>();
    // 无课程数据时
    private LinearLayout linear_loading;
    private LinearLayout linear_empty;
    private TextView tv_empty;
    private Button btn_course;

    private LinearLayout linear_loading_more;
    private int currentPage = 1;

    private int index = 0;

    private UpdateReceiver mUpdateReceiver;

    private int msgCount = 0;
    /**
     * 数据库
     */
    private DBMsgHelper mDBMsgHelper;
    private List<MssageMain> msgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.home_act);
        setBaseTitle(R.string.home_text_title);
        visibleContentView();

        initWidget();

        mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.UPDATE_MSG_COUNT_ACTION);
        registerReceiver(mUpdateReceiver, filter);

        RequestParams params = new RequestParams();
        params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.homeUri, true, params, getJSONDataSuccess(), null);

        getCourseJSONData(true, currentPage);

        getMessageData();

        // 注册推送
        XGPushManager.registerPush(getApplicationContext());
    }

    private void initWidget() {
        mDBMsgHelper = new DBMsgHelper(HomeAct.this);
        mAsynImageLoaderUtils = new AsynImageLoaderUtils(this, R.drawable.image_loading_icon);

        AbScrollView mAbScrollView = (AbScrollView) findViewById(R.id.home_act_AbScrollView);
        mViewPager = (ViewPager) findViewById(R.id.home_act_viewPager);// 头图
        linear_indicator = (LinearLayout) findViewById(R.id.home_act_linear_indicator);// 动态添加指示点
        FrameLayout frame_msg = (FrameLayout) findViewById(R.id.home_act_frame_msg);
        tv_msg_num = (TextView) findViewById(R.id.home_act_tv_msg_num);// 消息条数
        RelativeLayout relative_exercise = (RelativeLayout) findViewById(R.id.home_act_relative_exercise);// 作业
        RelativeLayout relative_wrong = (RelativeLayout) findViewById(R.id.home_act_relative_wrong);// 错题集
        RelativeLayout relative_question = (RelativeLayout) findViewById(R.id.home_act_relative_question);// 提问
        tv_msgNotice = (TextView) findViewById(R.id.home_act_tv_msgNotice);
        mMyListView = (MyListView) findViewById(R.id.home_act_MyListView);
        mMyListView.setOnItemClickListener(this);

        frame_msg.setOnClickListener(this);
        relative_exercise.setOnClickListener(this);
        relative_wrong.setOnClickListener(this);
        relative_question.setOnClickListener(this);

        // 加载数据Dialog
        linear_loading = (LinearLayout) findViewById(R.id.home_act_linear_loading);
        // 空数据显示
        linear_empty = (LinearLayout) findViewById(R.id.home_act_linear_empty);
        tv_empty = (TextView) findViewById(R.id.view_empty_course_tv_empty);
        btn_course = (Button) findViewById(R.id.view_empty_course_btn_refresh);

        linear_loading_more = (LinearLayout) findViewById(R.id.home_act_linear_loading_more);
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mProgressBar.setVisibility(View.VISIBLE);

        tv_empty.setText(R.string.home_text_course_empty_msg);
        btn_course.setText(R.string.home_btn_buy_course);
        btn_course.setVisibility(View.GONE);

        btn_course.setOnClickListener(this);

        mAbScrollView.setOnTouchListener(getOnTouchListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        currentPage = 1;

        RequestParams params = new RequestParams();
        params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.homeUri, true, params, getJSONDataSuccess(), null);

        getCourseJSONData(true, currentPage);

        getMessageData();
    };

    @Override
    protected void networkRefreshData() {
        super.networkRefreshData();
        currentPage = 1;
        RequestParams params = new RequestParams();
        params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.homeUri, true, params, getJSONDataSuccess(), null);

        getCourseJSONData(true, currentPage);

        getMessageData();
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        index++;
                        break;
                }

                if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
                    index = 0;
                    View view = ((ScrollView) v).getChildAt(0);
                    if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
                        int total = listData.size();
                        if (total >= currentPage * Constants.pageSize) {
                            linear_loading_more.setVisibility(View.VISIBLE);

                            currentPage++;
                            getCourseJSONData(false, currentPage);
                        } else {
                            linear_loading_more.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        };
    }

    private OnLoadingDataSuccess getJSONDataSuccess() {
        return new OnLoadingDataSuccess() {
            @Override
            public void onSuccess(String content) {
                CommonJson4List<?> re = CommonJson4List.fromJson(content, HomeMain.class);
                String resultCode = re.getResultCode();
                if ("0".equals(resultCode)) {
                    @SuppressWarnings("unchecked")
                    ArrayList<HomeMain> list = (ArrayList<HomeMain>) re.getList();
                    if (list != null && !list.isEmpty()) {
                        linear_indicator.removeAllViews();
                        mIndicators = new ImageView[list.size()];
                        for (int i = 0; i < mIndicators.length; i++) {
                            ImageView imageView = new ImageView(HomeAct.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i != 0)
                                params.leftMargin = 10;
                            imageView.setLayoutParams(params);
                            mIndicators[i] = imageView;
                            mIndicators[i].setBackgroundResource(i == 0 ? R.drawable.home_circle_press_point
                                    : R.drawable.home_circle_normal_point);
                            linear_indicator.addView(imageView);
                        }

                        pageViews = new ArrayList<View>();
                        for (int i = 0; i < list.size(); i++) {
                            HomeMain mHomeMain = list.get(i);
                            String imageUri = mHomeMain.getContentUrl();
                            ImageView imageView = new ImageView(HomeAct.this);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            mAsynImageLoaderUtils.showLoadImage(imageUri, imageView, R.drawable.image_loading_icon);
                            pageViews.add(imageView);
                        }

                        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(pageViews);
                        mViewPager.setAdapter(mViewPagerAdapter);
                        mViewPager.setOnPageChangeListener(getPageChangeListener());
                    }
                } else if ("1".equals(resultCode)) {
                    againLoginDialog(R.string.dialog_login_timeOut_again_1);
                } else if ("704".equals(resultCode)) {
                    againLoginDialog(R.string.dialog_login_timeOut_again_704);
                } else {
                    ToastShortMessage(respondCodeMsg(resultCode, ""));
                }
            }
        };
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mIndicators.length; i++) {
                    if (i == position)
                        mIndicators[i].setBackgroundResource(R.drawable.home_circle_press_point);
                    else
                        mIndicators[i].setBackgroundResource(R.drawable.home_circle_normal_point);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * 获取课程列表数据
     * 
     * @param pageNum
     */
    protected void getCourseJSONData(final boolean visible, int pageNum) {
        if (!NetWorkUtil.isNetworkAvailable(HomeAct.this))
            ToastShortMessage(getResources().getString(R.string.dialog_network_error));
        else {
            RequestParams params = new RequestParams();
            setPublicRequestParams(params, false);
            params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
            params.put("pageNo", "" + pageNum);
            params.put("pageSize", "" + Constants.pageSize);
            params.put("type", "1");

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getAddressIp() + UriConfig.myCourseUri, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (visible)
                        linear_loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    linear_loading.setVisibility(View.GONE);
                    if (content != null) {
                        resolveCourseData(content);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    linear_loading.setVisibility(View.GONE);
                    linear_empty.setVisibility(View.VISIBLE);
                    btn_course.setVisibility(View.GONE);
                    if (content == null)
                        tv_empty.setText(R.string.dialog_network_timeOut);
                    else
                        tv_empty.setText(R.string.dialog_network_message);
                }
            });
        }
    }

    private void resolveCourseData(String json) {
        CommonJson4List<?> re = CommonJson4List.fromJson(json, CourseMain.class);
        String resultCode = re.getResultCode();
        if ("0".equals(resultCode)) {
            mMyListView.setVisibility(View.VISIBLE);
            linear_empty.setVisibility(View.GONE);

            @SuppressWarnings("unchecked")
            List<CourseMain> list = (List<CourseMain>) re.getList();
            if (currentPage == 1)
                listData.clear();
            if (list != null && !list.isEmpty()) {
                listData.addAll(list);

                CourseAdapter mCourseAdapter = new CourseAdapter(this, listData, R.layout.course_list_item,
                        CourseAdapter.COURSR_LESSON);
                mMyListView.setAdapter(mCourseAdapter);
            } else {
                if (currentPage == 1) {
                    mMyListView.setVisibility(View.GONE);
                    linear_empty.setVisibility(View.VISIBLE);
                }
            }
        } else if ("1".equals(resultCode)) {
            againLoginDialog(R.string.dialog_login_timeOut_again_1);
        } else if ("704".equals(resultCode)) {
            againLoginDialog(R.string.dialog_login_timeOut_again_704);
        } else if ("703".equals(resultCode)) {
            mMyListView.setVisibility(View.GONE);
            linear_empty.setVisibility(View.VISIBLE);
        } else
            ToastShortMessage(respondCodeMsg(resultCode, ""));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourseMain mCourseMain = listData.get(position);
        int isLearn = mCourseMain.getIsLearn();
        if (1 == isLearn)
            setIntentClass(CourseDetailFragmentAct.class, mCourseMain);
        else
            ToastShortMessage(R.string.home_btn_not_study);
    }

    /**
     * 获取消息数据
     */
    private void getMessageData() {
        RequestParams params = new RequestParams();
        params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        params.put("pageNo", "1");
        params.put("pageSize", "" + Constants.pageSize);
        getJSONData(getAddressIp() + UriConfig.msgNoticeUri, false, params, getMessageJSONDataSuccess());
    }

    private OnLoadingDataSuccess getMessageJSONDataSuccess() {
        return new OnLoadingDataSuccess() {
            @Override
            public void onSuccess(String content) {
                CommonJson4List<?> re = CommonJson4List.fromJson(content, MssageMain.class);
                String resultCode = re.getResultCode();
                if ("0".equals(resultCode)) {
                    @SuppressWarnings("unchecked")
                    List<MssageMain> list = (List<MssageMain>) re.getList();
                    msgList = list;
                    if (msgList != null && !msgList.isEmpty()) {
                        String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
                        for (int i = 0; i < msgList.size(); i++) {
                            MssageMain msg = msgList.get(i);
                            String msgId = msg.getId();
                            if (!mDBMsgHelper.exist(userId, msgId)) {
                                msg.setState(DBMsgHelper.READ_ARR[0]);
                                // 插到数据库里
                                mDBMsgHelper.insert(userId, msgId, DBMsgHelper.READ_ARR[0]);
                            } else {
                                // 从数据库里查询状态
                                msg.setState(mDBMsgHelper.queryState(userId, msgId));
                            }
                        }
                        setNotReadMsgCount(userId);

                        tv_msgNotice.setText(msgList.get(0).getName());
                        pos = 0;
                        if (mHandler != null && runnable != null) {
                            mHandler.removeCallbacks(runnable);
                            mHandler.removeMessages(1);
                            mHandler.postDelayed(runnable, 5000);
                        }
                    }
                }
            }
        };
    }

    private void setNotReadMsgCount(String userId) {
        msgCount = mDBMsgHelper.queryNotMsgRead(userId);
        if (msgCount > 0) {
            tv_msg_num.setVisibility(View.VISIBLE);
            if (msgCount > 99)
                tv_msg_num.setText("99+");
            else
                tv_msg_num.setText("" + msgCount);
        } else {
            tv_msg_num.setVisibility(View.GONE);
        }
    }

    private int pos = 0;
    Runnable runnable = new Runnable() {
        public void run() {
            pos++;
            if (mHandler != null)
                mHandler.sendEmptyMessage(1);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msgList == null || msgList.isEmpty())
                        break;
                    if (pos == msgList.size())
                        pos = 0;
                    AnimationSet animationSet = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 50, 0);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillBefore(true);
                    animationSet.setFillAfter(true);
                    animationSet.setDuration(300);
                    tv_msgNotice.startAnimation(animationSet);
                    tv_msgNotice.setText(msgList.get(pos).getName());
                    postDelayed(runnable, 5000);
                    break;
            }
        }
    };

    @Override
    protected void btnOnClick(View v, boolean leftBtn) {
        switch (v.getId()) {
            case R.id.home_act_frame_msg:
                setIntentClass(MessageAct.class);

                break;

            case R.id.home_act_relative_exercise:// 作业
                setIntentClass(MyCourseAct.class, new CourseParams(Constants.COURSE_JOB_ACTIVITY, View.VISIBLE, "作业",
                        Constants.COURSE_ARR[0]));
                break;

            case R.id.home_act_relative_wrong:// 错题集
                setIntentClass(MyCourseAct.class, new CourseParams(Constants.COURSE_WRONG_EXERCISE_ACTIVITY, View.VISIBLE, "错题集",
                                Constants.COURSE_ARR[0]));
                break;

            case R.id.home_act_relative_question:// 讨论组
                setIntentClass(DiscussGroupAct.class);
                break;

            default:
                break;
        }
        super.btnOnClick(v, leftBtn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (runnable != null)
            runnable = null;
        if (mHandler != null)
            mHandler = null;
        if (mUpdateReceiver != null)
            unregisterReceiver(mUpdateReceiver);

    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.UPDATE_MSG_COUNT_ACTION.equalsIgnoreCase(intent.getAction())) {
                String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
                setNotReadMsgCount(userId);
            }
        }

    }

}
