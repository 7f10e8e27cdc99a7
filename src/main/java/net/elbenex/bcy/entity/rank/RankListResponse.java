/*
 * Extends BaseResponse with a RankList in data, null until it is set.
 */
package net.elbenex.bcy.entity.rank;

import net.elbenex.bcy.entity.BaseResponse;

public class RankListResponse extends BaseResponse{

	private RankList data;

	public RankList getData() {
		return data;
	}

	public void setData(RankList data) {
		this.data = data;
	}
	
}
