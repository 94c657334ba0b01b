/*
 * Base for album AsyncTasks that report through one optional listener. Subclasses set result and
 * errorMsg in doInBackground and return whether they succeeded. The listener is then called on the
 * main thread on success, failure or cancellation.
 */
package com.mivaro.babeshow.core.localalbum.task;

import android.os.AsyncTask;

import com.mivaro.babeshow.core.localalbum.OnTaskResultListener;

/**
 * 本地相册的后台任务：子类在 doInBackground 里填充 result 并返回是否成功，
 * 完成后在主线程把结果交给 OnTaskResultListener。
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Boolean> {

	/** 任务结果，交给监听者 */
	protected Object result;

	/** 失败时给监听者的说明 */
	protected String errorMsg;

	private OnTaskResultListener resultListener;

	public void setOnResultListener(OnTaskResultListener listener) {
		this.resultListener = listener;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (resultListener != null) {
			// A null Boolean from doInBackground counts as failure.
			resultListener.onResult(success != null && success, errorMsg, result);
		}
	}

	@Override
	protected void onCancelled() {
		if (resultListener != null) {
			// After a cancel, onPostExecute does not run, so this is the listener's only call;
			// result holds whatever the subclass had set so far.
			resultListener.onResult(false, "已取消", result);
		}
	}
}
