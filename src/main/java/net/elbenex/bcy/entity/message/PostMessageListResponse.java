/*
 * Extends BaseResponse with a PostMessageList in data, left null until setData is called.
 */
package net.elbenex.bcy.entity.message;

import net.elbenex.bcy.entity.BaseResponse;

public class PostMessageListResponse extends BaseResponse{

	private PostMessageList data;

	public PostMessageList getData() {
		return data;
	}

	public void setData(PostMessageList data) {
		this.data = data;
	}
	
}
