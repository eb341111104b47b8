/*
 * Bundles the settings a course list screen uses to configure itself. They are given once through
 * the constructor, and only typeView can be changed afterwards. Serializable so it can be passed
 * between screens.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 打开"我的课程"列表时传递的参数
 */
public class CourseParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeView;//列表用途（练习、作业、考试等）
	/**
	 * Holds the raw int of a View visibility constant, so it can be handed straight to
	 * setVisibility.
	 */
	private int visible;//View.VISIBLE 或 View.GONE
	private String title;//标题
	private String courseType;//课程类型 "1"或"2"

	public CourseParams(String typeView, int visible, String title,
			String courseType) {
		this.typeView = typeView;
		this.visible = visible;
		this.title = title;
		this.courseType = courseType;
	}

	public String getTypeView() {
		return typeView;
	}

	public void setTypeView(String typeView) {
		this.typeView = typeView;
	}

	public int getVisible() {
		return visible;
	}

	public String getTitle() {
		return title;
	}

	public String getCourseType() {
		return courseType;
	}
}
