/*
 * Response entity for the feature intro, help and version-check call. The common result fields
 * come from BaseResponResult. The four strings here have getters only.
 */
package com.talmeren.study.entitys.personal;

import com.talmeren.study.common.json.BaseResponResult;

/**
 * 功能介绍、帮助及版本更新返回实体
 */
public class FuntionMain extends BaseResponResult {

	private static final long serialVersionUID = 1L;

	private String intro;//功能介绍（html）
	private String help;//帮助（html）
	/**
	 * Kept as text; comparing two such strings directly is lexical, so "1.10.0" would sort before
	 * "1.9.0".
	 */
	private String appVer;//最新版本号 x.y.z
	private String appUrl;//安装包下载地址

	public String getIntro() {
		return intro;
	}

	public String getHelp() {
		return help;
	}

	public String getAppVer() {
		return appVer;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
