/*
 * Wraps a ComicCollect as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.collect;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicCollectListResponse extends BaseResponse {

	private ComicCollect data;

	public ComicCollect getData() {
		return data;
	}

	public void setData(ComicCollect data) {
		this.data = data;
	}

}
