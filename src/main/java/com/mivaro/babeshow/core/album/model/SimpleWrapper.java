package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 只需要 ret、msg 的返回数据（评论、收藏、删除、修改等操作）。
 */
public class SimpleWrapper extends Basebean {

}
