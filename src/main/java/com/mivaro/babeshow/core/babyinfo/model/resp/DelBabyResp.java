package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

/**
 * 删除宝宝 baby/delBaby.do 返回数据（ret、msg）。
 */
public class DelBabyResp extends Basebean {

}
