// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** A response from WeChat, read from an Intent's extras (keys in WXAPIFactory). */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;

	/** 1: sign-in (SendAuth), 2: share (SendMessageToWX). */
	public abstract int getType();

	/** Reads the fields common to every response; a null bundle leaves them unset. */
	protected void fromBundle(Bundle bundle) {
		if (bundle != null) {
			errCode = bundle.getInt(WXAPIFactory.KEY_ERRCODE);
		}
	}
}
