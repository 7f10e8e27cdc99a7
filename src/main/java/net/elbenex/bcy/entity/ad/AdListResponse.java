/*
 * Wraps an AdList as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.ad;

import net.elbenex.bcy.entity.BaseResponse;

public class AdListResponse extends BaseResponse {

	private AdList data;

	public AdList getData() {
		return data;
	}

	public void setData(AdList data) {
		this.data = data;
	}

}
