/*
 * Extends BaseResponse with a SystemMessageList in data, which is null until it is set.
 */
package net.elbenex.bcy.entity.message;

import net.elbenex.bcy.entity.BaseResponse;

public class SystemMessageListResponse extends BaseResponse{

	private SystemMessageList data;

	public SystemMessageList getData() {
		return data;
	}

	public void setData(SystemMessageList data) {
		this.data = data;
	}
	
}
