/*
 * Login result that adds user identity and a token to the common response fields, plus a nested
 * serializable entry for one selectable server.
 */
package com.talmeren.study.entitys;

import com.talmeren.study.common.json.BaseResponResult;

import java.io.Serializable;

/**
 * 登录返回实体
 */
public class LandingMain extends BaseResponResult {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * None of these fields has a setter; they can be filled only by deserialization.
	 */
	private String userId;//用户id
	private String userName;//真实姓名
	private String photo;//头像地址
	private String schoolName;//学校名称
	private String token;//令牌

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getToken() {
		return token;
	}

	/**
	 * 机构（服务器）信息：登录页下拉框中的一项
	 */
	public static class ServiceInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Base address of the server this entry selects.
		 */
		private String serviceUrl;//服务地址
		private String serviceName;//机构名称

		public String getServiceUrl() {
			return serviceUrl;
		}

		public String getServiceName() {
			return serviceName;
		}
	}
}
