package com.talmeren.study.common.json;

import java.io.Serializable;

/**
 * Fields shared by every server response. The class is abstract, so only subclasses are
 * instantiated.
 */
public abstract class BaseResponResult implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -3531613610879195231L;
    private String resultCode;
    private long serverTime;//系统当前时间
    private String version;
    private int count;

    //测试Id  1：是在课程结束，2：课程中 时间限制测试 ，3：查看历史测试
    private String testId;
    //是否在考试测试时间内,0：未开始,1:进行中，2：已结束
    private int isTime;
    //限制考试时间时,
    private String duration;
    //查看历史测试是否提交,0：未提交,1: 已提交
    private String isSubmit;
    //1-离线状态，2-在线状态
    private int isCache;
    //答题测试的状态   1：全对   -1：未做  0：答错
    private int isLearn;
    //来源
    private int times;
    
    
    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the testId
     */
    public String getTestId() {
        return testId;
    }

    /**
     * @param testId the testId to set
     */
    public void setTestId(String testId) {
        this.testId = testId;
    }

    /**
     * @return the isTime
     */
    public int getIsTime() {
        // An unset value defaults to 0, which reads as not started.
        return isTime;
    }

    /**
     * @param isTime the isTime to set
     */
    public void setIsTime(int isTime) {
        this.isTime = isTime;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return the isSubmit
     */
    public String getIsSubmit() {
        // Returned as a string, so compare it with "0" or "1" using equals, not as a number.
        return isSubmit;
    }

    /**
     * @param isSubmit the isSubmit to set
     */
    public void setIsSubmit(String isSubmit) {
        this.isSubmit = isSubmit;
    }

    /**
     * @return the isCache
     */
    public int getIsCache() {
        // An unset value is 0, which matches neither offline 1 nor online 2.
        return isCache;
    }

    /**
     * @param isCache the isCache to set
     */
    public void setIsCache(int isCache) {
        this.isCache = isCache;
    }

	/**
	 * An unset value is 0, the same as the wrong-answer code, so not done (-1) has to be set
	 * explicitly.
	 */
	public int getIsLearn() {
		return isLearn;
	}

	public void setIsLearn(int isLearn) {
		this.isLearn = isLearn;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	
    
    
}
