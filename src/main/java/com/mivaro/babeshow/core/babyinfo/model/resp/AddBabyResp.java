/*
 * Response to creating a baby: the Basebean fields plus one data object describing the new baby.
 * Baby has the same eight fields as GetlBabyDetailResp.BabyDetail, but it is not Serializable and
 * its fields are package-private.
 */
package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

/**
 * 
 * 创建宝贝返回对象
 *
 */
public class AddBabyResp extends Basebean {
	public Baby data;

	public Baby getData() {
		return data;
	}

	public void setData(Baby data) {
		this.data = data;
	}

	/**
	 * Every value, including birthday and creation time, is kept as a string as received; no
	 * parsing or format checking happens here.
	 */
	public static class Baby {
		String babyId;
		String babyName;
		String familyId;
		String birthday;
		String babySex;
		String constellation;
		String iconUrl;
		String createdDatetime;

		public String getBabyId() {
			return babyId;
		}

		public void setBabyId(String babyId) {
			this.babyId = babyId;
		}

		public String getBabyName() {
			return babyName;
		}

		public void setBabyName(String babyName) {
			this.babyName = babyName;
		}

		public String getFamilyId() {
			return familyId;
		}

		public void setFamilyId(String familyId) {
			this.familyId = familyId;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getBabySex() {
			return babySex;
		}

		public void setBabySex(String babySex) {
			this.babySex = babySex;
		}

		public String getConstellation() {
			return constellation;
		}

		public void setConstellation(String constellation) {
			this.constellation = constellation;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getCreatedDatetime() {
			return createdDatetime;
		}

		public void setCreatedDatetime(String createdDatetime) {
			this.createdDatetime = createdDatetime;
		}

	}
}
