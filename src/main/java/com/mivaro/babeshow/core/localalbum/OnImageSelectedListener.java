/*
 * Callback that carries an image path and whether that image is now selected.
 */
package com.mivaro.babeshow.core.localalbum;

/**
 *
 * 类描述:   照片选中监听接口<br>
 */
public interface OnImageSelectedListener {
    void onImageSeleted(String path,boolean selected);
}
