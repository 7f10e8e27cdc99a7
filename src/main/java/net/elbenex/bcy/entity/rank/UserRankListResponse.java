/*
 * Extends BaseResponse with a UserRankList in data, which is null until it is set.
 */
package net.elbenex.bcy.entity.rank;

import net.elbenex.bcy.entity.BaseResponse;

public class UserRankListResponse extends BaseResponse{

	private UserRankList data;

	public UserRankList getData() {
		return data;
	}

	public void setData(UserRankList data) {
		this.data = data;
	} 
	
}
