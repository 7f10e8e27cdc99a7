/*
 * Adds the login Account to the common status and desc fields.
 */
package net.elbenex.bcy.entity.account;

import net.elbenex.bcy.entity.BaseResponse;

/**
 * 描述：登录返回的数据
 */
public class AccountResponse extends BaseResponse {

	private Account data;

	public Account getData() {
		return data;
	}

}
