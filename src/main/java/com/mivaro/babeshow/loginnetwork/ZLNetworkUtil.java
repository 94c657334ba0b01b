package com.mivaro.babeshow.loginnetwork;

import android.os.Build;

import java.util.Locale;

/**
 * ClassName: 网络公共方法
 */
public class ZLNetworkUtil {

    /**
     * 与 NetClient 相同的 User-Agent：系统版本、语言和机型
     */
    public static String getUserAgent() {
        return "Mozilla/5.0(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().getLanguage()
                + "; " + Build.MODEL + ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }
}
