/*
 * Response for one baby's details: the Basebean fields plus a BabyDetail. BabyDetail is also the
 * element type of GetBabyListResp. It implements Serializable, which lets it be put into an Intent
 * or Bundle as a Serializable extra.
 */
package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

import java.io.Serializable;

/**
 * 获取宝贝详细信息返回
 *
 */
public class GetlBabyDetailResp extends Basebean {

	private BabyDetail data;

	public BabyDetail getData() {
		return data;
	}

	public void setData(BabyDetail data) {
		this.data = data;
	}

	public static class BabyDetail implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized copies readable after compatible edits to the
		 * class; change it only when the stored form becomes incompatible.
		 */
		private static final long serialVersionUID = 8172178739383600885L;
		/**
		 * The fields are public and also have accessors, so direct access and the getters and
		 * setters reach the same values. Every field is a string, including birthday and creation
		 * time.
		 */
		public String babyId;
		public String babyName;
		public String familyId;
		public String birthday;
		public String babySex;
		public String constellation;
		public String iconUrl;
		public String createdDatetime;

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
