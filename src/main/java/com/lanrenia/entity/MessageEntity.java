/*
 * Read-only message with a title, content and creation time. It has no setters, so its values come
 * only from parsing.
 */
package com.lanrenia.entity;

/**
 * 系统消息(message/message 列表中的一条)。
 */
public class MessageEntity {

	private String title;
	private String content;
	/**
	 * 毫秒时间
	 */
	private long createTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
