/*
 * Plays one lesson video at a time inside a course page with three swipeable tabs, and can pause
 * playback at fixed intervals to check that the viewer is still watching. A PLAY_VIDEO_ACTION
 * broadcast names the lesson and asks the base class for its data. resolveVideoData then builds a
 * fresh player, reads the monitoring interval and loads the exercises. setWatchVideoTime picks the
 * start point before startPlayVideo attaches the player listeners. The playback position is kept
 * in pauseSize and shared by resume, full screen, buttons and the monitoring rewind. When
 * monitoring is on, a one-second tick counts `second` down and opens a check dialog whose answer
 * or timeout resumes, rewinds or ends the session.
 */
package com.talmeren.study.ui.home.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.dialogs.DialogReader;
import com.talmeren.study.common.dialogs.MonitorDialog;
import com.talmeren.study.common.dialogs.QuesMonitorDialog;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.db.LookLessonDBHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.VideoMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.entitys.personal.QuseParams;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.home.BaseFragmentAct;
import com.talmeren.study.ui.home.EditAnsQuesAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.cahce.FullScreenPlayerAct;
import com.talmeren.study.ui.personal.notes.EditNotesAct;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.SdCardUtils;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, so every button and radio in the layout goes through the
 * single onClick switch below.
 */
@SuppressLint("UseSparseArrays") public class CourseDetailFragmentAct extends BaseFragmentAct implements
    View.OnClickListener
{
    /**
     * Page positions in the ViewPager; onClick and onPageSelectedView use them to keep the radio
     * buttons and the pages in step.
     */
    public static final int TAB_LESSON_PERIOD = 0;
    public static final int TAB_CHAPTER = 1;
    public static final int TAB_DETAIL = 2;
    private ViewPager mViewPager;
    private Button btn_back;
    private RadioButton radio_lessonPeriod, radio_chapter, radio_detail;
    /**
     * Playback position in milliseconds, used to seek when the player is prepared or resumed. It
     * is written by the full-screen result, several buttons, completion and the CIRCLE_PLAY
     * rewind.
     */
    private long pauseSize = 0;
    /**
     * Request code for the full-screen player; onActivityResult reads a result only when it
     * carries this code.
     */
    private int FULL_SCREEN = 10;
    private Button btn_play, btn_screen;
    private SeekBar mSeekBar;
    private TextView tv_play_time, tv_end_time;
    private LinearLayout linear_pd;
    /**
     * Created once in onPrepared, and only when monitoring is active; the null check there means
     * the monitoring tick is never started twice.
     */
    private Thread mThread;
    private TextView tv_sudu, tv_buff;
    private FrameLayout frameLayout_out, frameLayout_surface;
    private ApplicationVar appvar;
    private PlayReceiver mPlayReceiver;
    // 播放器引擎
    private VideoView videoView;
    /**
     * The ids start empty, so the first broadcast with real ids counts as a change and loads the
     * lesson. A null extra also counts as a change, because "".equals(null) is false.
     */
    private String playLessonId = "";
    private String playcourseId = "";
    private String videoPath;
    private File root;
    /**
     * True only when the video's isDrag value is 1. It is applied again each time playback
     * resumes, because pausing always disables the seek bar.
     */
    private boolean isDragEnabled = false;
    // 课时传过来对象
    private CourseMain mCourseMain;
    /** 播放地址原对象 */
    private VideoMain mVideoMain = null;
    /** 当前课时名称 */
    private String lessonName;
    private String userId, shal;
    /**
     * allList holds every parsed question and singleList only those of type "1". An empty
     * singleList selects the text-entry MonitorDialog; otherwise the multiple-choice
     * QuesMonitorDialog is used.
     */
    private ArrayList<QuesMain> allList;
    private ArrayList<QuesMain> singleList = new ArrayList<QuesMain>();
    /**
     * Submit count, current question position and learn state are restored from the local exercise
     * cache, forwarded to full screen and stored on insert.
     */
    private int subCount = 0;
    private int currentPos = 0;
    private int learnState;
    private String exerciseJosn = "";
    /**
     * The most recently parsed exercise response, from either the local cache or the network.
     */
    private CommonJson4List<?> re;
    private DBExerciseHelper mDBExerciseHelper;
    private LookLessonDBHelper mLookLessonDBHelper;
    /**
     * Key built from user, course and lesson ids, used for every DBExerciseHelper lookup and
     * insert.
     */
    private String searchId;
    private int lookPos;
    /**
     * Whether playback should currently be running. The play button, buffering, seeking and lesson
     * changes toggle it, and playRun counts down only while it is true.
     */
    private boolean isPlay;
    private DialogConfirm dialog;
    /** 是否需要监控观看视频 1需要监控2不需要 */
    private int isMonitor;
    /** 每隔多长时间监控一次（单位秒） */
    private int MONITOR_TIME = 0;
    /** 进行监控的总次数 */
    private int monitorCount = 0;
    /** 已看时间单位为秒 */
    private int sawTime;
    /** 记录第几次监控的pauseSize */
    private HashMap<Integer, Long> playMap = new HashMap<Integer, Long>();
    /**
     * The current check dialogs are kept so that timeouts, the next check and onDestroy can
     * dismiss them.
     */
    private MonitorDialog mCHYMonitorDialog = null;
    private QuesMonitorDialog mQuesMonitorDialog = null;
    // 更新播放时间
    private final int UPDATE_PLAY_TIME = 10;
    /**
     * Handler message codes: PLAY_VIDEO is the one-second monitoring tick, QUIT_WINDOWS ends the
     * session on the final timeout, and CIRCLE_PLAY rewinds after an earlier timeout.
     */
    private final int PLAY_VIDEO = 100;
    private final int QUIT_WINDOWS = 99;
    private final int CIRCLE_PLAY = 101;
    /**
     * Seconds left until the next check. It is set from the interval, from the remainder of
     * earlier watched time, or from the full-screen result, and playRun lowers it once per played
     * second.
     */
    private int second;
    /**
     * Last `what` code passed to the error listener; startPlayVideo resets it. Completion counts
     * as a normal finish only if it is none of 1, 200 or 700.
     */
    private int playError = -11;
    /**
     * Set once a choice is tapped in the question dialog; QUIT_WINDOWS ends the session only while
     * it is still false.
     */
    private boolean isInPut = false;
    /**
     * Set when a timeout forces the exit, so the back handler reports progress "0" instead of the
     * watched seconds.
     */
    private boolean autoQuit = false;

    @Override
    @SuppressLint("UseSparseArrays") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio native libraries are not ready, checkVitamioLibs returns false and
        // onCreate stops before any layout or receiver is set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.course_detail_act);
        // The course object passed under "intentTag" goes to the FragmentAdapter that builds the
        // three tabs.
        mCourseMain = (CourseMain) getIntent().getSerializableExtra("intentTag");
        appvar = (ApplicationVar) this.getApplication();
        // 注册广播
        mPlayReceiver = new PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.PLAY_VIDEO_ACTION);
        // Lessons start only through this receiver. It stays registered until onDestroy
        // unregisters it.
        this.registerReceiver(mPlayReceiver, filter);// 注册广播
        videoPath = Constants.videoPath;
        // Creates the cache directory up front so startCacheFile can write into videoPath.
        root = new File(videoPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        // appvar must already be set here, because initWidget reads the user id and the shal value
        // from it.
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When playback was meant to be running, for example after returning from notes or
        // questions, the video seeks back to pauseSize and starts again.
        if (isPlay && !videoView.isPlaying()) {
            if (pauseSize > 0) {
                seekBar(pauseSize);
                videoView.seekTo(pauseSize);
            }
            videoView.start();

        } else {
            // Otherwise only the button icon, the isPlay flag and the seek bar are set to the
            // playing state; the video itself is not started here.
            btn_play.setBackgroundResource(R.drawable.player_pause_highlight);
            isPlay = true;
            mSeekBar.setEnabled(isDragEnabled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check matters because onDestroy sets videoView to null.
        if (videoView != null)
            videoView.pause();
    }

    private void initWidget() {
        mLookLessonDBHelper = new LookLessonDBHelper(this);
        mDBExerciseHelper = new DBExerciseHelper(this);
        userId = appvar.GetValue(Constants.KEY_USER_ID, "");
        shal = appvar.GetValue(Constants.APP_SHAI_KEY, "");
        frameLayout_out = (FrameLayout) findViewById(R.id.course_detail_act_frameLayout_out);
        frameLayout_surface = (FrameLayout) findViewById(R.id.course_detail_act_frameLayout_surface);
        // A placeholder VideoView fills the surface so videoView is never null before a lesson
        // loads; resolveVideoData replaces it.
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout_surface.addView(videoView, params);
        btn_play = (Button) findViewById(R.id.course_detail_act_btn_play);
        mSeekBar = (SeekBar) findViewById(R.id.course_detail_act_seekBar);
        tv_play_time = (TextView) findViewById(R.id.course_detail_act_tv_play_time);
        tv_end_time = (TextView) findViewById(R.id.course_detail_act_tv_end_time);
        linear_pd = (LinearLayout) findViewById(R.id.course_detail_act_linear_pd);
        tv_sudu = (TextView) findViewById(R.id.course_detail_act_tv_sudu);
        tv_buff = (TextView) findViewById(R.id.course_detail_act_tv_buff);
        btn_screen = (Button) findViewById(R.id.course_detail_act_btn_screen);
        btn_play.setOnClickListener(this);
        btn_screen.setOnClickListener(this);
        radio_lessonPeriod = (RadioButton) findViewById(R.id.course_detail_act_radio_lessonPeriod);
        radio_chapter = (RadioButton) findViewById(R.id.course_detail_act_radio_chapter);
        radio_detail = (RadioButton) findViewById(R.id.course_detail_act_radio_detail);
        mViewPager = (ViewPager) findViewById(R.id.course_detail_act_ViewPager);
        radio_chapter.setOnClickListener(this);
        radio_lessonPeriod.setOnClickListener(this);
        radio_detail.setOnClickListener(this);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mCourseMain);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(TAB_LESSON_PERIOD);
        mViewPager.setOnPageChangeListener(getOnPageChangeListener());
        // With three pages, an offscreen limit of 2 keeps all three tab fragments alive whichever
        // page is shown.
        mViewPager.setOffscreenPageLimit(2);
        btn_back = (Button) findViewById(R.id.course_detail_act_btn_back);
        Button btn_edit = (Button) findViewById(R.id.course_detail_act_btn_edit);
        Button btn_cache = (Button) findViewById(R.id.course_detail_act_btn_cache);
        Button btn_ques = (Button) findViewById(R.id.course_detail_act_btn_ques);
        Button btn_share = (Button) findViewById(R.id.course_detail_act_btn_share);
        Button btn_like = (Button) findViewById(R.id.course_detail_act_btn_like);
        btn_back.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_cache.setOnClickListener(this);
        btn_ques.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_like.setOnClickListener(this);
    }

    @Override
    protected void onPageSelectedView(int position) {
        // Keeps the radio buttons matched to swipes; radio clicks drive the pager the other way in
        // onClick.
        super.onPageSelectedView(position);
        switch (position) {
        case TAB_LESSON_PERIOD:
            radio_lessonPeriod.setChecked(true);
            break;
        case TAB_CHAPTER:
            radio_chapter.setChecked(true);
            break;
        case TAB_DETAIL:
            radio_detail.setChecked(true);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Besides view clicks, this also runs directly with btn_back from onKeyDown and from the
        // QUIT_WINDOWS timeout.
        switch (v.getId()) {
        case R.id.course_detail_act_btn_play:
            // The seek bar is disabled while paused and re-enabled on resume only if dragging is
            // allowed for this video.
            if (isPlay) {
                videoView.pause();
                btn_play.setBackgroundResource(R.drawable.player_play_highlight);
                isPlay = false;
                mSeekBar.setEnabled(false);
            } else {
                btn_play.setBackgroundResource(R.drawable.player_pause_highlight);
                videoView.start();
                isPlay = true;
                mSeekBar.setEnabled(isDragEnabled);
            }
            break;
        case R.id.course_detail_act_btn_screen:
            /** 打开全屏 */
            if (mVideoMain != null) {
                // Takes the larger of the live position and pauseSize. Example: live 3000 ms and
                // pauseSize 5000 ms send 5000 to the full-screen player.
                long curr = videoView.getCurrentPosition();
                if (curr < pauseSize)
                    curr = pauseSize;
                pauseSize = curr;
                Intent intent = new Intent(this, FullScreenPlayerAct.class);
                intent.putExtra("VideoMain", mVideoMain);
                intent.putExtra("position", pauseSize);
                intent.putExtra("courseId", playcourseId);
                intent.putExtra("lessonId", playLessonId);
                // The countdown and exercise state are passed along so monitoring can continue in
                // full screen; only position and countdown come back in onActivityResult.
                intent.putExtra("countdown", second);
                intent.putExtra("json", exerciseJosn);
                intent.putExtra("learnState", learnState);
                intent.putExtra("subCount", subCount);
                intent.putExtra("notDo", currentPos);
                startActivityForResult(intent, FULL_SCREEN);
            } else {
                ToastShortMessage("视频不存在");
            }

            break;
        case R.id.course_detail_act_radio_lessonPeriod:
            mViewPager.setCurrentItem(TAB_LESSON_PERIOD);
            break;
        case R.id.course_detail_act_radio_chapter:
            mViewPager.setCurrentItem(TAB_CHAPTER);
            break;
        case R.id.course_detail_act_radio_detail:
            mViewPager.setCurrentItem(TAB_DETAIL);
            break;
        case R.id.course_detail_act_btn_back:
            if (mVideoMain != null) {
                // Reports the larger of the saved and live positions in whole seconds. Integer
                // division truncates first, so 90999 ms gives 90. Example: pauseSize 125400 and
                // live 90000 report "125".
                long currFull = pauseSize / 1000;
                long time;
                long curr = Math.round(videoView.getCurrentPosition() / 1000);
                if (curr >= currFull) {
                    time = curr;
                } else {
                    time = currFull;
                }
                // In a monitored lesson that a timeout ended, autoQuit makes the report "0".
                if (MONITOR_TIME != 0 && isMonitor == 1) {
                    if (autoQuit) {
                        videoPlayerProgress(playLessonId, playcourseId, userId, shal,
                            mVideoMain.getId(), "0");
                    } else {
                        videoPlayerProgress(playLessonId, playcourseId, userId, shal,
                            mVideoMain.getId(), time + "");
                    }

                } else {
                    videoPlayerProgress(playLessonId, playcourseId, userId, shal,
                        mVideoMain.getId(), time + "");
                }
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
            // The activity finishes even when no video was loaded; the report and stopPlayback are
            // skipped in that case.
            finish();
            overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
            break;
        case R.id.course_detail_act_btn_edit:
            // Saves the position so onResume can seek back. The course and lesson ids come from
            // appvar, not from playcourseId or playLessonId.
            pauseSize = videoView.getCurrentPosition();
            Intent intent = new Intent(this, EditNotesAct.class);
            intent.putExtra("courseId", appvar.GetValue(Constants.COURSE_ID, ""));
            intent.putExtra("lessonId", appvar.GetValue(Constants.COURSE_LESSON_ID, ""));
            intent.putExtra("title", "新建笔记");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.course_detail_act_btn_cache:
            /** 课程缓存*/
            if (mVideoMain != null) {
                // Caching is allowed only when isCache is 1. It then requires a network and a
                // mounted SD card, and asks for confirmation on any network type other than wifi.
                int isCache = mVideoMain.getIsCache();
                if (1 == isCache) {
                    // 后台开始下载
                    if (!NetWorkUtil.isNetworkAvailable(this)) {
                        ToastShortMessage(getResources().getString(R.string.dialog_network_error));
                    } else {
                        if (!SdCardUtils.isSdCardMounted()) {
                            ToastShortMessage(R.string.toast_close_usb);
                        } else {
                            NetWorkUtil.netType mnetType = NetWorkUtil.getAPNType(this);
                            String wifi = NetWorkUtil.netType.wifi.toString();
                            // Network types are compared by enum name; any type other than wifi
                            // shows the confirm dialog before caching starts.
                            if (!mnetType.name().equals(wifi)) {
                                DialogConfirm dialog = new DialogConfirm(this, "当前网络为" + mnetType.name()
                                    + ",是否要缓存?", true);
                                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        startCacheFile(mCourseMain, mVideoMain, playcourseId,
                                            playLessonId, userId, videoPath);
                                    }
                                });
                                dialog.show();
                            } else {
                                startCacheFile(mCourseMain, mVideoMain, playcourseId, playLessonId, userId,
                                    videoPath);
                            }
                        }
                    }
                } else {
                    ToastShortMessage("该视频不能缓存！");
                }
            } else {
                ToastShortMessage("缓存视频为空");
            }
            break;
        case R.id.course_detail_act_btn_ques:
            /** 编辑问答 */
            pauseSize = videoView.getCurrentPosition();
            String lessonId = appvar.GetValue(Constants.COURSE_LESSON_ID, "");
            if (!"".equals(lessonId)) {
                setIntentClass(EditAnsQuesAct.class, Constants.EDIT_ANS_ARR[0]);
            } else {
                ToastShortMessage("课时不能为空");
            }

            break;
        case R.id.course_detail_act_btn_share:

            // Share and like only record the position so onResume can resume from it.
            pauseSize = videoView.getCurrentPosition();
            break;
        case R.id.course_detail_act_btn_like:
            pauseSize = videoView.getCurrentPosition();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only to a successful full-screen return. Missing extras default to 0: a position
        // of 0 skips the seek, and a countdown of 0 makes the next tick go to -1 and start a check
        // at once.
        if (null != data && FULL_SCREEN == requestCode && Activity.RESULT_OK == resultCode) {
            pauseSize = data.getLongExtra("position", 0L);
            second = data.getIntExtra("countdown", 0);
        }
    }

    @Override
    @SuppressLint("UseSparseArrays") protected void resolveVideoData(String json) {
        CommonJson4List<?> re = CommonJson4List.fromJson(json, VideoMain.class);
        String resultCode = re.getResultCode();
        if ("0".equals(resultCode)) {
            @SuppressWarnings("unchecked") List<VideoMain> videoList = (List<VideoMain>) re.getList();
            if (null != videoList && !videoList.isEmpty()) {
                // Swaps in a new VideoView sized to the outer frame's current height, so the
                // previous stream and its listeners are dropped.
                frameLayout_surface.removeAllViews();
                videoView = new VideoView(this);
                int height = frameLayout_out.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
                frameLayout_surface.addView(videoView, params);
                mVideoMain = videoList.get(0);
                // The video takes the lesson name from the last broadcast, which is shown in place
                // of its own name.
                mVideoMain.setName(lessonName);// 更改视频播放名称
                isMonitor = mVideoMain.getIsMonitor();
                String timeStr = mVideoMain.getInterval();
                if (null != timeStr && !"".equals(timeStr)) {
                    // The interval is in seconds and sets both the countdown and its reset value;
                    // a non-numeric string makes Integer.valueOf throw.
                    second = MONITOR_TIME = Integer.valueOf(timeStr);
                }
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                // Exercises are requested before playback so singleList can be filled ahead of the
                // first check; a network fetch finishes later in resolveExerciseData.
                getExerciseData();
                /** 获取上次播放的时间播放点*/
                setWatchVideoTime();
            } else {
                linear_pd.setVisibility(View.GONE);
                ToastShortMessage("视频播放失败");
            }
        } else {
            linear_pd.setVisibility(View.GONE);
            ToastShortMessage("视频播放失败");
        }
    }

    private void getExerciseData() {
        // Runs only for monitored lessons with a non-zero interval. A cached entry under searchId
        // restores the exercise state locally; otherwise the network fetch leads to
        // resolveExerciseData.
        if (MONITOR_TIME != 0 && isMonitor == 1) {
            if (mDBExerciseHelper.exist(searchId)) {
                HashMap<String, String> locaMap = mDBExerciseHelper.queryExercise(searchId);
                exerciseJosn = locaMap.get(BaseDBOpenHelper.KEY_JOSN);
                String count = locaMap.get(BaseDBOpenHelper.KEY_SUBMIT_COUNT);
                String mState = locaMap.get(BaseDBOpenHelper.KEY_LEARN_STATE);
                String notDo = locaMap.get(BaseDBOpenHelper.KEY_NOT_DO);
                subCount = stringtoInt(count);
                learnState = stringtoInt(mState);
                currentPos = stringtoInt(notDo);
                re = CommonJson4List.fromJson(exerciseJosn, QuesMain.class);
                // singleList is not cleared here; PlayReceiver clears it whenever the lesson
                // changes.
                allList = (ArrayList<QuesMain>) re.getList();
                if (null != allList) {
                    for (int i = 0; i < allList.size(); i++) {
                        QuesMain mQuesMain = allList.get(i);
                        String type = mQuesMain.getType();
                        if ("1".equals(type)) {
                            singleList.add(mQuesMain);
                        }
                    }
                }
            } else {
                // 获取监控任务
                getExerciseJSONData(playLessonId, playcourseId, userId, shal);
            }

        }
    }

    /**
     * 设置播放时间
     */
    private void setWatchVideoTime() {
        // Resets the rewind history and the position for the new lesson. If the server reports
        // watched seconds above 0, a non-cancelable dialog offers two paths: the success action
        // reports 0 and plays from the start, and the finish action resumes from sawTime.
        monitorCount = 0;
        playMap.clear();
        pauseSize = 0;
        String saw = mVideoMain.getVideoSaw();
        if (null != saw && !"".equals(saw)) {
            // A non-numeric videoSaw makes Integer.valueOf throw; an empty or missing value starts
            // from the beginning.
            sawTime = Integer.valueOf(saw);
            if (sawTime > 0) {
                String title = getString(R.string.dialog_title_notice);
                DialogReader dialog = new DialogReader(this, title, "是否继续上次播放节点观看?", "重新开始", "继续观看");
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        videoPlayerProgress(playLessonId, playcourseId, userId, shal,
                            mVideoMain.getId(), "0");
                        startPlayVideo();
                    }
                });
                dialog.SetOnFinishListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setlastTimePlayVideo(sawTime);
                    }
                });

                dialog.setCancelable(false);
                dialog.show();
            } else {
                startPlayVideo();
            }
        } else {
            startPlayVideo();
        }
    }

    /**
     * Derives the countdown to the next check and the rewind point for a resumed lesson. Example:
     * interval 300 and saw 120 give second 180 with rewind point 0. Interval 300 and saw 750 give
     * second 150, monitorCount 1 and playMap[1] = 600000 ms.
     */
    private void setlastTimePlayVideo(int sawTime) {
        if (sawTime < MONITOR_TIME) {
            second = MONITOR_TIME - sawTime;
            playMap.put(monitorCount, pauseSize);
        } else if (sawTime == 0) {
            second = 1;
            playMap.put(monitorCount, pauseSize);
        } else if (MONITOR_TIME > 0) {
            second = MONITOR_TIME - sawTime % MONITOR_TIME;
            monitorCount++;
            int pre = sawTime - sawTime % MONITOR_TIME;
            playMap.put(monitorCount, pre * 1000L);

        }
        // For unmonitored lessons, a saved time within 2 seconds of the duration restarts at 0.
        // Example: duration 600 and saw 599 restart at 0, while saw 300 resumes at 300000 ms.
        // Monitored lessons always resume at sawTime.
        if (isMonitor == 2) {
            // 不需要监控
            String durationStr = mVideoMain.getVideoDur();
            int duration = 0;
            if (null != durationStr && !"".equals(durationStr)) {
                duration = Integer.valueOf(durationStr);
            }
            long curr = sawTime;
            if (Math.abs(sawTime - duration) < 2) {
                pauseSize = 0;
            } else {
                pauseSize = curr * 1000;
            }
        } else {
            pauseSize = sawTime * 1000;
        }
        startPlayVideo();
    }

    private void startPlayVideo() {
        if (videoView != null) {
            isPlay = true;
            playError = -11;
            try {
                String uri = mVideoMain.getVideoAddr().trim();
                // Spaces become %20, and the encoded address is written back to mVideoMain so the
                // full-screen player gets the same URI.
                if (uri.contains(" ")) {
                    uri = uri.replaceAll(" ", "%20");
                    mVideoMain.setVideoAddr(uri);
                }
                videoView.setVideoURI(Uri.parse(uri));
                videoView.setOnCompletionListener(getOnCompletionListener());
                videoView.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
                videoView.setOnErrorListener(getOnErrorListener());
                videoView.setOnInfoListener(getOnInfoListener());
                videoView.setOnPreparedListener(getOnPreparedListener(uri));
                tv_play_time.setText(StringUtils.generateTime(videoView.getCurrentPosition()));
                seekBar(videoView.getCurrentPosition());
                setSeekBarListener();
                // Runs updateTimeRun once on a new thread. Its run reposts itself to mHandler
                // every 1000 ms, so the refresh loop afterwards lives on the main thread.
                new Thread(updateTimeRun).start();
                // 是否可以拖拽
                int isDrag = mVideoMain.getIsDrag();
                isDragEnabled = (1 == isDrag) ? true : false;
                mSeekBar.setEnabled(isDragEnabled);
            } catch (Exception e) {
                Log.i("hck", "PlayActivity " + e.toString());
            }
        }
    }

    @Override
    protected void resolveExerciseData(String json) {
        super.resolveExerciseData(json);
        exerciseJosn = json;
        re = CommonJson4List.fromJson(json, QuesMain.class);
        String resultCode = re.getResultCode();
        if ("0".equals(resultCode)) {
            // 发送给Fragment课程作业
            Intent intent = new Intent(Constants.PLAY_VIDEO_COURSE_ACTION);
            intent.putExtra("json", exerciseJosn);
            sendBroadcast(intent);
            int isLearn = re.getIsLearn();
            re.getTimes();
            int isCache = re.getIsCache();
            re.getIsTime();
            allList = (ArrayList<QuesMain>) re.getList();
            singleList.clear();
            if (null != allList && !allList.isEmpty() && 2 != isLearn) {
                // When isCache is 1, the response is stored under searchId with the first learn
                // state, so the next load of this lesson takes the local path in getExerciseData.
                if (1 == isCache) {
                    learnState = Constants.learnStateArr[0];
                    mDBExerciseHelper.insert(searchId, learnState, json, subCount, currentPos);
                }
                for (int i = 0; i < allList.size(); i++) {
                    QuesMain mQuesMain = allList.get(i);
                    String type = mQuesMain.getType();
                    if ("1".equals(type)) {
                        singleList.add(mQuesMain);
                    }
                }
            }
        }
    }

    /**
     * 显示SeekBar位置
     * @param size
     */
    private void seekBar(long size) {
        // Maps a millisecond position onto the bar's range, and only while playing. Example: max
        // 100, size 30000 and duration 120000 give progress 25.
        if (videoView.isPlaying()) {
            long mMax = videoView.getDuration();
            int sMax = mSeekBar.getMax();
            mSeekBar.setProgress((int) ((sMax * size) / mMax));
        }
    }

    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Only a completion without a recorded error counts as a finish: it broadcasts the
                // lesson update, reports the final seconds and offers to go to the homework tab.
                if (playError != 1 && playError != 200
                    && playError != 700 && mVideoMain != null) {
                    // 表示正常播放完成
                    sendBroadcast(new Intent(Constants.UPDATE_LESSON_ACTION));
                    long time;
                    time = Math.round(videoView.getCurrentPosition() / 1000);
                    videoPlayerProgress(playLessonId, playcourseId, userId, shal, mVideoMain.getId(),
                        time + "");
                    String msg = getResources().getString(R.string.course_video_look_finish);
                    // Kept in the dialog field so onDestroy can dismiss it if it is still showing.
                    dialog = new DialogConfirm(CourseDetailFragmentAct.this, msg, "结束提示", "好", "晚点再去");
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            CourseParams params = new CourseParams(Constants.COURSE_JOB_ACTIVITY, View.VISIBLE,
                                "作业", Constants.COURSE_ARR[0]);
                            setIntentClass(MyCourseAct.class, params);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Runs on every completion, errors included, so the last position is kept and the
                // stream is released.
                pauseSize = videoView.getCurrentPosition();
                videoView.stopPlayback();
            }
        };
    }

    private MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener() {
        return new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Shows the VideoView's own buffer percentage rather than the percent argument.
                tv_buff.setText(videoView.getBufferPercentage() + "%");
            }

        };
    }

    private MediaPlayer.OnErrorListener getOnErrorListener() {
        return new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Records the error code so the completion listener can tell an error end from a
                // normal one; returning false marks the error as not handled here.
                playError = what;
                return false;
            }
        };
    }

    private MediaPlayer.OnInfoListener getOnInfoListener() {
        return new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Buffering pauses playback and shows the progress view, and the end of
                    // buffering resumes it. The isPlay checks stop either step from running twice.
                    if (isPlay){
                        linear_pd.setVisibility(View.VISIBLE);
                        videoView.pause();
                        isPlay = false;
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (!isPlay){
                        linear_pd.setVisibility(View.GONE);
                        videoView.start();
                        isPlay = true;
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                    // For a download-rate change, extra carries the rate that is shown beside the
                    // unit text.
                    tv_sudu.setText(extra + "kb/s");
                    break;
                }
                return true;
            }
        };
    }

    private MediaPlayer.OnPreparedListener getOnPreparedListener(final String uri) {
        return new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                linear_pd.setVisibility(View.GONE);
                // HTTP streams get a 1024*1000-byte buffer and local files get 0. The player then
                // seeks to any saved pauseSize before play continues.
                if (uri.startsWith("http")) {
                    videoView.setBufferSize(1024 * 1000);
                } else {
                    videoView.setBufferSize(0);
                }
                tv_end_time.setText("/" + StringUtils.generateTime(videoView.getDuration()));
                if (pauseSize > 0) {
                    seekBar(pauseSize);
                    videoView.seekTo(pauseSize);
                }
                Log.i("AAA", "^^^^^^^^^^^^^^^^^^^播放了^^^^^^^^^^^^^^^^^^^");
                if (MONITOR_TIME != 0 && isMonitor == 1) {
                    // Because mThread is never cleared, the monitoring tick started for the first
                    // monitored lesson also serves every later lesson.
                    if (null == mThread) {
                        mThread = new Thread(playRun);
                        mThread.start();
                    }
                }
            }
        };

    }

    private void setSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released thumb back to milliseconds: progress 50 of 100 on a 120000
                // ms video seeks to 60000. The multiplication is done in long because getDuration
                // returns long.
                int value = (int) ((seekBar.getProgress() * videoView.getDuration() / seekBar.getMax()));
                videoView.seekTo(value);
                videoView.start();
                isPlay = true;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses while the user drags so the position loop and the monitoring tick do not
                // count that time.
                isPlay = false;
                videoView.pause();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Reposts itself through mHandler every second to refresh the time text and the bar; onDestroy
     * stops it with removeCallbacksAndMessages.
     */
    Runnable updateTimeRun = new Runnable() {

        public void run() {
            mHandler.postDelayed(this, 1000);
            mHandler.sendEmptyMessage(UPDATE_PLAY_TIME);
        }
    };
    /**
     * Sends a tick only while the video is actually playing in a monitored lesson, so paused or
     * buffering time does not lower the countdown.
     */
    Runnable playRun = new Runnable() {

        public void run() {
            mHandler.postDelayed(this, 1000);
            if (videoView != null && isPlay && videoView.isPlaying() && isMonitor == 1) {
                mHandler.sendEmptyMessage(PLAY_VIDEO);
            }
        }
    };
    /**
     * 显示视频播放时间，使用了Handler机制
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        // Every message runs on the main thread, which is what lets the runnables above touch the
        // views and the player safely.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String time;
            switch (msg.what) {
            case UPDATE_PLAY_TIME:
                if (videoView != null) {
                    time = StringUtils.generateTime(videoView.getCurrentPosition());
                    tv_play_time.setText(time);
                    seekBar(videoView.getCurrentPosition());
                }
                break;
            case QUIT_WINDOWS:
                // Acts only when the watched time read at lesson load is below the interval. The
                // text check quits only if nothing was typed; the question check quits unless a
                // choice was tapped. Both set autoQuit and go through the back handler.
                if (sawTime < MONITOR_TIME) {
                    if (singleList.isEmpty()) {
                        if (mCHYMonitorDialog != null && mCHYMonitorDialog.inputText.length() <= 0) {
                            mCHYMonitorDialog.dismiss();
                            autoQuit = true;
                            onClick(btn_back);
                            ToastShortMessage("本次学习无效");
                        }
                    } else {
                        if (mQuesMonitorDialog != null) {
                            if (mQuesMonitorDialog.isShowing()) {
                                mQuesMonitorDialog.dismiss();
                            }
                            if (!isInPut) {
                                autoQuit = true;
                                onClick(btn_back);
                                ToastShortMessage("本次学习无效");
                            }
                        }
                    }
                }
                break;
            case PLAY_VIDEO:
                // When the countdown reaches 0 it is reset and playback pauses. If no check is
                // still showing, monitorCount is raised and the current position is stored in
                // playMap; a check that is still showing is dismissed instead, and the count does
                // not advance.
                second--;

                Log.i("AAA", "监控时间second=" + second);
                if (second <= 0) {
                    second = MONITOR_TIME;
                    videoView.pause();
                    if (singleList.isEmpty()) {
                        if (mCHYMonitorDialog != null && videoView != null) {
                            if (!mCHYMonitorDialog.isShowing()) {
                                monitorCount += 1;
                                playMap.put(monitorCount, videoView.getCurrentPosition());
                            } else {
                                mCHYMonitorDialog.dismiss();
                            }
                        } else {
                            monitorCount += 1;
                            playMap.put(monitorCount, videoView.getCurrentPosition());
                        }
                        createCHYDialog();
                    } else {
                        if (mQuesMonitorDialog != null && videoView != null) {
                            if (!mQuesMonitorDialog.isShowing()) {
                                monitorCount += 1;
                                playMap.put(monitorCount, videoView.getCurrentPosition());
                            } else {
                                mQuesMonitorDialog.dismiss();
                            }
                        } else {
                            monitorCount += 1;
                            playMap.put(monitorCount, videoView.getCurrentPosition());
                        }
                        // Example: interval 300 and 300 played seconds raise monitorCount from 0
                        // to 1, store the live position in playMap[1], then open the
                        // multiple-choice check.
                        createQuesDialog();
                    }

                }
                break;
            case CIRCLE_PLAY:
                // A non-final timeout dismisses the open check. If the matching dialog field is
                // null, the message is dropped.
                if (singleList.isEmpty()) {
                    if (mCHYMonitorDialog == null)
                        break;
                    if (mCHYMonitorDialog.inputText.length() <= 0 && mCHYMonitorDialog.isShowing()) {
                        mCHYMonitorDialog.dismiss();
                    }
                } else {
                    if (mQuesMonitorDialog == null)
                        break;
                    if (mQuesMonitorDialog.isShowing()) {
                        mQuesMonitorDialog.dismiss();
                    }
                }
                // Rewinds to the position stored at the previous check. Example: checks stored at
                // 300000 and 600000 ms with monitorCount 2 seek back to 300000.
                pauseSize = playMap.get(monitorCount - 1);
                Log.i("AAA", "^^^^^^^^^^^^^循环播放^^^^^pauseSize=" + pauseSize);
                if (videoView != null) {
                    seekBar(pauseSize);
                    videoView.seekTo(pauseSize);
                    videoView.start();
                }
                second = MONITOR_TIME;
                break;
            }
        };
    };

    private void createCHYDialog() {
        // Text-entry check. On its countdown, times == 1 sends QUIT_WINDOWS and any other value
        // sends CIRCLE_PLAY.
        mCHYMonitorDialog = new MonitorDialog(this, false, monitorCount,
            new QuesMonitorDialog.OnMonitorBtnListener() {
                @Override
                public void onClick(View v, final String answer) {

                }

                @Override
                public void countDown(int times) {
                    if (times == 1) {
                        mHandler.sendEmptyMessage(QUIT_WINDOWS);
                    } else {
                        mHandler.sendEmptyMessage(CIRCLE_PLAY);
                    }
                }

            });
        mCHYMonitorDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry only shows a toast and keeps the dialog open. Wrong or right
                // entries open the matching result dialog with subAns false, so no answer is
                // submitted.
                int type = mCHYMonitorDialog.getInputContent();
                String title = getString(R.string.video_player_tv_title_finish);
                if (mCHYMonitorDialog.EMPTY == type) {
                    ToastShortMessage("输入不能为空");
                } else if (mCHYMonitorDialog.ERROR == type) {
                    dialog.dismiss();
                    String msg = getString(R.string.video_player_toast_reply_error);
                    createWrongDialog(title, msg, false);
                } else {
                    dialog.dismiss();
                    createRightDialog(title, false);
                }
            }
        });
        mCHYMonitorDialog.setCancelable(false);
        mCHYMonitorDialog.show();
    }

    private void createQuesDialog() {
        // Multiple-choice check built from the type "1" questions, with the same countdown routing
        // as the text check.
        mQuesMonitorDialog = new QuesMonitorDialog(this, singleList, monitorCount,
            new QuesMonitorDialog.OnMonitorBtnListener() {
                @Override
                public void onClick(View v, final String answer) {
                    String tag = (String) v.getTag();
                    isInPut = true;
                    if (null != tag) {
                        // The tapped view's tag is split on '#', and its first part is compared
                        // with the callback's answer; the wrong-answer text shows that answer as
                        // the correct one.
                        final String[] arr = tag.split("#");
                        String title = getString(R.string.video_player_tv_title_finish);
                        if (answer.equals(arr[0])) {
                            createRightDialog(title, true);

                        } else {
                            String msg = "回答错误，正确答案是" + answer + ",\n\r请继续观看视频！";
                            createWrongDialog(title, msg, true);
                        }
                    }
                }

                @Override
                public void countDown(int times) {
                    if (times == 1) {
                        mHandler.sendEmptyMessage(QUIT_WINDOWS);
                    } else {
                        mHandler.sendEmptyMessage(CIRCLE_PLAY);
                    }
                }
            });

        mQuesMonitorDialog.setCancelable(false);
        mQuesMonitorDialog.show();
    }

    /**
     * On confirm, resets the countdown, resumes playback and reports the progress. For
     * multiple-choice checks it also submits "1".
     */
    private void createRightDialog(String title, final boolean subAns) {
        DialogConfirm dialog = new DialogConfirm(this, getString(R.string.video_player_toast_reply_right),
            false, title);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                second = MONITOR_TIME;
                videoView.start();
                long time = Math.round(videoView.getCurrentPosition() / 1000);
                videoPlayerProgress(playLessonId, playcourseId, userId, shal, mVideoMain.getId(),
                    time + "");
                if (subAns) {

                    submitMonitorAnswer(playLessonId, playcourseId, userId, shal, "1");
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same flow as the right dialog, but a multiple-choice answer is submitted as "2".
     */
    private void createWrongDialog(String title, String msg, final boolean subAns) {
        DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                second = MONITOR_TIME;
                videoView.start();
                long time = Math.round(videoView.getCurrentPosition() / 1000);
                videoPlayerProgress(playLessonId, playcourseId, userId, shal, mVideoMain.getId(),
                    time + "");
                if (subAns) {
                    submitMonitorAnswer(playLessonId, playcourseId, userId, shal, "2");
                }

            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * 获取保存习题信息
     * @param re
     * @param mList
     * @return
     */
    protected String getSaveJson(CommonJson4List<?> re, List<QuesMain> mList) {
        // Copies the response header fields from re, together with the given question list, into a
        // QuseParams and serializes it with Gson.
        QuseParams params = new QuseParams();
        params.setResultCode(re.getResultCode());
        params.setVersion(re.getVersion());
        params.setCount(re.getCount());
        params.setTestId(re.getTestId());
        params.setIsTime(re.getIsTime());
        params.setDuration(re.getDuration());
        params.setIsSubmit(re.getIsSubmit());
        params.setIsCache(re.getIsCache());
        params.setIsLearn(re.getIsLearn());
        params.setTimes(re.getTimes());
        params.setList(mList);
        Gson gson = new Gson();
        return gson.toJson(params);
    }

    private class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared without case. lessonName is updated on every matching
            // broadcast, even when the same lesson is named again.
            if (null != intent && Constants.PLAY_VIDEO_ACTION.equalsIgnoreCase(intent.getAction())) {
                String lessonId = intent.getStringExtra("lessonId");
                String courseId = intent.getStringExtra("courseId");
                lessonName = intent.getStringExtra("lessonName");
                // Reloads only for a different course or lesson. Clearing mVideoMain makes the
                // screen, cache and back actions treat the video as missing until resolveVideoData
                // runs.
                if (!playcourseId.equals(courseId) || !playLessonId.equals(lessonId)) {
                    isPlay = false;
                    playLessonId = lessonId;
                    playcourseId = courseId;
                    mVideoMain = null;
                    singleList.clear();
                    lookPos = mLookLessonDBHelper.query(userId, playcourseId);
                    searchId = BaseDBOpenHelper.getSearchId(userId, playcourseId, playLessonId);
                    // 获取课时数据
                    getJSONData(lessonId, courseId, userId, shal, linear_pd);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(btn_back);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and dismisses any open dialogs.
        // removeCallbacksAndMessages(null) stops both one-second loops, because each reposts
        // itself only through mHandler.
        super.onDestroy();
        if (mPlayReceiver != null) {
            unregisterReceiver(mPlayReceiver);
        }
        if (mCHYMonitorDialog != null) {
            if (mCHYMonitorDialog.isShowing()) {
                mCHYMonitorDialog.dismiss();
            }
        }
        if (mQuesMonitorDialog != null) {
            if (mQuesMonitorDialog.isShowing()) {
                mQuesMonitorDialog.dismiss();
            }
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        videoView = null;
        isPlay = false;
        mHandler.removeCallbacksAndMessages(null);
        playRun = null;
        updateTimeRun = null;
        mCHYMonitorDialog = null;
        mQuesMonitorDialog = null;
        System.gc();

    }
}
