package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 退出家庭 family/unJoinFamily.do 返回数据（ret、msg）。
 */
public class UnJoinFamily extends Basebean {

}
