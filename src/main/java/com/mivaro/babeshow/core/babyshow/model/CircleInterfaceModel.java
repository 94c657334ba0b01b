/*
 * Carries a circle's url, id, name, type and join state between screens as a Serializable extra.
 * Each field has a getter and setter, so the sender fills it field by field. The join state is
 * named isJoined here.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.io.Serializable;

/**
 * 进入圈子话题列表（TalklistActivity）时传递的圈子信息，放在 extra circle_goto_topic_list 中。
 */
public class CircleInterfaceModel implements Serializable {

	/**
	 * A fixed serialization id lets instances written by one build still be read after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -3319257760398912410L;

	/** 圈子页面地址 */
	private String url;
	/** 圈子ID */
	private int circleId;
	/** 圈子名称 */
	private String circleName;
	/** 圈子类型：1 公开，2 私密，3 导购 */
	private int circleType;
	/** 加入状态：0 未加入，1 申请中，2 已加入 */
	private int isJoined;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public int getCircleType() {
		return circleType;
	}

	public void setCircleType(int circleType) {
		this.circleType = circleType;
	}

	public int getIsJoined() {
		return isJoined;
	}

	public void setIsJoined(int isJoined) {
		this.isJoined = isJoined;
	}

}
