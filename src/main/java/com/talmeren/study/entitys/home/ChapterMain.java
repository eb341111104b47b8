/*
 * Serializable record of one chapter: a name, its content, and an integer flag saying whether it
 * may be studied.
 */
package com.talmeren.study.entitys.home;

import java.io.Serializable;

/**
 * 章节返回实体
 */
public class ChapterMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;//名称
	private String content;//内容
	private int isLearn;//是否可以学习 1可以

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	/**
	 * As a primitive, the flag reads 0 when the data never set it.
	 */
	public int getIsLearn() {
		return isLearn;
	}
}
