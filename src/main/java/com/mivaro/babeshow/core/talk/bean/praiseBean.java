package com.mivaro.babeshow.core.talk.bean;

/**
 * 跟帖的一个赞（replyBean.praiseList 中的一项）。
 */
public class praiseBean {

}
