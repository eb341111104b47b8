/*
 * Serializable record holding the image address of one home-page banner.
 */
package com.talmeren.study.entitys.home;

import java.io.Serializable;

/**
 * 首页广告（轮播图）返回实体
 */
public class HomeMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentUrl;//图片地址

	public String getContentUrl() {
		return contentUrl;
	}
}
