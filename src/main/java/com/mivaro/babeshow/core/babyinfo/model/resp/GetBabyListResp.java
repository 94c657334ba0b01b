/*
 * Response listing babies; each entry reuses GetlBabyDetailResp.BabyDetail, so list items and
 * single-baby details share one Serializable type.
 */
package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 
 * 获取宝贝列表返回
 *
 */
public class GetBabyListResp extends Basebean {
	
	public List<GetlBabyDetailResp.BabyDetail> data;

	public List<GetlBabyDetailResp.BabyDetail> getData() {
		return data;
	}

	public void setData(List<GetlBabyDetailResp.BabyDetail> data) {
		this.data = data;
	}

}
