/*
 * Records one lesson video's download: the course and lesson it belongs to, where the file is
 * saved, where it is fetched from, and how far it has got. Equality and hashing look at uniteId
 * alone and ignore every other field. Two records with different progress or downState therefore
 * still count as the same entry in lists and hash sets.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 一个课时视频的缓存（下载）信息。两个对象 uniteId 相同即相等，
 * 所以经 Intent 传递后的副本也能在下载列表中找到。
 */
public class CacheParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String courseId;//课程id
	private String lessonId;//课时id
	/**
	 * This is the only field that equals and hashCode read. If it changes on an object already
	 * used as a HashSet element or HashMap key, the object can no longer be found there.
	 */
	private String uniteId;//唯一标识
	private String name;//名称
	private String image;//封面
	private String videoType;//视频类型
	private String path;//本地保存路径
	private String dowmArr;//下载地址
	private String downState;//下载状态
	/**
	 * A long because byte counts can pass the int limit of about 2 GB.
	 */
	private long downCurrent;//已下载的字节数
	private int progress;//下载进度（百分比）

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getUniteId() {
		return uniteId;
	}

	public void setUniteId(String uniteId) {
		this.uniteId = uniteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDowmArr() {
		return dowmArr;
	}

	public void setDowmArr(String dowmArr) {
		this.dowmArr = dowmArr;
	}

	public String getDownState() {
		return downState;
	}

	public void setDownState(String downState) {
		this.downState = downState;
	}

	public long getDownCurrent() {
		return downCurrent;
	}

	public void setDownCurrent(long downCurrent) {
		this.downCurrent = downCurrent;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CacheParams)) {
			return false;
		}
		String other = ((CacheParams) obj).uniteId;
		// The comparison is null-aware: two records whose uniteId is null are equal to each other,
		// and a null id never equals a non-null one.
		return uniteId == null ? other == null : uniteId.equals(other);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals, so a null uniteId hashes to 0, matching the null-equals-null
		// case.
		return uniteId == null ? 0 : uniteId.hashCode();
	}
}
