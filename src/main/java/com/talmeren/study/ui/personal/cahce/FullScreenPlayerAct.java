/*
 * Plays a lesson video full screen with Vitamio, either a network video described by a VideoMain
 * extra or a cached file described by a CacheParams extra, and hands the stop position and
 * remaining countdown back to the caller when the user leaves. Touches show the control bars, and
 * vertical slides change the volume on the right side or the brightness on the left, with
 * disHandler hiding them again after a delay. For network videos with monitoring on, playRun ticks
 * a countdown through mHandler that pauses playback at each interval and shows a question dialog.
 * The answer then resumes play, rewinds to the previous checkpoint in playMap, or ends the
 * session. Playback position and answers are posted to the server, and an expired session leads to
 * a re-login with the stored credentials.
 */
package com.talmeren.study.ui.personal.cahce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.dialogs.MonitorDialog;
import com.talmeren.study.common.dialogs.QuesMonitorDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.entitys.LandingMain;
import com.talmeren.study.entitys.home.VideoMain;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.utils.AppSignature;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.view.CustomToast;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, Vitamio player events and surface callbacks. The surface
 * callbacks and several player callbacks are empty, so playback state lives in the fields below
 * and in the handlers.
 */
public class FullScreenPlayerAct extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Values for GESTURE_FLAG, whose start value 0 means no slide mode is chosen yet. The flag is
     * not reset after a gesture, so a scroll that starts in the middle band of the screen keeps
     * the mode chosen by the previous gesture.
     */
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;

    private AudioManager mAudioManager;
    private int mMaxVolume; // 最大音量
    /**
     * -1 means the stream volume must be re-read at the next volume slide. endGesture puts it back
     * to -1, so each gesture slides relative to the volume at its own start.
     */
    private int currentVolume = -1; // 当前音量
    /**
     * -1 means the window brightness must be re-read at the next brightness slide. endGesture
     * resets it after every touch.
     */
    private float mBrightness = -1f; // 当前亮度

    private VideoView videoView; // 播放器的载体
    private FrameLayout fLayout; // 顶部控制条
    private LinearLayout layout; // 底部控制条
    private ImageView imageView; // 锁屏按钮
    private Button fontbButton;
    private Button playbButton;
    private Button nextButton; // 顶部控制条，回退，播放，前进按钮
    private TextView tv_nofull; // 小窗口播放button
    /**
     * Loading view, shown until onPrepared and again while the player buffers.
     */
    private View bar; // 初始加载点
    private TextView sudu; // 网络速度
    private TextView sudu2;
    private TextView textViewBF; // 缓存的百分比
    private TextView play_time; // 影片播放进度时间
    private TextView endTime; // 影片最终的时间
    private TextView timeTextView; // 显示系统时间
    private SeekBar seekBar;
    /**
     * Holds the network URL for VideoMain playback or the local path for cached playback.
     * onPrepared sets a buffer size only when it starts with http.
     */
    private String urls = ""; // 本地或服务器返回的url地址
    private String timeString; // 手机系统时间
    /**
     * Set when leaving or destroying, and stops upDateSeekBar from rescheduling itself.
     */
    private boolean isFinish; // 是否已结束
    /**
     * Tracks whether playback is meant to be running. The buffering, seek-drag and play-button
     * code flip it, and playRun only counts down while it is true.
     */
    private boolean isPlay; // 是否还在播放 ,true还在播放
    private long size; // 时间参数
    /**
     * Position in milliseconds. It starts as the resume point passed in by the caller and is
     * updated in onPause and on exit; onPrepared and onResume seek to it when it is above zero.
     */
    private long pauseSize = 0; // 退出时记录当前时间
    private boolean isLock; // 锁屏(true锁了，false时解锁)
    private upDateSeekBar update; // 本地影片播放是更新进度条
    /**
     * Set on each ACTION_DOWN so that the first onScroll of a touch picks volume or brightness
     * from where the touch began.
     */
    private boolean firstScroll = false;
    private View mVolumeBrightnessLayout; // 音量、亮度布局
    private ImageView mOperationBg; // 音量、亮度细线条
    private ImageView mOperationPercent; // 音量、亮度粗线条
    private GestureDetector mGestureDetector;// 手势事件监听
    private int GESTURE_FLAG = 0;
    /**
     * Whichever of these two the intent carries picks network or cached playback. A null
     * mVideoMain is treated as cached playback throughout.
     */
    private VideoMain mVideoMain = null;// 判断是，播放的视屏。
    private CacheParams params = null; // 判断是否播放缓存视频

    private DBExerciseHelper mDBExerciseHelper;

    private boolean isDragEnabled = false;
    private ApplicationVar appvar;
    private String userId;// 用户id
    private ArrayList<QuesMain> allList;
    /**
     * Holds questions of type "1" taken from allList. When it is empty, the typed-answer
     * MonitorDialog is used instead of the choice dialog.
     */
    private ArrayList<QuesMain> singleList = new ArrayList<QuesMain>();
    private int subCount = 0; // 已经做过的题目数
    private int currentPos = 0; // 当前观看到的题目位置
    private CommonJson4List<?> re = null;
    private PopupWindow pWindow;
    private String lessonId; // 课程--具体一节课的id
    private String courseId; // 课程Id
    private String shal;// 安全令牌
    private String searchId;
    /**
     * Only the value 1 starts the question countdown in onPrepared. Cached playback forces it to
     * 0.
     */
    private int isMonitor; // 是否需要监控
    /**
     * Holds the last error code from onError. Its start value is none of the codes that make
     * onCompletion skip its reporting.
     */
    private int playError = -11; // 播放过程中出错Error
    private int learnState;// 学习状态
    /**
     * Compared with MONITOR_TIME when a question ends with QUIT_WINDOWS. An unanswered question
     * stops the session only while this value is smaller.
     */
    private int sawTime; // 有效时间
    private DialogConfirm againDialog;

    /**
     * 刷新系统时间和播放进度
     */
    Handler mSeekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the activity, so views are touched there even though
            // upDateSeekBar first posts from a worker thread. substring(11, 16) of a Timestamp
            // string in the yyyy-mm-dd hh:mm:ss.f form is its hh:mm part.
            if (videoView != null) {
                // 获取系统时间
                timeString = new Timestamp(System.currentTimeMillis()).toString().substring(11, 16);
                timeTextView.setText(timeString);
                play_time.setText((StringUtils.generateTime(videoView.getCurrentPosition())));
                if (videoView != null) {
                    seekBar(videoView.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Message 0 hides the volume and brightness overlay. Any other message hides both control
     * bars, the lock button and pWindow. endGesture posts 0 after one second and 1 after four
     * seconds.
     */
    private Handler disHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mVolumeBrightnessLayout.setVisibility(View.GONE);
            } else {
                fLayout.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (pWindow != null && pWindow.isShowing()) {
                    pWindow.dismiss();
                }
            }
        }

        ;
    };

    /**
     * 初始化View和注册监听器
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras decide the mode. A VideoMain extra means network playback with optional
        // questions, and a CacheParams extra means cached playback with questions off. The Vitamio
        // library check runs only for the cached case; when it fails, onCreate returns before any
        // view is set up.
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        mVideoMain = (VideoMain) mIntent.getSerializableExtra("VideoMain");
        params = (CacheParams) mIntent.getSerializableExtra("cache");
        if (params != null && !LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.full_screen_player_act);
        appvar = (ApplicationVar) getApplication();
        // The user id and the stored value in shal are read once here and reused by every upload
        // and answer post.
        userId = appvar.GetValue(Constants.KEY_USER_ID, "");
        shal = appvar.GetValue(Constants.APP_SHAI_KEY, "");
        // 视屏对象拿到对应的Url，
        if (mVideoMain != null) {
            Log.i("AAA", "网页全屏");
            urls = mVideoMain.getVideoAddr();
            // Resume position in milliseconds from the caller. onPrepared seeks to it once the
            // video is ready.
            pauseSize = mIntent.getLongExtra("position", 0);
            courseId = mIntent.getStringExtra("courseId");
            lessonId = mIntent.getStringExtra("lessonId");
            String exerciseJosn = mIntent.getStringExtra("json");
            // Choice questions are collected from the JSON so the countdown can show the choice
            // dialog. With no type "1" entries, the typed-answer dialog is used instead.
            if (!"".equals(exerciseJosn)) {
                re = CommonJson4List.fromJson(exerciseJosn, QuesMain.class);
                learnState = mIntent.getIntExtra("learnState", 0);
                subCount = mIntent.getIntExtra("subCount", 0);
                currentPos = mIntent.getIntExtra("notDo", 0);
                allList = (ArrayList<QuesMain>) re.getList();
                if (allList != null) {
                    for (int i = 0; i < allList.size(); i++) {
                        QuesMain mQuesMain = allList.get(i);
                        String type = mQuesMain.getType(); // 题目类型
                        if ("1".equals(type)) {// 单项
                            singleList.add(mQuesMain);
                        }
                    }
                }
            }
            // Interval in seconds between questions. It stays 0 when the value is missing or
            // empty, and 0 keeps playRun from starting in onPrepared.
            String time = mVideoMain.getInterval();
            if (time != null && !"".equals(time))
                MONITOR_TIME = Integer.valueOf(time); // 弹出考题时间间隔
            String saw = mVideoMain.getVideoSaw();
            if (saw != null && !"".equals(saw))
                sawTime = Integer.valueOf(saw);
            // 获取倒计时秒数second
            second = mIntent.getIntExtra("countdown", 0);
            isMonitor = mVideoMain.getIsMonitor();
            // playMap keys are question counts and its values are checkpoint positions in
            // milliseconds that CIRCLE_PLAY rewinds to. When resuming past the first interval, the
            // checkpoint is the last whole interval before the resume point. For example,
            // pauseSize 125000 gives look 125, and with MONITOR_TIME 60 this stores 1 -> 120000.
            // Otherwise 0 -> 0 is stored.
            playMap.clear();
            int look = (int) (pauseSize / 1000); // 继续观看时间 -单位（秒）
            if (MONITOR_TIME > 0 && look > MONITOR_TIME) {
                monitorCount++;
                int pre = (look / MONITOR_TIME) * MONITOR_TIME;
                playMap.put(monitorCount, ((long) pre) * 1000);
            } else {
                playMap.put(monitorCount, 0L);
            }
            searchId = BaseDBOpenHelper.getSearchId(userId, courseId, lessonId);
        }
        if (params != null) {
            Log.i("AAA", "缓存全屏");
            urls = params.getPath();
            // Cached playback never asks questions: isMonitor 0 keeps playRun from starting, and
            // second 0 is what goes back to the caller.
            isMonitor = 0; // /不提问
            second = 0;
        }
        // initView must run before play, which uses videoView. The step buttons stay disabled
        // until onPrepared, because there is no duration to step through before the video is
        // ready.
        initView();
        nextButton.setEnabled(false);
        fontbButton.setEnabled(false);
        play();
        // Receives refreshed question lists while the video plays. It is unregistered in
        // onDestroy.
        mCourseReceiver = new CourseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.PLAY_VIDEO_COURSE_ACTION);
        registerReceiver(mCourseReceiver, filter);
        // 保持屏幕常亮并解除锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the screen on and lets the player show over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        ;
    }

    /**
     * Looks up the views and reads the music stream's maximum and current volume for slides. For
     * network video, the seek bar and step buttons follow getIsDrag() == 1; cached video leaves
     * them as the layout sets them. The method ends by starting the one-second refresh loop.
     */
    private void initView() {
        mDBExerciseHelper = new DBExerciseHelper(this);
        seekBar = (SeekBar) findViewById(R.id.full_screen_player_act_seekBar);
        fLayout = (FrameLayout) findViewById(R.id.full_screen_player_act_title_fl);
        fLayout.setVisibility(View.GONE);// 隐藏控制条
        layout = (LinearLayout) findViewById(R.id.full_screen_player_act_buttom_lin);
        layout.setVisibility(View.GONE);// 隐藏控制条
        videoView = (VideoView) findViewById(R.id.full_screen_player_act_surface_view);
        imageView = (ImageView) findViewById(R.id.full_screen_player_act_image_lock);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.GONE);
        bar = findViewById(R.id.full_screen_player_act_pb);
        sudu = (TextView) findViewById(R.id.full_screen_player_act_sudu);
        sudu2 = (TextView) findViewById(R.id.full_screen_player_act_sudu2);
        // 全屏变小屏显示
        tv_nofull = (TextView) findViewById(R.id.full_screen_player_act_tv_nofull);
        tv_nofull.setOnClickListener(this);
        textViewBF = (TextView) findViewById(R.id.full_screen_player_act_buff);
        play_time = (TextView) findViewById(R.id.full_screen_player_act_play_time);
        endTime = (TextView) findViewById(R.id.full_screen_player_act_play_end_time);
        TextView nametTextView = (TextView) findViewById(R.id.full_screen_player_act_movie_name);
        // 显示影片名称
        if (mVideoMain != null)
            nametTextView.setText(mVideoMain.getName());
        if (params != null)
            nametTextView.setText(params.getName());
        timeTextView = (TextView) findViewById(R.id.full_screen_player_act_movie_time);
        // 获取系统时间
        timeString = new Timestamp(System.currentTimeMillis()).toString().substring(11, 16);
        timeTextView.setText(timeString);
        fontbButton = (Button) findViewById(R.id.full_screen_player_act_font);
        fontbButton.setOnClickListener(this);
        playbButton = (Button) findViewById(R.id.full_screen_player_act_play);
        playbButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.full_screen_player_act_next);
        nextButton.setOnClickListener(this);
        mVolumeBrightnessLayout = findViewById(R.id.full_screen_player_act_operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.full_screen_player_act_operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.full_screen_player_act_operation_percent);
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setListener();
        if (mVideoMain != null) {
            int isDrag = mVideoMain.getIsDrag();
            if (1 == isDrag) {
                isDragEnabled = true;
                fontbButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                isDragEnabled = false;
                fontbButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
            seekBar.setEnabled(isDragEnabled);
        }
        // The first run happens on a new thread, but run only sends to mSeekHandler and
        // reschedules itself there, so later runs are on the handler's thread. The loop stops once
        // isFinish turns true.
        update = new upDateSeekBar(); // 无论视屏从服务器中时从手机里取，都能够改变seekBar
        new Thread(update).start();
    }

    /**
     * 滑动改变声音大小
     * 
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // percent is the slide distance as a fraction of screen height. It is scaled to volume
        // steps, added to the volume read at gesture start, and clamped to 0..max. With max 15,
        // start volume 5 and percent 0.2, index is 3 + 5 = 8, and the fill bar gets 8/15 of the
        // full bar's width. Flags 0 means the system shows no volume panel of its own.
        if (currentVolume == -1) {
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume < 0)
                currentVolume = 0;
            // 显示
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        int index = (int) (percent * mMaxVolume) + currentVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0){
            index = 0;
        }
        
        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        
        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = findViewById(R.id.full_screen_player_act_operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }
    
    /**
     * 滑动改变屏幕亮度
     * 
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // A window brightness of zero or below, including the -1 a window uses when following the
        // system setting, starts the slide at 0.5. The result is kept within 0.01..1 so the screen
        // never goes fully dark. From 0.5, a slide of 0.3 gives 0.8, and the bar width becomes
        // that fraction of the full bar.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
            // 显示
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.full_screen_player_act_operation_full).getLayoutParams().width *
                lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }
    
    /**
     * 开始播放
     */
    private void play() {
        // isPlay is set first so playRun and the play button treat the player as running from the
        // start. Any earlier stream is stopped, then network video is opened by URI and cached
        // video by path. Exceptions are only logged.
        isPlay = true;
        try {
            if (videoView != null)
                videoView.stopPlayback();
            if (mVideoMain != null) {
                Log.i("AAA", "播放网络地址urls=" + urls);
                videoView.setVideoURI(Uri.parse(urls));
            } else {
                Log.i("AAA", "播放缓存地址urls=" + urls);
                videoView.setVideoPath(urls);
            }
            Log.i("AAA", "-----------------------------开始播放---------------------------------");
            videoView.setOnCompletionListener(this);
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnInfoListener(this);
            videoView.setOnPreparedListener(this);
            videoView.requestFocus();

        } catch (Exception e) {
            Log.i("hck", "PlayActivity " + e.toString());
        }
    }

    /**
     * SeekBar公用方法
     * 
     * @param size
     */
    private void seekBar(long size) {
        // Maps a position in milliseconds onto the seek bar's range, and only while the player is
        // playing. size is a long, so sMax * size cannot overflow an int. With duration 600000,
        // max 100 and position 150000, the progress is 25.
        if (videoView.isPlaying()) {
            long mMax = videoView.getDuration();
            int sMax = seekBar.getMax();
            int currProcess = (int) (sMax * size / mMax);
            seekBar.setProgress(currProcess);
        }
    }

    // SeekBar拖动监听
    private void setListener() {
        // Dragging pauses playback. Releasing converts the progress back to milliseconds, seeks
        // there and restarts; progress 25 of 100 on a 600000 ms video seeks to 150000.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlay = false;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int pos = (int) (progress * videoView.getDuration() / seekBar.getMax());
                videoView.seekTo(pos);
                videoView.start();
                isPlay = true;
            }
        });
    }

    /**
     * 添加手势监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the gesture detector does not consume fall through to this switch. A press shows
        // the lock button and, unless locked, both control bars. A release starts the hide timers
        // through endGesture.
        boolean result = true;
        if (!mGestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下，初始化
                firstScroll = true;
                if (!isLock) {
                    fLayout.setVisibility(View.VISIBLE);// 顶部控制条
                    layout.setVisibility(View.VISIBLE);// 底部控制条
                }
                imageView.setVisibility(View.VISIBLE);// 锁屏、解锁
                break;
            case MotionEvent.ACTION_UP:
                // 手指放开，结束
                endGesture();
                break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }
    
    /**
     * Clears the sentinels so the next slide re-reads volume and brightness, then restarts both
     * hide timers. Removing pending messages first means only the latest release sets the delay.
     */
    private void endGesture() {
        // 释放，初始化
        currentVolume = -1;
        mBrightness = -1f;
        disHandler.removeMessages(0);
        disHandler.sendEmptyMessageDelayed(0, 1000);

        // 释放，初始化
        disHandler.removeMessages(1);
        disHandler.sendEmptyMessageDelayed(1, 4000);
    }
    
    /**
     * 点击控制条锁屏与解锁时，隐藏和显示控制条
     * 
     * @param v
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onClick(View v) {
        // The lock case only swaps the icon and isLock. While locked, onTouchEvent keeps the
        // control bars hidden, but the lock button still appears so it can be unlocked.
        switch (v.getId()) {
        case R.id.full_screen_player_act_image_lock:
            if (isLock) {
                isLock = false;
                imageView.setBackgroundResource(R.drawable.lock_off);
            } else {
                isLock = true;
                imageView.setBackgroundResource(R.drawable.lock_on);
            }
            break;
        case R.id.full_screen_player_act_font:
            videoView.pause();
            if (videoView != null) {
                // Steps back a tenth of the duration: at 100000 ms of a 600000 ms video, it seeks
                // to 40000.
                size = videoView.getCurrentPosition() - videoView.getDuration() / 10;
                videoView.seekTo(size);
                videoView.start();
            }
            break;
        case R.id.full_screen_player_act_play:
            // Pausing also disables the seek bar. Resuming re-enables it only when dragging is
            // allowed.
            if (isPlay) {
                videoView.pause();
                playbButton.setBackgroundResource(R.drawable.player_play_highlight);
                isPlay = false;
                seekBar.setEnabled(false);
            } else {
                playbButton.setBackgroundResource(R.drawable.player_pause_highlight);
                videoView.start();
                isPlay = true;
                seekBar.setEnabled(isDragEnabled);
            }
            break;
        case R.id.full_screen_player_act_next:
            videoView.pause();
            if (videoView != null) {
                // Steps forward a tenth of the duration: at 100000 ms of a 600000 ms video, it
                // seeks to 160000.
                size = videoView.getCurrentPosition() + videoView.getDuration() / 10;
                videoView.seekTo(size);
                videoView.start();
            }
            break;
        case R.id.full_screen_player_act_tv_nofull:
            // 释放资源
            pauseSize = videoView.getCurrentPosition();
            if (videoView != null) videoView.stopPlayback();
            isPlay = false;
            // Returns the stop position in milliseconds and the remaining countdown so the caller
            // can continue from the same point. isFinish ends the refresh loop.
            isFinish = true;
            Intent intent = new Intent();
            intent.putExtra("position", pauseSize);
            intent.putExtra("countdown", second);
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("hck", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    // 播放UI层
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Enables the step buttons disabled in onCreate, hides the loading view and shows the
        // total time. Network streams get a buffer of 1024 * 1000 = 1024000. A saved position is
        // restored here because seeking needs a prepared player.
        nextButton.setEnabled(true);
        fontbButton.setEnabled(true);
        bar.setVisibility(View.GONE);
        if (urls.startsWith("http")) {
            videoView.setBufferSize(1024 * 1000); // 设置缓存大小
        }
        endTime.setText(StringUtils.generateTime(videoView.getDuration()));
        if (pauseSize > 0) {
            seekBar(pauseSize);
            videoView.seekTo(pauseSize);
        }
        Log.i("AAA", "^^^^^^^^^^^^^^^^^^^播放了^^^^^^^^^^^^^^^^^^^");
        // The question countdown runs only for network video with a non-zero interval and
        // monitoring set to 1.
        if (mVideoMain != null && MONITOR_TIME != 0 && isMonitor == 1)
            new Thread(playRun).start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The position is divided by 1000 as integers before rounding, so 59999 ms reports 59
        // seconds. Cached playback and the error codes 1, 200 and 700 recorded by onError end
        // here, with no broadcast, upload or dialog.
        long time = Math.round(videoView.getCurrentPosition() / 1000);
        videoView.stopPlayback();
        if (mVideoMain == null || playError == 1 || playError == 200 || playError == 700) return;
        
        // 播放完毕广播更新课程信息
        sendBroadcast(new Intent(Constants.UPDATE_LESSON_ACTION));
        
        // 播放完毕，上传播放时间
        videoPlayerProgress(lessonId, courseId, userId, shal, mVideoMain.getId(), "" + time);
        // Only the confirm button gets a listener here; it opens MyCourseAct with a CourseParams
        // for the job activity. Touches outside the dialog do not close it.
        String msg = getResources().getString(R.string.course_video_look_finish);
        DialogConfirm dialog = new DialogConfirm(this, msg, "结束提示", "好", "晚点再去");
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.dismiss();
                
                CourseParams param = new CourseParams(Constants.COURSE_JOB_ACTIVITY, View.VISIBLE,
                        "作业", Constants.COURSE_ARR[0]);
                Intent intent = new Intent(FullScreenPlayerAct.this, MyCourseAct.class);
                intent.putExtra("intentTag", param);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the view's own buffer percentage rather than the percent argument.
        textViewBF.setText(videoView.getBufferPercentage() + "%");
    }

    /**
     * 配置变化时重设视频布局
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the zoom layout so the video fills the new screen size.
        videoView.setVideoLayout(VideoView.VIDEO_LAYOUT_ZOOM, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only records the code. Returning false leaves the player's default error handling in
        // place.
        playError = what;
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses playback and shows the loading view; buffering end hides it and
        // resumes. Checking isPlay makes each of these run once per stall. Returning true marks
        // every info event as handled.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 开始缓冲
            if (isPlay) {
                bar.setVisibility(View.VISIBLE);
                videoView.pause();
                isPlay = false;
            }
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲结束
            if (!isPlay) {
                bar.setVisibility(View.GONE);
                videoView.start();
                isPlay = true;
            }
            break;
        // 下载速度
        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
            // For this event, extra carries the download rate, which is written to both speed
            // labels.
            sudu.setText(extra + "kb/s");
            sudu2.setText(extra + "kb/s");
            break;
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * 恢复播放
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when playback was meant to be running but the player has stopped. It seeks
        // back to the position saved in onPause first.
        if (videoView != null & isPlay & !videoView.isPlaying()) {
            if (pauseSize > 0) {
                seekBar(pauseSize);
                videoView.seekTo(pauseSize);
            }
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Saves the position so onResume, or a later exit, continues from here.
            pauseSize = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * 手势监听事件内部类
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the start of the touch and e2 the current point, so the slide is measured from
            // where the finger went down, not from the last scroll. Only the first scroll of a
            // touch picks the mode. A start right of 3/5 of the width chooses volume and a start
            // left of 2/5 chooses brightness; on a 1000 px wide screen, that means beyond 600 or
            // before 400.
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            if (firstScroll) { // 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
                // 显示
                mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                if (mOldX > windowWidth * 3.0 / 5) {// 右边滑动
                    mOperationBg.setImageResource(R.drawable.video_volumn_bg);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                } else if (mOldX < windowWidth * 2.0 / 5) {// 左边滑动
                    mOperationBg.setImageResource(R.drawable.video_brightness_bg);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                }
            }

            if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    // Volume changes only on mostly vertical moves. An upward slide gives a
                    // positive fraction, which raises the level.
                    onVolumeSlide((mOldY -y) / windowHeight);
                }
            } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                // Brightness has no vertical check, so any scroll in this mode adjusts it.
                onBrightnessSlide((mOldY - y) / windowHeight);
            }

            firstScroll = false;// 第一次滑动结束
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    class upDateSeekBar implements Runnable {
        @Override
        public void run() {
            // Each run sends one refresh message and posts itself again a second later. Once
            // isFinish is set, it neither refreshes nor reschedules.
            if (!isFinish) {
                // 显示系统时间和播放的时间
                mSeekHandler.sendMessage(Message.obtain());
                mSeekHandler.postDelayed(update, 1000);
            }
        }
    }
    
 // ********************************************************************************************************
 // **************                                 视屏播放监听                                             **************
 // ********************************************************************************************************
    
    private int MONITOR_TIME = 0; // 监控间隔 --单位（秒）
    /**
     * Counts the questions shown. It indexes playMap, and CIRCLE_PLAY reads the entry one below
     * it.
     */
    private int monitorCount = 0; // 出题次数
    /**
     * Decremented by playRun once per second of active playback. At zero it is reset to
     * MONITOR_TIME and a question appears.
     */
    private int second; // 监控倒计时秒数
    /**
     * Maps a question count to the playback position in milliseconds recorded when that question
     * appeared.
     */
    private HashMap<Integer, Long> playMap = new HashMap<Integer, Long>();
    private MonitorDialog mCHYMonitorDialog = null;
    private QuesMonitorDialog mQuesMonitorDialog = null;
    /**
     * Message codes for mHandler: a countdown tick, leaving after a question, and replaying from
     * the last checkpoint.
     */
    private final int PLAY_VIDEO = 100;
    private final int QUIT_WINDOWS = 99;
    private final int CIRCLE_PLAY = 101;
    /**
     * Set when a choice answer is clicked. QUIT_WINDOWS ends the session only while it is false.
     */
    private boolean isInPut = false; // 是否已作答

    
    /**
     * 自定义倒计时线程
     */
    Runnable playRun = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself on mHandler every second before checking state, so it keeps
            // ticking while paused and only sends PLAY_VIDEO when playback is actually running.
            // The first run is on a new thread and later ones on mHandler's thread. onDestroy
            // removes it.
            mHandler.postDelayed(this, 1000);
            if (videoView != null && isPlay && videoView.isPlaying()) { // 时间显示倒计时秒钟
                mHandler.sendEmptyMessage(PLAY_VIDEO);
            }
        }
    };
    
    /**
     * 视屏播放过程中提问处理handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PLAY_VIDEO counts down and, at zero, pauses playback and opens a question dialog. If
            // the previous dialog of the same kind is still open, it is dismissed instead of a new
            // checkpoint being recorded, so monitorCount and playMap advance only for fresh
            // questions. Either way, a new dialog is created.
            switch (msg.what) {
            case PLAY_VIDEO:
                second--;
                Log.i("AAA", "监控时间second=" + second);
                if (second <= 0) {// 弹出题库
                    // Resetting here means the next question comes a full interval later, whatever
                    // the answer turns out to be.
                    second = MONITOR_TIME;
                    videoView.pause();
                    // 判断是视屏题库还是选择题库
                    if (singleList.isEmpty()) {
                        if (mCHYMonitorDialog != null && videoView != null) {
                            // 避免正在出题目
                            if (!mCHYMonitorDialog.isShowing()){
                                monitorCount++;
                                playMap.put(monitorCount, videoView.getCurrentPosition());
                            } else {
                                mCHYMonitorDialog.dismiss();
                            }
                        } else {
                            monitorCount++;
                            playMap.put(monitorCount, videoView.getCurrentPosition());
                        }
                        createCHYDialog();
                    } else {
                        if (mQuesMonitorDialog != null && videoView != null) {
                            if (!mQuesMonitorDialog.isShowing()) {
                                monitorCount++;
                                playMap.put(monitorCount, videoView.getCurrentPosition());
                            } else {
                                mQuesMonitorDialog.dismiss();// 取消一遍选择题的提示框
                            }
                        } else {
                            monitorCount++;
                            playMap.put(monitorCount, videoView.getCurrentPosition());
                        }
                        createQuesDialog();
                    }
                }
                break;
            case QUIT_WINDOWS:// 答对或超时
              // Applies only when sawTime is below the interval. Playback stops, and if the typed
              // answer is empty or no choice was clicked, the activity leaves full screen through
              // the exit-button path and reports the session as invalid.
              if (sawTime < MONITOR_TIME) {
                  if (videoView != null) videoView.stopPlayback();
                  if (singleList.isEmpty()) {
                      if (mCHYMonitorDialog == null) 
                          return;
                      if (mCHYMonitorDialog.inputText.length() <= 0) {
                          mCHYMonitorDialog.dismiss();
                          onClick(tv_nofull);
                          ToastShortMessage("本次学习无效");
                      }
                  } else {
                      if (mQuesMonitorDialog == null)
                          return;
                      if (mQuesMonitorDialog.isShowing()) 
                          mQuesMonitorDialog.dismiss();
                      if (!isInPut) {
                          onClick(tv_nofull);
                          ToastShortMessage("本次学习无效");
                      }
                  }
              }
                break;
            case CIRCLE_PLAY:// 重新观看
                // Closes the open question and rewinds to the checkpoint stored one question
                // earlier. With checkpoints 1 -> 60000 and 2 -> 120000 while monitorCount is 2,
                // playback restarts at 60000 ms, and the countdown restarts from the full
                // interval.
                if (singleList.isEmpty()) {
                    if (mCHYMonitorDialog == null) return; 
                    if (mCHYMonitorDialog.inputText.length() <= 0) {
                      if (mCHYMonitorDialog.isShowing()) 
                          mCHYMonitorDialog.dismiss();
                    }
                } else {
                    if (mQuesMonitorDialog == null) 
                        return; 
                    if (mQuesMonitorDialog.isShowing())
                        mQuesMonitorDialog.dismiss();
                }
                pauseSize = playMap.get(monitorCount - 1);
                if (videoView != null) {
                    seekBar(pauseSize);
                    videoView.seekTo(pauseSize);
                    videoView.start();
                }
                second = MONITOR_TIME;
                break;
            }
        }
    };
    
    /**
     * @Description: 考试
     */
    private void createCHYDialog() {
        // Builds the typed-answer question. The countdown callback routes 1 to QUIT_WINDOWS and
        // any other value to CIRCLE_PLAY. An empty answer only shows a toast and leaves the dialog
        // open. A wrong or right answer closes it and shows the result dialog with answer upload
        // off.
        mCHYMonitorDialog = new MonitorDialog(this, false, monitorCount,
                new QuesMonitorDialog.OnMonitorBtnListener() {
                    @Override
                    public void onClick(View v, String answer) {
                    }
        
                    @Override
                    public void countDown(int times) {
                        if (times == 1) {
                            mHandler.sendEmptyMessage(QUIT_WINDOWS);
                        } else {
                            mHandler.sendEmptyMessage(CIRCLE_PLAY);// 重新观看
                        }
                    }
                });
        mCHYMonitorDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int type = mCHYMonitorDialog.getInputContent();
                String title = getString(R.string.video_player_tv_title_finish);
                if (MonitorDialog.EMPTY == type) {
                    ToastShortMessage("输入不能为空");
                } else if (MonitorDialog.ERROR == type) { // 回答错误
                    dialog.dismiss();
                    String msg = getString(R.string.video_player_toast_reply_error);
                    createWrongDialog(title, msg, false);
                } else {
                    dialog.dismiss();
                    createRightDialog(title, false);
                }
            }
        });
        // Not cancelable, so the back key cannot skip the question.
        mCHYMonitorDialog.setCancelable(false);
        mCHYMonitorDialog.show();
    }
    
    /**
     * @Description: 选择题
     */
    private void createQuesDialog() {
        // Builds the choice question from singleList. The clicked option's tag holds fields
        // separated by #, and its first field is compared with answer; the wrong-answer message
        // names answer as the correct one. Both result dialogs then upload the answer state.
        mQuesMonitorDialog = new QuesMonitorDialog(this, singleList, monitorCount, new QuesMonitorDialog.OnMonitorBtnListener() {
            @Override
            public void onClick(View v, String answer) {
                String tag = (String) v.getTag();
                isInPut = true;
                if (tag != null) {
                    String[] arr = tag.split("#");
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
                    mHandler.sendEmptyMessage(CIRCLE_PLAY);// 重新观看
                }
            }
        });
        mQuesMonitorDialog.setCancelable(false);
        mQuesMonitorDialog.show();
    }
    
    /**
     * 回答正确
     * @param title
     */
    private void createRightDialog(String title, final boolean subAns) {
        // Dismissing this dialog resumes playback, restarts the countdown from the full interval
        // and uploads the position in whole seconds. For choice questions, it also posts answer
        // state 1.
        DialogConfirm dialog = new DialogConfirm(this, getString(R.string.video_player_toast_reply_right), false, title);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.dismiss();
                second = MONITOR_TIME;
                videoView.start();
                // 上传视屏播放时间
                long time = Math.round(videoView.getCurrentPosition() / 1000);
                videoPlayerProgress(lessonId, courseId, userId, shal, mVideoMain.getId(), "" + time);                            
                // 上传答案
                if (subAns) submitMonitorAnswer(lessonId, courseId, userId, shal, "1"); 
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * 回答错误
     * @param title
     * @param msg
     */
    private void createWrongDialog(String title, String msg, final boolean subAns) {
        // Behaves like the right-answer dialog but shows the given message, and for choice
        // questions posts answer state 2.
        DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.dismiss();
                second = MONITOR_TIME;
                videoView.start();
                // 上传视屏播放时间
                long time = Math.round(videoView.getCurrentPosition() / 1000);
                videoPlayerProgress(lessonId, courseId, userId, shal, mVideoMain.getId(), "" + time);
                // 上传答案
                if (subAns) submitMonitorAnswer(lessonId, courseId, userId, shal, "2");
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * 播放的时间
     * 
     * @param lessonId
     * @param courseId
     * @param uesrid
     * @param shal
     */
    protected void videoPlayerProgress(String lessonId, String courseId, String uesrid, String shal, String videoId, String playTime) {
        // Posts the position in seconds with the course, lesson, user and video ids, plus the
        // common fields from setRequestParamsData. A resultCode of 0 is silent. Codes 1 and 704
        // open the re-login dialog, each with its own message, and any other code shows a toast.
        // Without a network, only a toast is shown and nothing is sent.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastShortMessage(getResources().getString(R.string.dialog_network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("courseId", courseId);
            params.put("lessonId", lessonId);
            params.put("userId", uesrid);
            params.put("videoId", videoId);
            params.put("nowTime", playTime);
            params.put("content", "");
            setRequestParamsData(params, shal);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getAddressIp() + UriConfig.videoProgressUri, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String resultCode = jsonObject.getString("resultCode");
                            if (!"0".equals(resultCode)) {
                                if ("1".equals(resultCode)) {
                                    againLoginDialog(R.string.dialog_login_timeOut_again_1);
                                } else if ("704".equals(resultCode)) {
                                    againLoginDialog(R.string.dialog_login_timeOut_again_704);
                                } else {
                                    ToastShortMessage("时间上传失败");
                                }
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } 
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A failure with no response body gets the timeout message; one with a body
                    // gets the general network message.
                    if (content == null) {
                        ToastShortMessage(R.string.dialog_network_timeOut);
                    } else {
                        ToastShortMessage(R.string.dialog_network_message);
                    }
                }
            });

        }
    }
    
    /**
     * 监控答案上传
     * @param lessonId 课程Id
     * @param courseId 课程主键
     * @param uesrid 用户Id
     * @param shal 安全
     * @param answer 系统作答：1(答对),2(做错)
     */
    protected void submitMonitorAnswer(String lessonId, String courseId, String uesrid, String shal,
            String answer) {
        // Uses the same request fields and result handling as videoPlayerProgress, but sends
        // answerState instead of a time.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastShortMessage(getResources().getString(R.string.dialog_network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("courseId", courseId);
            params.put("lessonId", lessonId);
            params.put("answerState", answer);
            params.put("userId", uesrid);
            setRequestParamsData(params, shal);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getAddressIp() + UriConfig.videoAnsSubUri, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String resultCode = jsonObject.getString("resultCode");
                            if (!"0".equals(resultCode)) {
                                if ("1".equals(resultCode)) {
                                    againLoginDialog(R.string.dialog_login_timeOut_again_1);
                                } else if ("704".equals(resultCode)) {
                                    againLoginDialog(R.string.dialog_login_timeOut_again_704);
                                } else {
                                    ToastShortMessage("答案提交失败");
                                }
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } 
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (content == null) {
                        ToastShortMessage(R.string.dialog_network_timeOut);
                    } else {
                        ToastShortMessage(R.string.dialog_network_message);
                    }
                }

            });
        }
    }
    
    /**
     * Adds the common request fields. The signature is the stored value passed in, unlike
     * setPublicRequestParams, which computes one. The nonce is (random * 9 + 1) * 100000 cast to
     * int, always in 100000..999999; for example, random 0.5 gives 550000.
     */
    private void setRequestParamsData(RequestParams params, String shal) {
        params.put("region", "");
        params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
        params.put("clientType", Constants.DEVICE_TYPE);
        params.put("signature", shal);
        params.put("timestamp", "" + new Date().getTime());
        int nonce = (int) ((Math.random() * 9 + 1) * 100000);
        params.put("nonce", String.valueOf(nonce));
    }
    
    /** 服务器请求Ip地址 */
    protected String getAddressIp() {
        String ip = appvar.GetValue(Constants.KEY_IP, ""); // 服务器Ip地址
        if (!"".equals(UriConfig.IP))
            ip = "";
        return ip;
    }
    
    /**
     * A String is shown as is and an Integer is treated as a string resource id. Any other type
     * shows nothing.
     */
    protected void ToastShortMessage(Object msg) {
        if (msg instanceof String) {
            CustomToast toast = new CustomToast(this, (String) msg);
            toast.show(0);
        } else if (msg instanceof Integer) {
            CustomToast toast = new CustomToast(this, getString((Integer) msg));
            toast.show(0);
        }
    }
    
    /**
     * token过期，重新登录
     */
    protected void againLoginDialog(int resMsg) {
        // Any earlier re-login dialog is dismissed first so only one is shown. Confirming logs in
        // again with the stored user name and password, and does nothing when either is empty.
        // Errors while building the dialog are only printed.
        if (againDialog != null) {
            againDialog.dismiss();
            againDialog = null;
        }
        try {
            againDialog = new DialogConfirm(this, getString(resMsg), false);
            againDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    String userName = appvar.GetValue(Constants.KEY_USERNAME, "");
                    String pass = appvar.GetValue(Constants.KEY_PASSWORD, "");
                    if (!"".equals(userName) && !"".equals(pass))
                        againLoginService(userName, pass);
                }
            });
            againDialog.show();
            againDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 账号密码重新登录
     *
     * @param userName
     * @param pass
     */
    private void againLoginService(String userName, String pass) {
        // Posts the stored credentials with the common fields and a computed signature. On
        // resultCode 0, the returned user id, name, photo, school and token are saved and the
        // player closes. Any other code shows the account error toast.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastShortMessage(getResources().getString(R.string.dialog_network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("loginName", userName);
            params.put("password", pass);
            setPublicRequestParams(params, false);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getAddressIp() + UriConfig.landingUri, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (content != null) {
                        Gson gson = new Gson();
                        LandingMain result = gson.fromJson(content, LandingMain.class);
                        String resultCode = result.getResultCode();
                        if ("0".equals(resultCode)) {
                            appvar.saveValue(Constants.KEY_USER_ID, result.getUserId());
                            appvar.saveValue(Constants.KEY_USER_TRUE, result.getUserName());
                            appvar.saveValue(Constants.KEY_USER_HEAD, result.getPhoto());
                            appvar.saveValue(Constants.KEY_SCHOOL_NAME, result.getSchoolName());
                            appvar.saveValue(Constants.KEY_TOKEN, result.getToken());
                            ToastShortMessage("重新登录成功");
                            FullScreenPlayerAct.this.finish();
                        } else {
                            ToastShortMessage(R.string.text_account_pass_erroe);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (content == null) {
                        ToastShortMessage(R.string.dialog_network_timeOut);
                    } else {
                        ToastShortMessage(R.string.dialog_network_message);
                    }
                }

            });
        }
    }
    
    /** 添加公共请求头参数 */
    protected void setPublicRequestParams(RequestParams params, boolean isLogin) {
        // Signs the current token with a fresh timestamp and nonce through AppSignature. The
        // timestamp and nonce that are sent are the same ones that were signed. Passing isLogin as
        // true leaves the signature out.
        String nonce = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
        String timestamp = "" + new Date().getTime();
        String token = appvar.GetValue(Constants.KEY_TOKEN, "");
        String signature = AppSignature.Signature(token, timestamp, nonce);
        params.put("region", "");
        params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
        params.put("clientType", Constants.DEVICE_TYPE);
        if (!isLogin) 
            params.put("signature", signature);
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);
    }
    
    /**
     * 返回键退出全屏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through the exit-button path, so the caller still gets the position and
        // countdown before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            onClick(tv_nofull);
        }
        return super.onKeyDown(keyCode, event);
    }
        
    @Override
    protected void onDestroy() {
        // Stops playback and clears videoView; the null checks in mSeekHandler and playRun guard
        // against messages still queued after this point. isFinish stops the refresh loop, the
        // countdown runnable is removed from mHandler, and the receiver registered in onCreate is
        // unregistered.
        super.onDestroy();
        if (videoView != null) videoView.stopPlayback();
        videoView = null;
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
        }
        isPlay = false;
        isFinish = true;
        isPlay = false;
        re = null;
        mHandler.removeCallbacks(playRun);
        playRun = null;
        mCHYMonitorDialog = null;
        mQuesMonitorDialog = null;
        if (mCourseReceiver != null) unregisterReceiver(mCourseReceiver);
        if (againDialog != null && againDialog.isShowing()) {
            againDialog.dismiss();
        }
    }
    
    

    /**
     * Replaces the question list when a PLAY_VIDEO_COURSE_ACTION broadcast carries JSON with
     * resultCode 0. singleList is cleared and refilled with type "1" questions, so the next
     * question dialog uses the new set.
     */
    private class CourseReceiver extends BroadcastReceiver {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (Constants.PLAY_VIDEO_COURSE_ACTION.equalsIgnoreCase(intent
                    .getAction()))) {
                String json = intent.getStringExtra("json");
                CommonJson4List<?> re = CommonJson4List.fromJson(json, QuesMain.class);
                String resultCode = re.getResultCode();
                if (("0".equals(resultCode)) && re != null) {
                    allList = (ArrayList<QuesMain>) re.getList();
                    singleList.clear();
                    if (allList != null && !allList.isEmpty()) {
                        for (int i = 0; i < allList.size(); i++) {
                            QuesMain mQuesMain = allList.get(i);
                            String type = mQuesMain.getType(); // 题目类型
                            if ("1".equals(type)) {// 单项
                                singleList.add(mQuesMain);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private CourseReceiver mCourseReceiver; 

}
