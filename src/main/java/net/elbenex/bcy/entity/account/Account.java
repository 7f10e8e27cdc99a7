/*
 * Wraps the server token; when built empty, getToken returns null until the field is set.
 */
package net.elbenex.bcy.entity.account;

/**
 * 描述：登录账号，只保存服务器返回的令牌
 */
public class Account {

	private String token;//用户在服务器的令牌

	public Account() {
	}

	public Account(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
