package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 举报、话题操作（isAuthPost、updateTopic、delAboutMe 等）返回数据（ret、msg）。
 */
public class ReportBean extends Basebean {

}
