/*
 * WXManager counts a null errcode with a non-null openid as success; nickname and headimgurl are
 * not checked and may still be null.
 */
package net.elbenex.bcy.entity.wx;

/**
 * 描述：微信用户信息，出错时微信只返回errcode和errmsg
 */
public class WXUserInfoResponse {

	private String openid;
	private String nickname;
	private String headimgurl;//头像地址
	private String errcode;
	private String errmsg;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

}
