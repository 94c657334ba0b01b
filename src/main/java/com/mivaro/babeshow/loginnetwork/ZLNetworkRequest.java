package com.mivaro.babeshow.loginnetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ClassName: 网络请求描述：地址、POST 参数和请求头。没有 POST 参数时按 GET 发送。
 */
public abstract class ZLNetworkRequest {
    private final String url;
    private final List<String[]> postParameters = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();

    protected ZLNetworkRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 加一个表单参数（按添加顺序发送，同名参数可以重复）
     */
    public void addPostParameter(String name, String value) {
        postParameters.add(new String[] { name, value == null ? "" : value });
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public boolean isPost() {
        return !postParameters.isEmpty();
    }

    public List<String[]> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    /**
     * 表单编码的请求体，例如 "username=a%40b&password=1"
     */
    public String getPostBody(String charset) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (String[] p : postParameters) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(p[0], charset)).append('=').append(URLEncoder.encode(p[1], charset));
        }
        return body.toString();
    }
}
