/*
 * Extends BaseResponse with a PublishComicResult in data, which stays null until setData is
 * called.
 */
package net.elbenex.bcy.entity.publish;

import net.elbenex.bcy.entity.BaseResponse;

public class PublishComicResultResponse extends BaseResponse {

	private PublishComicResult data;

	public PublishComicResult getData() {
		return data;
	}

	public void setData(PublishComicResult data) {
		this.data = data;
	}
	
}
