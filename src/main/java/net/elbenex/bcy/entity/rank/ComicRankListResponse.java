/*
 * Extends BaseResponse with a ComicRankList in data, null until it is set.
 */
package net.elbenex.bcy.entity.rank;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicRankListResponse extends BaseResponse{

	private ComicRankList data;

	public ComicRankList getData() {
		return data;
	}

	public void setData(ComicRankList data) {
		this.data = data;
	} 
	
}
