/*
 * Callback that receives an error code with the exception behind it.
 */
package com.mivaro.babeshow.loginnetwork;

/**
 * ClassName: 异常处理接口
 */
public interface ExceptionHandler {
    public void handleException(int errCode, final Exception error);
}
