/*
 * Static helpers for network requests: classify the active connection, map a WAP label to its
 * proxy address, and pull a cookie domain out of a URL. The wap labels from getNetType are the
 * inputs getProxyStr recognises. obtainDomain chains obtainHost, isIpAddress and getDomain. No
 * state is held beyond the separator constants.
 */
package com.mivaro.babeshow.loginnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClassName: 网络请求处理公共类
 */
public class NetUtils {
    private static final char PERIOD = '.';
    private static final String COLON = ":";
    private static final String SLASH = "/";

    /**
     * 获取当前网络类型<br>
     * 其中,当前可用,且为手机时，根据APN判断wap类型；<br>
     * 当前可用,且为WIFI时,返回wifi；<br>
     * 其他返回null；
     */
    public static String getNetType(Context context) {
        String str = null;

        if (null != context) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (null != connManager) {
                networkInfo = connManager.getActiveNetworkInfo();
            }

            // Only an available and connected network is classified; otherwise, or with a null
            // context or service, the result stays null, as it does for types other than wifi and
            // mobile.
            if (null != networkInfo && networkInfo.isAvailable() && networkInfo.isConnected()) {
                String typeName = networkInfo.getTypeName().toLowerCase();

                if ("wifi".equals(typeName)) {
                    str = "wifi";
                } else if ("mobile".equals(typeName)) {
                    String tempNetWorkInfo = networkInfo.getExtraInfo();

                    if (null != tempNetWorkInfo) {
                        tempNetWorkInfo = tempNetWorkInfo.toLowerCase();
                    }

                    // The APN name from getExtraInfo picks the label, case-insensitively: for
                    // example "CMWAP" gives "td-wap", and a null or unlisted name falls through to
                    // "net".
                    if ("cmwap".equalsIgnoreCase(tempNetWorkInfo)) {
                        str = "td-wap";
                    } else if ("3gwap".equalsIgnoreCase(tempNetWorkInfo)
                            || "uniwap".equalsIgnoreCase(tempNetWorkInfo)) {
                        str = "w-wap";
                    } else if ("ctwap".equalsIgnoreCase(tempNetWorkInfo)) {
                        str = "c-wap";
                    } else {
                        str = "net";
                    }
                }
            }
        }
        return str;
    }

    /**
     * 得到代理地址
     *
     * @param type 网络制式
     */
    public static String getProxyStr(String type) {
        String ipStr = null;

        // Only the three wap labels give a proxy; "wifi", "net", null and anything else return
        // null.
        if ("w-wap".equalsIgnoreCase(type) || "td-wap".equalsIgnoreCase(type)) {
            ipStr = "10.0.0.172";
        } else if ("c-wap".equalsIgnoreCase(type)) {
            ipStr = "10.0.0.200";
        }

        return ipStr;
    }

    /**
     * 从URL中截取host：<br>
     * 顺序为： http://host:port/uri、http://host:port、http://host/uri、http://host、host:port/uri、host:port、host/uri、host;<br>
     * 如，http://203.0.113.51:808/wxy/getVersion?aaa=aaa，其中203.0.113.51:808，去掉808，剩下host；
     */
    public static String obtainHost(String url) {
        String[] tempUrls = url.split(SLASH);
        String shortUrl;

        if ((url.contains(COLON)) && (tempUrls.length > 2)) {
            if (tempUrls[2].contains(COLON)) {
                String[] tempStr = tempUrls[2].split(COLON);
                tempUrls[2] = tempStr[0];
            }

            shortUrl = tempUrls[2];
        } else {
            shortUrl = tempUrls[0];
        }

        return shortUrl;
    }

    /**
     * 判断host是否为IP地址
     */
    public static boolean isIpAddress(String host) {
        String tmpStr = new String(host);
        boolean flag = true;
        // Every dot-separated part must be digits only; the pattern also accepts an empty part and
        // has no 0-255 check, so "999.1" and "" count as addresses, while any letter, as in
        // "localhost", gives false.
        String tempStrs[] = tmpStr.split("\\.");
        int tmpLength = tempStrs.length;

        for (int i = 0; i < tmpLength; i++) {
            Pattern pattern = Pattern.compile("[0-9]*"); //正则表达式
            Matcher isNum = pattern.matcher(tempStrs[i]); //匹配器

            if (!isNum.matches()) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    /**
     * 处理host为主域
     */
    public static String getDomain(String urlHost) {
        // Moves first past each period until the period after it is the last one, keeping the
        // final two labels: for "a.b.example.com" first goes to 2 then 4, giving ".example.com".
        // With one period or none the loop never runs and the host comes back unchanged, e.g.
        // "example.com".
        int first = 0;
        int second = urlHost.indexOf(PERIOD);
        int third = urlHost.lastIndexOf(PERIOD);

        while (second < third) {
            first = second + 1;
            second = urlHost.indexOf(PERIOD, first);
        }

        if (first > 0) {
            return PERIOD + urlHost.substring(first);
        } else {
            return urlHost;
        }
    }

    /**
     * 获取cookie加密认证域<br>
     * 如果是IP，返回IP，否则，返回域（.xxx.com）；
     */
    public static String obtainDomain(String requestUrl) {
        String domain;
        // IP hosts are used as they are; other hosts are cut to their last two labels with a
        // leading period.
        String host = obtainHost(requestUrl);
        boolean isIp = isIpAddress(host);

        if (isIp) {
            domain = host;
        } else {
            domain = getDomain(host);
        }

        return domain;
    }
}
