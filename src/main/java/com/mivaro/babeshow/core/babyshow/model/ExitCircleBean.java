package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 退出、解散圈子 circle/exitJoinCircle.do 返回数据（ret、msg）。
 */
public class ExitCircleBean extends Basebean {

}
