/*
 * Response body whose data carries a family's baby name, URL, id and name, with ret and msg coming
 * from Basebean.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

public class JoinFamilyUrl extends Basebean {

	private JoinFamilyBean data;

	public JoinFamilyBean getData() {
		return data;
	}

	public void setData(JoinFamilyBean data) {
		this.data = data;
	}

	/**
	 * Inner, non-static holder for the data payload; its four fields are plain strings with no
	 * checks.
	 */
	public class JoinFamilyBean {

		private String babyName, familyUrl, familyId, familyName;

		public String getBabyName() {
			return babyName;
		}

		public void setBabyName(String babyName) {
			this.babyName = babyName;
		}

		public String getFamilyUrl() {
			return familyUrl;
		}

		public void setFamilyUrl(String familyUrl) {
			this.familyUrl = familyUrl;
		}

		public String getFamilyId() {
			return familyId;
		}

		public void setFamilyId(String familyId) {
			this.familyId = familyId;
		}

		public String getFamilyName() {
			return familyName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

	}

}
