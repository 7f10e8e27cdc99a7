/*
 * Extends BaseResponse with a ComicTagList in data, null until it is set.
 */
package net.elbenex.bcy.entity.publish;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicTagListResponse extends BaseResponse{

	private ComicTagList data;

	public ComicTagList getData() {
		return data;
	}

	public void setData(ComicTagList data) {
		this.data = data;
	}
	
}
