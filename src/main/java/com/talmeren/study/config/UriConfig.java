/*
 * Builds the server endpoint addresses the app calls, each as the IP base plus a fixed path. It
 * also builds three HTML5 page addresses on a separate host, written as query strings. All fields
 * are non-final public or private statics assigned in declaration order during class
 * initialization, so the endpoint strings capture IP as it stands at that moment.
 */
package com.talmeren.study.config;

/**
 * Description:Uri访问配置
 * 
 */
public class UriConfig {

    //服务器地址
    public static String IP = "";
    
    /**
     * Concatenation runs once when UriConfig is initialized, so setting IP later does not update
     * this or any endpoint field below; each endpoint string stays as built unless it is
     * reassigned itself.
     */
    public static String landingUri                   = IP + "/login";                                     //登陆服务
    public static String logoutUri                    = IP + "/logout";                                    //登出服务
    public static String homeUri                      = IP + "/homepage";                                  //首页显示信息
    public static String msgNoticeUri                 = IP + "/msg/list";                                  //消息通知信息
    public static String myCourseUri                  = IP + "/course/list";                               //加载用户课程
    public static String lessonPeriodUri              = IP + "/course/lesson";                             //课程章节
    public static String videoUri                     = IP + "/course/video";                              //课程章节视频 
    /**
     * Paths begin with a slash and are joined with no separator, so a base ending in "/" would
     * produce a doubled slash such as "//video/submit".
     */
    public static String videoProgressUri             = IP + "/video/submit";                              //课程视频时间提交
    public static String courseDetailUri              = IP + "/course/lecture";                            //课程讲义
    public static String notesUri                     = IP + "/note/list";                                 //课堂笔记
    public static String notesEditUri                 = IP + "/note/edit";                                 //课堂笔记上传服务
    public static String notesDeleUri                 = IP + "/note/delete";                               //课堂笔记删除服务
    public static String aboutOurUri                  = IP + "/about";                                     //关于我们
    public static String functionUri                  = IP + "/features";                                  //功能介绍
    public static String exerciseUri                  = IP + "/course/exercise";                           //每课练习
    public static String homeworkUri                  = IP + "/course/homework";                           //每课作业
    public static String examUri                      = IP + "/course/exam";                               //期中考试提交
    public static String testSubUri                   = IP + "/course/correct";                            //答题测试提交
    public static String quesDiscussUri               = IP + "/discuss/list";                              //师生交流
    public static String quesDisDetailUri             = IP + "/discuss/detail";                            //问题详情
    public static String quesDisSubUri                = IP + "/discuss/edit";                              //问题交流提交
    public static String quesDisReply                 = IP + "/discuss/reply";                             //问题回复
    /**
     * Password change goes to /edit at the root, distinct from /note/edit used by notesEditUri.
     */
    public static String modifyPassUri                = IP + "/edit";                                      //修改密码提交
    public static String achieveUri                   = IP + "/score/sum";                                 //成绩概括
    public static String achieveDetailUri             = IP + "/score/list";                                //成绩详情
    public static String courseWeekUri                = IP + "/course/weeklist";                           //每周课程
    public static String courseTableUri               = IP + "/course/plan";                               //课表
    public static String ansCollectListUri            = IP + "/collect/list";                              //答疑收藏列表；
    public static String collectUri                   = IP + "/discuss/collect";                           //问题是否收藏接口
    public static String cancelCollectUri             = IP + "/discuss/cancel";                            //取消收藏
    public static String yzCodeUri                    = IP + "/verify";                                    //邮箱验证码
    
    /**
     * resetPassUri (/resetpsw) and yzCardIdUri (/reset) are different endpoints despite similar
     * paths; swapping them calls the wrong service.
     */
    public static String resetPassUri                 = IP + "/resetpsw";                                  //重置密码
    public static String yzCardIdUri                  = IP + "/reset";                                     //邮箱和身份证验证
    public static String modifyPhotoUri               = IP + "/photo";                                     //图片上传
    public static String getPhotoUri                  = IP + "/photo/url";                                 //获取图片地址
    
    public static String servicesUri                  = IP + "/services";                                  //获取服务更新
    public static String appUpdateUri                 = IP + "/update";                                    //获取应用版本更新
    public static String helpUri                      = IP + "/feedback";                                  //帮助与反馈提交
    public static String videoAnsSubUri               = IP + "/video/monitor";                             //课程视频答题提交
    
    /**
     * Paths keep their exact case, with getPhoneCode written in camel case unlike the lower-case
     * paths above.
     */
    public static String rigisterCodeUri               = IP + "/getPhoneCode";                              //注册获取手机验证码
    public static String rigisterUri                   = IP + "/register";                              //注册
    
    /**
     * Private, so only this class reads it. It is independent of IP, so changing the server IP
     * leaves the three html5_ pages on this host.
     */
    private static String html5_IP = "http://203.0.113.10";
    /**
     * Selects the page through the c query parameter, and the two pages below add an a parameter.
     * Each URL already contains "?", so further parameters must be appended with "&".
     */
    public static String html5_Note                          = html5_IP + "/index.php?c=note";                                     //笔记
    public static String html5_Function                      = html5_IP + "/index.php?c=about&a=intro";                                     //功能介绍
    public static String html5_Help                          = html5_IP + "/index.php?c=about&a=help";                                     //帮助与反馈
}
