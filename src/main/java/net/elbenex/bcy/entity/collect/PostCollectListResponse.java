/*
 * Wraps a PostCollect as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.collect;

import net.elbenex.bcy.entity.BaseResponse;

public class PostCollectListResponse extends BaseResponse {

	private PostCollect data;

	public PostCollect getData() {
		return data;
	}

	public void setData(PostCollect data) {
		this.data = data;
	}

}
