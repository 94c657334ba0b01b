/*
 * Response body whose data describes a family's storage: ids, name, creation time, used and
 * remaining space, and whether and where extra space can be requested. Status fields come from
 * Basebean, and no field is checked or converted.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

public class SpaceDetailBean extends Basebean {

	private SpaceDetail data;

	public SpaceDetail getData() {
		return data;
	}

	public void setData(SpaceDetail data) {
		this.data = data;
	}

	/**
	 * Inner, non-static class; its fields have package access, so classes in this package can read
	 * them without the getters.
	 */
	public class SpaceDetail {

		/**
		 * Used and residual space are Strings, so any units or number format come from whoever
		 * sets them.
		 */
		String familyId, familyName, familyCreatorId, familyDatetime,
				familyUsedSpace, familyResidualSpace, extendSpaceUrl;
		boolean isExtendSpace;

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

		public String getFamilyCreatorId() {
			return familyCreatorId;
		}

		public void setFamilyCreatorId(String familyCreatorId) {
			this.familyCreatorId = familyCreatorId;
		}

		public String getFamilyDatetime() {
			return familyDatetime;
		}

		public void setFamilyDatetime(String familyDatetime) {
			this.familyDatetime = familyDatetime;
		}

		public String getFamilyUsedSpace() {
			return familyUsedSpace;
		}

		public void setFamilyUsedSpace(String familyUsedSpace) {
			this.familyUsedSpace = familyUsedSpace;
		}

		public String getFamilyResidualSpace() {
			return familyResidualSpace;
		}

		public void setFamilyResidualSpace(String familyResidualSpace) {
			this.familyResidualSpace = familyResidualSpace;
		}

		public boolean isExtendSpace() {
			return isExtendSpace;
		}

		/**
		 * The setter is named setIsExtendSpace while the getter is isExtendSpace; both act on the
		 * same field.
		 */
		public void setIsExtendSpace(boolean isExtendSpace) {
			this.isExtendSpace = isExtendSpace;
		}

		public String getExtendSpaceUrl() {
			return extendSpaceUrl;
		}

		public void setExtendSpaceUrl(String extendSpaceUrl) {
			this.extendSpaceUrl = extendSpaceUrl;
		}

	}

}
