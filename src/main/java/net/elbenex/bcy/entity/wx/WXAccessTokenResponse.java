/*
 * WXManager counts a null errcode with non-null access_token and openid as success; otherwise it
 * reports errcode and errmsg.
 */
package net.elbenex.bcy.entity.wx;

/**
 * 描述：微信用code换取的access_token，出错时微信只返回errcode和errmsg
 */
public class WXAccessTokenResponse {

	private String access_token;
	private String openid;
	private String errcode;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

}
