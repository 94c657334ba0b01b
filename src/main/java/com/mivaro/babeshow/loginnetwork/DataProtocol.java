/*
 * Turns a response string into a D, or throws ZLNetworkException.
 */
package com.mivaro.babeshow.loginnetwork;

/**
 * ClassName: 网络请求返回数据处理接口
 */
public interface DataProtocol<D> {
    public D handle(String jsonStr) throws ZLNetworkException;
}
