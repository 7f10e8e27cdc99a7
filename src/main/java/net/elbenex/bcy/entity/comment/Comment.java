/*
 * Serializable comment with read-only fields; discuss_num is a string, so counting or comparing
 * replies needs parsing, and a missing value stays null.
 */
package net.elbenex.bcy.entity.comment;

import java.io.Serializable;

/**
 * 描述：一条评论
 */
public class Comment implements Serializable {

	private String id;
	private String user_nick_name;
	private String user_header;//用户头像
	private String discuss_num;//回复数
	private String content;

	public String getId() {
		return id;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public String getUser_header() {
		return user_header;
	}

	public String getDiscuss_num() {
		return discuss_num;
	}

	public String getContent() {
		return content;
	}

}
