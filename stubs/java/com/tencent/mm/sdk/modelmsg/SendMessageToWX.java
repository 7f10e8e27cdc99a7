// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sharing a message to a chat or to the timeline. */
public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
		/** Reads errCode from the extras (keys in WXAPIFactory); null leaves it unset. */
		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return 2;
		}
	}
}
