/*
 * Serializable record of one course session, with week, section and date held as strings, plus a
 * nested type for one selectable week. Apart from alarmDate, which has a setter, the fields have
 * no setters, so they can be filled only by reflection-based deserialization or Java
 * serialization.
 */
package com.talmeren.study.entitys;

import java.io.Serializable;

/**
 * 课程表返回实体：一节课
 */
public class CourseTableMain implements Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;//课程id，也是提醒的键
	private String cName;//课程名称
	private String sName;//教室
	private String tName;//老师
	private String dWeek;//星期几（1-7：周一到周日）
	private String section;//第几节
	private String year;//年
	private String month;//月
	private String day;//日
	private String week;//第几周
	/**
	 * The only field with a setter, so it is the only value callers can change after the object is
	 * created.
	 */
	private String alarmDate;//提醒时间（本地设置）

	public String getId() {
		return id;
	}

	/**
	 * The accessor keeps the field's lowercase-then-uppercase spelling, as do getsName, gettName
	 * and getdWeek.
	 */
	public String getcName() {
		return cName;
	}

	public String getsName() {
		return sName;
	}

	public String gettName() {
		return tName;
	}

	public String getdWeek() {
		return dWeek;
	}

	public String getSection() {
		return section;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getWeek() {
		return week;
	}

	public String getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	/**
	 * 课程表的一周：下拉框中的一项
	 */
	public static class CourseWeek implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The week number is kept as a string.
		 */
		private String id;//第几周
		private String name;//名称，如"第1周"

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
