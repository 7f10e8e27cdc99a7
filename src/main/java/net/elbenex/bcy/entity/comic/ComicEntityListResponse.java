/*
 * Wraps a ComicEntityList as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.comic;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicEntityListResponse extends BaseResponse {

	private ComicEntityList data;

	public ComicEntityList getData() {
		return data;
	}

	public void setData(ComicEntityList data) {
		this.data = data;
	}

}
