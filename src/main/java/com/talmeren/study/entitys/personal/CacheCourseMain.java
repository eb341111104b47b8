/*
 * Holds one course in the local cache as a serializable bean. It carries identity (user and course
 * ids), the fields a list row shows, and two counters about what is cached. There is no logic:
 * callers fill it through setters and read it back through getters.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 本地缓存的课程
 */
public class CacheCourseMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;//用户id
	private String courseId;//课程id
	private String courseImage;//课程封面
	private String courseName;//课程名称
	private String type;//课程类型
	private int heat;//热度
	/**
	 * A plain count with no bounds check here; zero is a valid value.
	 */
	private int total;//缓存的课时数
	/**
	 * An int flag rather than a boolean, so callers compare against specific values instead of
	 * testing truth.
	 */
	private int isDwon;//是否有正在下载的课时

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseImage() {
		return courseImage;
	}

	public void setCourseImage(String courseImage) {
		this.courseImage = courseImage;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getHeat() {
		return heat;
	}

	public void setHeat(int heat) {
		this.heat = heat;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getIsDwon() {
		return isDwon;
	}

	public void setIsDwon(int isDwon) {
		this.isDwon = isDwon;
	}
}
