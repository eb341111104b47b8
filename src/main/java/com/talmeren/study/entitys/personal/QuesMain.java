/*
 * Combines a question as the server sends it with the learner's own answering record, so one
 * object is both displayed and saved. The nested QuesAnswer is the minimal id and answer pair used
 * when submitting. It carries none of the local state.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 试题返回实体。两道题 id 相同即相等，所以分别解析出来的列表之间也能互相查找。
 * isCollect、isDo、myAnswer、myAnsiRght、doCount、wrongCount 是本地做题状态，随试题一起保存。
 */
public class QuesMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//试题id
	private String name;//题干（html）
	private String type;//题型 1:单选 2:多选 3:判断 4、5:问答 …
	/**
	 * All options arrive in one string; splitting it on '#' yields them in order.
	 */
	private String options;//选项，以#分隔
	private String answer;//正确答案
	private int score;//分值
	private int level;//难度
	private String comment;//解析
	private boolean isCollect;//是否已收藏
	private boolean isDo;//是否已做
	private String myAnswer;//我的答案
	/**
	 * Starts as the empty string rather than null, so "not yet judged" can be tested with an
	 * equals check without a null guard.
	 */
	private String myAnsiRght = "";//我的答案是否正确 1:对 2:错 3:问答题，""表示还未判定
	private int doCount;//做题次数
	private int wrongCount;//做错次数

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getOptions() {
		return options;
	}

	public String getAnswer() {
		return answer;
	}

	public int getScore() {
		return score;
	}

	public int getLevel() {
		return level;
	}

	public String getComment() {
		return comment;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public boolean isDo() {
		return isDo;
	}

	public void setDo(boolean isDo) {
		this.isDo = isDo;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public String getMyAnsiRght() {
		return myAnsiRght;
	}

	public void setMyAnsiRght(String myAnsiRght) {
		this.myAnsiRght = myAnsiRght;
	}

	public int getDoCount() {
		return doCount;
	}

	public void setDoCount(int doCount) {
		this.doCount = doCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof QuesMain)) {
			return false;
		}
		String other = ((QuesMain) obj).id;
		// Questions with a null id are equal only to each other; the answer and counters play no
		// part.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * 提交的一道题的答案
	 */
	public static class QuesAnswer implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;//试题id
		private String answer;//答案

		public void setId(String id) {
			this.id = id;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}
	}
}
