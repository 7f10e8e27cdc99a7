// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat sign-in: the request the app sends and the response carrying the sign-in code. */
public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;

		/** Reads errCode and code from the extras (keys in WXAPIFactory); null leaves them unset. */
		public Resp(Bundle bundle) {
			fromBundle(bundle);
			if (bundle != null) {
				code = bundle.getString(WXAPIFactory.KEY_AUTH_CODE);
			}
		}

		@Override
		public int getType() {
			return 1;
		}
	}
}
