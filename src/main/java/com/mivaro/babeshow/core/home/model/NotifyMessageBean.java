package com.mivaro.babeshow.core.home.model;

/**
 * 一条公告消息（NotifyMessage 的 data 列表中的一项）。
 */
public class NotifyMessageBean {

}
