package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 批量删除图片或修改图片日期 picture/updatePicBatch.do 返回数据（ret、msg）。
 */
public class DeletePictureBean extends Basebean {

}
