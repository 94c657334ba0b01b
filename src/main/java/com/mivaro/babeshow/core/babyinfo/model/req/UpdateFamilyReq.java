/*
 * Holds the family id, icon URL and name for a family update request, as public fields with
 * matching accessors; nothing here validates them.
 */
package com.mivaro.babeshow.core.babyinfo.model.req;

public class UpdateFamilyReq {
	public String familyId;
	public String iconUrl;
	public String familyName;
	public String getFamilyId() {
		return familyId;
	}
	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	
}
