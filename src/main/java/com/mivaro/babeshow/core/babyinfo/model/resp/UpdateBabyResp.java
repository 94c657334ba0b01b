package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

/**
 * 修改宝宝信息 baby/updateBaby.do 返回数据（ret、msg）。
 */
public class UpdateBabyResp extends Basebean {

}
