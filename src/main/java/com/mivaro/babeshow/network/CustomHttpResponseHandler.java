package com.mivaro.babeshow.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mivaro.babeshow.utils.LogBabyShow;

import org.apache.http.Header;

/**
 * 应用自己的响应处理：把响应体按字符集（默认 UTF-8）解码成字符串，交给子类的 parseJson 转成 T，
 * 再回调 onSuccess(statusCode, headers, T)。请求失败时回调 onFailure，带上解码后的响应体（没有则为 null）。
 * 两个回调都在创建处理器的线程的 Looper 上执行；创建线程没有 Looper 时（例如服务里的工作线程），
 * 按 async-http 的规则在请求线程上同步执行。
 * parseJson 抛出的运行时异常按解析失败处理，onSuccess 收到 null。
 * 调用方也可以直接驱动：parseJson(缓存内容) 后调用 onSuccess(-1, null, 结果)。
 */
public abstract class CustomHttpResponseHandler<T> extends AsyncHttpResponseHandler {

	public CustomHttpResponseHandler() {
		super();
	}

	/**
	 * 把响应字符串转成结果对象；无法解析时返回 null
	 */
	public abstract T parseJson(String src);

	/**
	 * 请求成功（2xx）时回调；statusCode 为 -1 表示调用方用缓存内容直接调用
	 */
	public void onSuccess(int statusCode, Header[] headers, T response) {
	}

	/**
	 * 请求失败时回调；responseString 为响应体（网络错误时为 null）
	 */
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String body = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
		T result;
		try {
			result = parseJson(body == null ? "" : body);
		} catch (RuntimeException e) {
			LogBabyShow.e("CustomHttpResponseHandler", "parseJson failed: " + e);
			result = null;
		}
		onSuccess(statusCode, headers, result);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String body = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
		onFailure(statusCode, headers, error, body);
	}
}
