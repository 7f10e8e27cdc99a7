/*
 * Serializable forum post with read-only fields. getImgUrls returns the stored list itself, so
 * callers must null-check it, and changing that list changes the post.
 */
package net.elbenex.bcy.entity.forum;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：一个帖子，imgUrls为帖子图片地址，可能为null
 */
public class Post implements Serializable {

	private String id;
	private String title;
	private String content;
	private String user_nick_name;
	/**
	 * Kept as text, not a flag, so it has to be compared with the exact strings.
	 */
	private String user_sex;//男或女
	private String discuss_num;//回复数
	private List<String> imgUrls;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public String getDiscuss_num() {
		return discuss_num;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

}
