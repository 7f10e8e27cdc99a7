/*
 * Base of the response classes; a missing (null) status makes isSuccess return false.
 */
package net.elbenex.bcy.entity;

/**
 * 描述：服务器返回的基本数据，status为"0"表示成功，desc为提示信息
 */
public class BaseResponse {

	private String status;
	private String desc;

	public boolean isSuccess() {
		return "0".equals(status);
	}

	public String getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

}
