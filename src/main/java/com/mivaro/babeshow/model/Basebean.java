package com.mivaro.babeshow.model;

/**
 * 服务器返回数据的公共部分：{"ret":"0","msg":"…","data":…}。ret 为 "0" 表示成功，其他值为错误码，
 * msg 为提示信息。data 由各子类按接口自行声明。
 */
public class Basebean {

	/** 返回码，"0" 为成功 */
	protected String ret;
	/** 返回信息 */
	protected String msg;
	/** 接口名 */
	protected String api;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getApi() {
		return api;
	}

}
