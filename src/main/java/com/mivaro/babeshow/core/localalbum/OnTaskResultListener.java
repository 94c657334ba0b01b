/*
 * Callback that reports a task's success flag, an error message and an untyped result object.
 */
package com.mivaro.babeshow.core.localalbum;

/**
 *
 * 类描述:  任务结果监听接口<br>
 */
public interface OnTaskResultListener {
    void onResult(boolean success,String errorMsg,Object data);
}
