/*
 * Turns a downloaded Bitmap into a D, or throws ZLNetworkException.
 */
package com.mivaro.babeshow.loginnetwork;

import android.graphics.Bitmap;

/**
 * ClassName: 网络图片返回数据处理接口
 */
public interface ImageDataProtocol<D> {
    public D handle(final Bitmap jsonStr) throws ZLNetworkException;
}
