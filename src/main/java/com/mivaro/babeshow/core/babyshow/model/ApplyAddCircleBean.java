package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 申请加入圈子 circle/joinCircle.do 返回数据（ret、msg）。
 */
public class ApplyAddCircleBean extends Basebean {

}
