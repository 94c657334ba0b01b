package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

/**
 * 修改家庭信息 family/updateFamily.do 返回数据（ret、msg）。
 */
public class UpdateFamilyResp extends Basebean {

}
