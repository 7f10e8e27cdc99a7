/*
 * Wraps a ComicImageCommentList as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.comic;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicImageCommentListResponse extends BaseResponse {

	private ComicImageCommentList data;

	public ComicImageCommentList getData() {
		return data;
	}

	public void setData(ComicImageCommentList data) {
		this.data = data;
	}

}
