package com.talmeren.study.entitys.home;

import java.io.Serializable;

/**
 * 视频返回实体
 */
public class VideoMain implements Serializable {
	
	/**
	 * Changing this value makes previously serialized copies of the video unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * equals is not overridden, unlike CourseMain, so list lookups compare references.
	 */
	private String id;//关联id	
	private String name;//名称
	private String poster;//封面图片
	private String videoAddr;//PC播放地址
	private String videoSaw;//移动端播放地址
	private String videoType;//课程类型:(公共课：P，专业课：S)
	private String videoDur;//播放时长 （每分钟）
	private String videoRate;//播放倍速
	private int heat;//热度
	private int isLearn;//是否选修1 选修 0没有选修
	/**
	 * isCache uses 1 and -1, unlike the other flags here, which use 1 and 0. The int default 0 is
	 * neither value.
	 */
	private int isCache;//是否是缓存视频(1 是 -1 否)
	private int isDrag;//是否可以拖动(1是 0 否)
	private int isMonitor;//是否监控 (1是 0否)
	private String interval;//监控点
	private int progress;//进度
	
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
	 * @return the videoAddr
	 */
	public String getVideoAddr() {
		return videoAddr;
	}
	/**
	 * @param videoAddr the videoAddr to set
	 */
	public void setVideoAddr(String videoAddr) {
		this.videoAddr = videoAddr;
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
	 * @return the videoSaw
	 */
	public String getVideoSaw() {
		return videoSaw;
	}
	/**
	 * @param videoSaw the videoSaw to set
	 */
	public void setVideoSaw(String videoSaw) {
		this.videoSaw = videoSaw;
	}
	/**
	 * @return the videoRate
	 */
	public String getVideoRate() {
		return videoRate;
	}
	/**
	 * @param videoRate the videoRate to set
	 */
	public void setVideoRate(String videoRate) {
		this.videoRate = videoRate;
	}
	/**
	 * @return the videoType
	 */
	public String getVideoType() {
		return videoType;
	}
	/**
	 * @param videoType the videoType to set
	 */
	public void setVideoType(String videoType) {
		this.videoType = videoType;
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
	 * @return the isCache
	 */
	
	public int getIsCache() {
		return isCache;
	}
	/**
	 * @param isCache the isCache to set
	 */
	public void setIsCache(int isCache) {
		this.isCache = isCache;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	/**
	 * @return the isDrag
	 */
	public int getIsDrag() {
		return isDrag;
	}
	/**
	 * @param isDrag the isDrag to set
	 */
	public void setIsDrag(int isDrag) {
		this.isDrag = isDrag;
	}
	public int getIsMonitor() {
		return isMonitor;
	}
	public void setIsMonitor(int isMonitor) {
		this.isMonitor = isMonitor;
	}
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
}
