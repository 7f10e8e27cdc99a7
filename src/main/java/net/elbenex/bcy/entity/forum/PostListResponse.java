/*
 * Extends BaseResponse with a PostList in data, which stays null until it is set.
 */
package net.elbenex.bcy.entity.forum;

import net.elbenex.bcy.entity.BaseResponse;

public class PostListResponse extends BaseResponse{

	private PostList data;

	public PostList getData() {
		return data;
	}

	public void setData(PostList data) {
		this.data = data;
	}
	
}
