/*
 * Wraps a ComicVoiceList as the data payload of a BaseResponse.
 */
package net.elbenex.bcy.entity.comic;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicVoiceListResponse extends BaseResponse {

	private ComicVoiceList data;

	public ComicVoiceList getData() {
		return data;
	}

	public void setData(ComicVoiceList data) {
		this.data = data;
	}

}
