/*
 * Holds app-wide settings as static fields: list page size, device type, database version,
 * preference file name and key names, intent extra keys, screen titles, activity tags, dialog
 * labels, local storage paths and broadcast action strings. Apart from INTENTTAG, every field is a
 * non-final public static, so any code can reassign it at run time. Fields built from other fields
 * are computed once at class initialization and do not follow later changes.
 */
package com.talmeren.study.config;

import android.os.Environment;

public class Constants {
	public static final String INTENTTAG					= "intentTag";
	
	/**
	 * Number of items requested per page; being non-final, a reassignment is seen by every later
	 * reader.
	 */
	public static int pageSize                              = 20; 
	public static String DEVICE_TYPE                        = "1";		//设备类型
	public static String APP_SHAI_KEY                       = "sha1";   //服务器sha1key值 
	public static int DB_VERSION                            = 1;        // 数据库版本号
	//SharedPreferences配置
	public static String SHARED_PREFERENCE_NAME             = "study";
	public static String KEY_IP                             = "ip";         // ip地址
	public static String KEY_ISREMEMBER                     = "remember";   //是否记住用户名
	public static String KEY_USERNAME                       = "userName";   // 用户名 
	public static String KEY_USER_ID                        = "userId";     // 用户Id
	public static String KEY_PASSWORD                       = "password";   // 密码
	public static String KEY_USER_TRUE                      = "userTrue";   // 用户真实姓名
	public static String KEY_USER_HEAD                      = "userHead";   // 用户头像Id
	public static String KEY_SCHOOL_NAME                    = "schoolName"; // 学校名称
	
	public static String KEY_TOKEN    						= "token";      // 用户认证sha1密钥
	public static String LANDING_FIRST                      = "first";		
	/**
	 * Name and value differ ("weight" against "width"); any lookup uses the string value, not the
	 * field name.
	 */
	public static String ALBUM_IMAGE_WEIGHT                 = "album_width"; 
	public static String EDIT_NOTES_IMAGE_WEIGHT            = "editNotes";
	public static String NEW_MSG_ALL                        = "all";
	public static String NEW_MSG_VOICE                      = "voice";
	public static String NEW_MSG_SHAKE                      = "shake";
	
	public static String COURSE_ID  						= "courseId";
	public static String COURSE_LESSON_ID 					= "lessonId";
	public static String COURSE_LESSON_NAME 				= "lessonName";
	
	public static String ABOUT_OUR_FUNTION_TITLE            = "功能介绍";
	public static String ABOUT_OUR_HELP_TITLE               = "帮助与反馈";
	
	public static String HOME_SELECT_HOME                   = "home";
	public static String HOME_SELECT_MY_COURSE              = "course";
	
	public static String EXERCISE_RESULT_TITLE              = "练习结果";
	public static String HOME_WORK_TITLE                    = "作业结果";
	public static String EXAM_TITLE                         = "考试提交";
	
	public static String COURSE_SELECT_COUSE_ACTIVITY       = "selectAct";
    public static String COURSE_HOME_COUSE_ACTIVITY         = "homeCourseAct";
    public static String COURSE_TAB_COUSE_ACTIVITY          = "tabCourseAct";
    
    public static String COURSE_NOTE_ACTIVITY               = "noteAct";
    public static String COURSE_JOB_ACTIVITY                = "jobAct";
    public static String COURSE_EXERCISE_ACTIVITY           = "exerciseAct";
    public static String COURSE_EXAM_ACTIVITY               = "examAct";
    
    public static String COURSE_WRONG_EXERCISE_ACTIVITY     = "wrong_exer";
    public static String COURSE_WRONG_HOMEWORK_ACTIVITY     = "wrong_home";
    public static String COURSE_WRONG_EXAM_ACTIVITY         = "wrong_exam";
    
    public static String COURSE_COLLECT_EXERCISE_ACTIVITY   = "collect_exer";
    
    public static String COURSE_ACHIEVEMENT_ACTIVITY        = "achievement";
    
    
    /**
     * Array elements can be replaced in place by any code holding the array, independent of the
     * field itself.
     */
    public static String[] EDIT_ANS_ARR 					= {"edit", "detail"};
    /**
     * Holds 0, 1 and 2 in order, so each index equals its value.
     */
    public static int[] learnStateArr 						= {0,1,2};
    
    /**
     * A tab sits between the two characters so the label is shown spaced out.
     */
    public static String CANCLE_BTN                         = "取\t消";
    /**
     * First entry is the take-photo label, second the photo-album label, each spaced with a tab.
     */
    public static String[] PHOTO_ARR                        = {"拍\t照","相\t片"};
    /**
     * String codes "1" and "2", not ints, so comparisons need equals rather than ==.
     */
    public static String[] COURSE_ARR                       = {"1","2"};
    
    public static String rootDirName                        = "/onStudy";
    /**
     * Resolved once when Constants is first loaded, from the external storage path at that moment
     * plus rootDirName; a storage path of /sdcard gives /sdcard/onStudy.
     */
    public static String rootDir                            = Environment.getExternalStorageDirectory().getPath() + rootDirName;
    /**
     * Built from rootDir at class initialization, so reassigning rootDir later leaves videoPath
     * and photoPath on the old root.
     */
    public static String videoPath                          = rootDir + "/video";
    public static String photoPath                          = rootDir + "/photo";
    
    /**
     * Broadcast actions match only on the exact string, so sender and receiver filter must both
     * use the same value for delivery to happen.
     */
    public static String PLAY_VIDEO_ACTION                  = "android.play.video.view.ACTION";
    public static String PLAY_VIDEO_COURSE_ACTION           = "android.play.video.course.ACTION";
    public static String CHAPTER_ACTION                     = "android.chapter.fragment.view.ACTION";
    
    public static String UPDATE_LESSON_ACTION               = "android.update.lesson.fragment.ACTION";
    public static String CACHE_COURSE_ACTION                = "android.cache.video.course.view.ACTION";
    public static String CACHE_LESSON_ACTION                = "android.cache.video.lesson.view.ACTION";
    public static String NOTE_EDIT_ACTION                   = "android.notes.edit.ACTION";
    public static String NOTE_DELETE_ACTION                 = "android.notes.delete.ACTION";
    
    public static String FINISH_COURSE_ACTION               = "android.finish.course.ACTION";
    public static String UPDATE_ALBUM_VIEW                  = "android.update.album.ACTION";
    public static String FINISH_ALBUM_VIEW                  = "android.update.finish.album.ACTION";
    public static String CACHE_DELETE_ACTION                = "android.cache.delete.ACTION";
    public static String UPDATE_LESSON_WRONG_ACTION         = "android.update.lesson.exercise.wrong.ACTION";
    public static String UPDATE_LESSON_COLLECT_ACTION       = "android.update.lesson.exercise.collect.ACTION";
    public static String ADD_COURSE_RES_ACTION              = "android.add.course.resource.ACTION";
    public static String UPDATE_ANSWER_DIS_ACTION           = "android.update.answer.discuss.ACTION";
    
    public static String UPDATE_ANSWER_COLLECT_ACTION       = "android.update.answer.collect.ACTION";
    public static String UPDATE_EXERCISE_STATE_ACTION       = "android.update.exercise.state.ACTION";
    public static String CLOASE_FORGET_ACTION               = "android.close.forget.password.ACTION";
	public static String UPDATE_MSG_COUNT_ACTION            = "android.update.read.msg.count.ACTION";
    
}
