/*
 * Plain holder for one message record: nineteen String fields, each with a matching getter and
 * setter and no other logic. There is no constructor, so every field is null until its setter is
 * called. Unlike ChatMsgEntityWrapper, it does not extend Basebean. Values such as the send time,
 * state, type and picture ids are kept exactly as given, with no parsing or checking, so any
 * format rules belong to whoever fills or reads the object.
 */
package com.mivaro.babeshow.core.mine.model;

public class MessageItem {
    private String msgId;
    private String msgTypeId;
    private String msgSenderId;
    private String msgContent;
    private String msgReceiverId;
    private String msgReceiverName;
    /**
     * Kept as a String as received; nothing here parses or orders it, so sorting by send time
     * needs parsing at the caller.
     */
    private String msgSendDatetime;
    private String msgSenderName;
    private String msgSenderIconUrl;
    private String msgReceiverIconUrl;
    private String msgTargetTitle;
    private String msgTargetIconUrl;
    private String msgTargetId;
    private String msgTargetType;
    private String msgContentPicUrl;
    /**
     * A String like the other ids; the getters and setters add no mapping between this id and the
     * target or picture fields.
     */
    private String msgObjId;
    private String msgState;
    /**
     * One String, not a list; splitting it into several ids, if it holds more than one, is left to
     * callers.
     */
    private String msgPicIds;
    private String msgPicUrl;

    public String getMsgState() {
        return msgState;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    public String getMsgObjId() {
        return msgObjId;
    }

    public void setMsgObjId(String msgObjId) {
        this.msgObjId = msgObjId;
    }

    public String getMsgContentPicUrl() {
        return msgContentPicUrl;
    }

    public void setMsgContentPicUrl(String msgContentPicUrl) {
        this.msgContentPicUrl = msgContentPicUrl;
    }

    public String getMsgTargetId() {
        return msgTargetId;
    }

    public void setMsgTargetId(String msgTargetId) {
        this.msgTargetId = msgTargetId;
    }

    public String getMsgTargetType() {
        return msgTargetType;
    }

    public void setMsgTargetType(String msgTargetType) {
        this.msgTargetType = msgTargetType;
    }

    public String getMsgTargetTitle() {
        return msgTargetTitle;
    }

    public void setMsgTargetTitle(String msgTargetTitle) {
        this.msgTargetTitle = msgTargetTitle;
    }

    public String getMsgTargetIconUrl() {
        return msgTargetIconUrl;
    }

    public void setMsgTargetIconUrl(String msgTargetIconUrl) {
        this.msgTargetIconUrl = msgTargetIconUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(String msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public String getMsgSenderId() {
        return msgSenderId;
    }

    public void setMsgSenderId(String msgSenderId) {
        this.msgSenderId = msgSenderId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgReceiverId() {
        return msgReceiverId;
    }

    public void setMsgReceiverId(String msgReceiverId) {
        this.msgReceiverId = msgReceiverId;
    }

    public String getMsgReceiverName() {
        return msgReceiverName;
    }

    public void setMsgReceiverName(String msgReceiverName) {
        this.msgReceiverName = msgReceiverName;
    }

    public String getMsgSendDatetime() {
        return msgSendDatetime;
    }

    public void setMsgSendDatetime(String msgSendDatetime) {
        this.msgSendDatetime = msgSendDatetime;
    }

    public String getMsgSenderName() {
        return msgSenderName;
    }

    public void setMsgSenderName(String msgSenderName) {
        this.msgSenderName = msgSenderName;
    }

    public String getMsgSenderIconUrl() {
        return msgSenderIconUrl;
    }

    public void setMsgSenderIconUrl(String msgSenderIconUrl) {
        this.msgSenderIconUrl = msgSenderIconUrl;
    }

    public String getMsgReceiverIconUrl() {
        return msgReceiverIconUrl;
    }

    public void setMsgReceiverIconUrl(String msgReceiverIconUrl) {
        this.msgReceiverIconUrl = msgReceiverIconUrl;
    }

    public String getMsgPicIds() {
        return msgPicIds;
    }

    public void setMsgPicIds(String msgPicIds) {
        this.msgPicIds = msgPicIds;
    }

    public String getMsgPicUrl() {
        return msgPicUrl;
    }

    public void setMsgPicUrl(String msgPicUrl) {
        this.msgPicUrl = msgPicUrl;
    }
}
