/*
 * Holds one server message plus a read state kept on the device. The nested MsgState is the small
 * record that stores that read state per message. It is linked to a message when its msgId matches
 * the message's id.
 */
package com.talmeren.study.entitys.personal;

import java.io.Serializable;

/**
 * 消息返回实体
 */
public class MssageMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//消息id
	private String name;//标题
	private String content;//内容（html）
	/**
	 * The value 1 is the only one that allows viewing; every other value, including the default 0,
	 * does not.
	 */
	private int isLearn;//是否可以查看 1可以
	/**
	 * The only field not filled from the server response.
	 */
	private String state;//已读状态（本地）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsLearn() {
		return isLearn;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 本地保存的一条消息的已读状态
	 */
	public static class MsgState implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Matches the id of the MssageMain this state belongs to.
		 */
		private String msgId;//消息id
		private String state;//已读状态

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
