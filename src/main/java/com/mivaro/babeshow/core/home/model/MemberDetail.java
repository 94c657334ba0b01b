/*
 * Holds only the upload permission from the member detail data, where 0 allows uploads.
 */
package com.mivaro.babeshow.core.home.model;

/**
 * 当前用户在当前家庭中的成员信息（family/getMemberDetail.do 的 data）。
 */
public class MemberDetail {

	/** 上传权限：0 可以上传，1 不可以 */
	private int uploadAuth;

	public int getUploadAuth() {
		return uploadAuth;
	}

}
