// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Makes the IWXAPI. There is no WeChat app to talk to: registerApp only keeps the app id, sendReq
 * reaches nothing (it logs the request under the tag "WXAPI") and returns false, and handleIntent
 * turns the response an Intent carries in its extras into a BaseResp for the handler's onResp.
 *
 * Intent contract (extras of the Intent that starts the app's WXEntryActivity):
 *   "_wxapi_command_type"          int     1 = sign-in response (SendAuth.Resp), 2 = share response (SendMessageToWX.Resp)
 *   "_wxapi_baseresp_errcode"      int     BaseResp.errCode; 0 (BaseResp.ErrCode.ERR_OK) = success
 *   "_wxapi_sendauth_resp_token"   String  SendAuth.Resp.code, the sign-in code (type 1 only)
 * An Intent without "_wxapi_command_type" 1 or 2 carries no response: handleIntent returns false.
 */
public class WXAPIFactory {

	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String KEY_AUTH_CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	private static class WXApi implements IWXAPI {
		private String appId;

		WXApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/** Logs what WeChat would be handed: a share's scene, page, title, description and thumbnail size. */
		@Override
		public boolean sendReq(BaseReq req) {
			String what = req.getClass().getSimpleName() + " " + req.transaction;
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				what += " scene=" + share.scene + " url=" + ((WXWebpageObject) share.message.mediaObject).webpageUrl
						+ " title=" + share.message.title + " description=" + share.message.description
						+ " thumb=" + share.message.thumbData.length;
			}
			Log.w("WXAPI", "no WeChat app to send " + what + " to (app id " + appId + ")");
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return false;
			}
			BaseResp resp;
			int type = extras.getInt(KEY_COMMAND_TYPE);
			if (type == 1) {
				resp = new SendAuth.Resp(extras);
			} else if (type == 2) {
				resp = new SendMessageToWX.Resp(extras);
			} else {
				return false;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
