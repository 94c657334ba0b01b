package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 加入家庭 family/joinFamily.do 返回数据（ret、msg）。
 */
public class JoinFamily extends Basebean {

}
