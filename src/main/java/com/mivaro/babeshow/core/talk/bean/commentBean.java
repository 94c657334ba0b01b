package com.mivaro.babeshow.core.talk.bean;

/**
 * 跟帖的一条回复（replyBean.commentList 中的一项）。
 */
public class commentBean {

}
