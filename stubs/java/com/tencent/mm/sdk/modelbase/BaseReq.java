// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {

	/** Set by the app to tell its requests apart. */
	public String transaction;
}
