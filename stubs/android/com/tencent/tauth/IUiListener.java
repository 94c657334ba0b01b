// Stand-in for the QQ SDK: the receiver of a login's or request's outcome (onComplete gets a JSONObject).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
