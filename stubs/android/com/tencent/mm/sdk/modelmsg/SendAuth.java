// Stand-in for the WeChat SDK (no registry serves it): the sign-in request and its answer (an authorisation code).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		/** 授权范围，例如 snsapi_userinfo */
		public String scope;
		/** 应用自定的状态串，原样带回 */
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public boolean checkArgs() {
			return scope != null && scope.length() > 0 && scope.length() <= 1024;
		}
	}

	public static class Resp extends BaseResp {
		/** 授权码，用户同意时才有 */
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
