// Stand-in for the Weibo SDK: the receiver of an open-API request's answer (the JSON text) or error.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
