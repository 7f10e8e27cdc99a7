/*
 * Adds a CommentList payload to the common status and desc fields.
 */
package net.elbenex.bcy.entity.comment;

import net.elbenex.bcy.entity.BaseResponse;

public class CommentListResponse extends BaseResponse {

	private CommentList data;

	public CommentList getData() {
		return data;
	}

}
