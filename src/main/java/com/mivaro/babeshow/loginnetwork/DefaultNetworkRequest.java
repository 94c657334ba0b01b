package com.mivaro.babeshow.loginnetwork;

/**
 * ClassName: 默认网络请求：UTF-8 表单，带应用的 User-Agent
 */
public class DefaultNetworkRequest extends ZLNetworkRequest {

    public DefaultNetworkRequest(String url) {
        super(url);
        addHeader("User-Agent", ZLNetworkUtil.getUserAgent());
    }
}
