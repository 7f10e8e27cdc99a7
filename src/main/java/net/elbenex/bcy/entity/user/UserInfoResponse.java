/*
 * Adds a UserInfo payload to the common status and desc fields.
 */
package net.elbenex.bcy.entity.user;

import net.elbenex.bcy.entity.BaseResponse;

public class UserInfoResponse extends BaseResponse {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

}
