/*
 * Represents one Q&A question: its author, like and reply counters, favourite flag, and the course
 * and lesson it was asked from. Most fields are read-only. Only replyNum and isCollect have
 * setters, so they are the only values that can be changed after the object is filled.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 答疑（提问及回复）返回实体
 */
public class QuesDiscussMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//提问id
	private String name;//标题
	private String content;//内容（html）
	private String askName;//提问人
	private String photo;//提问人头像
	/**
	 * Milliseconds stored as a string. It must be parsed, for example with Long.parseLong, before
	 * any date formatting. Parsing throws on empty or non-numeric text.
	 */
	private String time;//时间（毫秒）
	private int zanNum;//点赞数
	private int replyNum;//回复数
	/**
	 * A string flag, not a boolean, so test it with "1".equals(...). A null value is neither
	 * collected nor uncollected.
	 */
	private String isCollect;//是否收藏 1:已收藏 2:未收藏
	private String courseId;//来源课程id
	private String lessonId;//来源课时id
	private String courseName;//来源课程名称
	private String lessonName;//来源课时名称

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getAskName() {
		return askName;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTime() {
		return time;
	}

	public int getZanNum() {
		return zanNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getLessonName() {
		return lessonName;
	}
}
