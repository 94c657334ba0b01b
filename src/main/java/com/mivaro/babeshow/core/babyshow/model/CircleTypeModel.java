/*
 * Holds one circle type for display or selection: a String code, a String description and a
 * selected flag that starts false.
 */
package com.mivaro.babeshow.core.babyshow.model;

/**
 * 圈子类型实体
 * @ClassName: CircleTypeModel
 * @Package com.mivaro.babeshow.core.babyshow.model
 * 
 */
public class CircleTypeModel {

	/**圈子类型码、圈子标签码*/
	private String circleType;

	/**圈子类型名称*/
	private String circleTypeDesc;

	/**是否选中*/
	private boolean isCheck;
	
	public String getCircleType() {
		return circleType;
	}

	public void setCircleType(String circleType) {
		this.circleType = circleType;
	}

	public String getCircleTypeDesc() {
		return circleTypeDesc;
	}

	public void setCircleTypeDesc(String circleTypeDesc) {
		this.circleTypeDesc = circleTypeDesc;
	}

	/**
	 * The getter and setter follow the JavaBeans boolean pattern, so bean tools see a property
	 * named check, not isCheck.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
