/*
 * Serializable note record whose equality and hash depend only on id. Name and content have
 * setters and can be edited without affecting where the note sits in a hash set or map.
 */
package com.talmeren.study.entitys.home;

import java.io.Serializable;

/**
 * 笔记返回实体。两条笔记 id 相同即相等，所以传回来的副本也能从列表中找到。
 */
public class NotesMain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//笔记id
	private String name;//标题
	private String content;//内容
	private String lessonId;//所属课时id
	private String updateTime;//更新时间（毫秒）

	public String getId() {
		return id;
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

	public String getLessonId() {
		return lessonId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NotesMain)) {
			return false;
		}
		String other = ((NotesMain) obj).id;
		// Two notes whose ids are both null are equal.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal notes always share a hash code.
		return id == null ? 0 : id.hashCode();
	}
}
