package com.talmeren.study.entitys.home;

import java.io.Serializable;

/**
 * 课程返回实体
 */
public class CourseMain implements Serializable {
	
	/**
	 * Changing this value makes previously serialized copies of the course unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Together with lessonIds, this is the only field that equals compares.
	 */
	private String id;//关联id		
	private String name;//名称
	private int lessonNum;//课时数
	private int noteNum;//笔记数
	private int lectureNum;//讲义数
	private int videoNum;//视频数
	private String subject;//学科
	private String type;//课程类型:(公共课：P，专业课：S)
	private String courseType;//课程分类（必修教学课程:T;可选专业必修:M;可选专业选修:S;可选兴趣必修:L;可选兴趣选修:U）
	/**
	 * isExam holds "1" or "0" as a string, while isWork holds the same kind of flag as an int, so
	 * compare each one by its own type.
	 */
	private String isExam;//是否考试(1:考试0 :未考试)
	private int isWork;//是否有作业(1:有作业0 :无作业)
	private String intro;//课程介绍
	private String videoDur;//总时长
	private int heat;//热度
	private int isLearn;//是否选修1 选修 0没有选修
	private String poster;//海报封面
	private int progress;//进度
	private String lessonIds;//课时ids
	private int learnStatus;//学习状态:1-还未开始,  2-进行中,3-结束
	private String AchieveLess;//总成就库多个以逗号隔开(如:27,28,29)-1 视频列表 1:课程首页 
	private String viewType;//1视频列表 2系列课程目录 
	private int count;//课时总数量
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the videoDur
	 */
	public String getVideoDur() {
		return videoDur;
	}
	/**
	 * @param videoDur the videoDur to set
	 */
	public void setVideoDur(String videoDur) {
		this.videoDur = videoDur;
	}
	/**
	 * @return the poster
	 */
	public String getPoster() {
		return poster;
	}
	/**
	 * @param poster the poster to set
	 */
	public void setPoster(String poster) {
		this.poster = poster;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the lessonNum
	 */
	public int getLessonNum() {
		return lessonNum;
	}
	/**
	 * @param lessonNum the lessonNum to set
	 */
	public void setLessonNum(int lessonNum) {
		this.lessonNum = lessonNum;
	}
	/**
	 * @return the lectureNum
	 */
	public int getLectureNum() {
		return lectureNum;
	}
	/**
	 * @param lectureNum the lectureNum to set
	 */
	public void setLectureNum(int lectureNum) {
		this.lectureNum = lectureNum;
	}
	/**
	 * @return the noteNum
	 */
	public int getNoteNum() {
		return noteNum;
	}
	/**
	 * @param noteNum the noteNum to set
	 */
	public void setNoteNum(int noteNum) {
		this.noteNum = noteNum;
	}
	/**
	 * @return the videoNum
	 */
	public int getVideoNum() {
		return videoNum;
	}
	/**
	 * @param videoNum the videoNum to set
	 */
	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}
	/**
	 * @return the intro
	 */
	public String getIntro() {
		return intro;
	}
	/**
	 * @param intro the intro to set
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}
	/**
	 * @return the heat
	 */
	public int getHeat() {
		return heat;
	}
	/**
	 * @param heat the heat to set
	 */
	public void setHeat(int heat) {
		this.heat = heat;
	}
	
	/**
	 * @return the isLearn
	 */
	public int getIsLearn() {
		return isLearn;
	}
	/**
	 * @param isLearn the isLearn to set
	 */
	public void setIsLearn(int isLearn) {
		this.isLearn = isLearn;
	}
	/**
	 * @return the isExam
	 */
	public String getIsExam() {
		return isExam;
	}
	/**
	 * @param isExam the isExam to set
	 */
	public void setIsExam(String isExam) {
		this.isExam = isExam;
	}

	/**
	 * @return the isWork
	 */
	public int getIsWork() {
		return isWork;
	}
	/**
	 * @param isWork the isWork to set
	 */
	public void setIsWork(int isWork) {
		this.isWork = isWork;
	}
	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}
	/**
	 * @param progress the progress to set
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	/**
	 * @return the lessonIds
	 */
	public String getLessonIds() {
		return lessonIds;
	}
	/**
	 * @param lessonIds the lessonIds to set
	 */
	public void setLessonIds(String lessonIds) {
		this.lessonIds = lessonIds;
	}
	/**
	 * @return the learnStatus
	 */
	public int getLearnStatus() {
		return learnStatus;
	}
	/**
	 * @param learnStatus the learnStatus to set
	 */
	public void setLearnStatus(int learnStatus) {
		this.learnStatus = learnStatus;
	}
	/**
	 * @return the viewType
	 */
	public String getViewType() {
		return viewType;
	}
	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getAchieveLess() {
		return AchieveLess;
	}
	public void setAchieveLess(String achieveLess) {
		// The field is named AchieveLess with a capital A. Field-based serializers such as Gson
		// use that key, while bean-style tools see achieveLess.
		AchieveLess = achieveLess;
	}
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	/**
	 * Two courses are equal when both id and lessonIds match. All other fields, such as progress
	 * or name, are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isResult = true;
		if (this == obj) {
			isResult = true;
		} else if (obj == null) {
			isResult = false;
		}else {
				// instanceof lets a subclass instance compare equal to a plain CourseMain.
				if (obj instanceof CourseMain) {
					CourseMain item = (CourseMain)obj;
					// id and lessonIds of this object are dereferenced, so both must be set before
					// comparing. On the argument side, a null field simply compares unequal.
					if (!this.id.equals(item.id)) {
						isResult = false;
					}else if (!this.lessonIds.equals(item.lessonIds)) {
						isResult = false;
					}
				}else {
					isResult = false;
				}
		}
		return isResult;
	}

	@Override
	public int hashCode() {
		return (id + "#" + lessonIds).hashCode();
	}
}
