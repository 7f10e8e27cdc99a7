/*
 * Serializable voice entry whose id and like count are kept as strings, so numeric use needs
 * parsing first.
 */
package net.elbenex.bcy.entity.comic;

import java.io.Serializable;

/**
 * 描述：章节的一个配音（CV）
 */
public class ComicVoice implements Serializable {

	private String id;
	private String user_nick_name;//配音用户昵称
	private String like_num;//点赞数

	public String getId() {
		return id;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public String getLike_num() {
		return like_num;
	}

}
