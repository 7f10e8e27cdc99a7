/*
 * Wraps a ComicPageList as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.comic;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicPageListResponse extends BaseResponse {

	private ComicPageList data;

	public ComicPageList getData() {
		return data;
	}

	public void setData(ComicPageList data) {
		this.data = data;
	}

}
