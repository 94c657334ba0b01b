package com.mivaro.babeshow.loginnetwork;

/**
 * ClassName: 网络请求异常（连接失败、HTTP 错误码、返回内容无法处理）
 */
public class ZLNetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    /** HTTP 状态码；不是 HTTP 错误时为 -1 */
    private final int statusCode;

    public ZLNetworkException(String message) {
        this(message, -1, null);
    }

    public ZLNetworkException(String message, Throwable cause) {
        this(message, -1, cause);
    }

    public ZLNetworkException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
