/*
 * Wraps a ComicDetails as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.comic;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicDetailsResponse extends BaseResponse {

	private ComicDetails data;

	public ComicDetails getData() {
		return data;
	}

	public void setData(ComicDetails data) {
		this.data = data;
	}

}
