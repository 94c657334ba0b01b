/*
 * Defines plain value holders, one per kind of update or search, grouped as static nested classes
 * under one outer class. Each holder only stores the values it is given and hands them back
 * through getters, with no checks, parsing or shared state. FocusEvent is filled field by field
 * through setters after empty construction. CircleEvent takes its values in the constructor but
 * can still change them later. The search and welcome holders fix their single string at
 * construction.
 */
package com.mivaro.babeshow.core.babyshow.event;

/**
 * The outer class has no fields, and its public constructor does nothing, so it serves only as a
 * container for the nested types.
 */
public class Event {

    public Event() {
    }

    /**
     * Built empty and filled through setters, so every int field reads 0 and both String fields
     * read null until set. A reader therefore cannot tell an unset count from a real zero.
     */
    public static class FocusEvent {
        private int updateType;
        //要更新的Item 是第几个
        private int updateTypeItemNum;
        /**
         * The good and top flags are kept as Strings, while the remove flag below is an int, so
         * callers must set each one with its own type.
         */
        private String updateTypeIsGood;
        private String updateTypeIsTop;
        private int updateTypeIsRemove;
        private int updateTypeReplyId;
        private int commentCnt;
        private int praiseCnt;
        private int isPraise;
        private int updateTypeTopicId;
        private int pv;
        private int replyCnt;

        public FocusEvent() {

        }

        public int getUpdateType() {
            return updateType;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }

        public int getUpdateTypeItemNum() {
            return updateTypeItemNum;
        }

        public void setUpdateTypeItemNum(int updateTypeItemNum) {
            this.updateTypeItemNum = updateTypeItemNum;
        }

        public int getUpdateTypeReplyId() {
            return updateTypeReplyId;
        }

        public void setUpdateTypeReplyId(int updateTypeReplyId) {
            this.updateTypeReplyId = updateTypeReplyId;
        }

        public int getUpdateTypeIsRemove() {
            return updateTypeIsRemove;
        }

        public void setUpdateTypeIsRemove(int updateTypeIsRemove) {
            this.updateTypeIsRemove = updateTypeIsRemove;
        }

        public int getCommentCnt() {
            return commentCnt;
        }

        public void setCommentCnt(int commentCnt) {
            this.commentCnt = commentCnt;
        }

        public int getPraiseCnt() {
            return praiseCnt;
        }

        public void setPraiseCnt(int praiseCnt) {
            this.praiseCnt = praiseCnt;
        }

        public int getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public int getUpdateTypeTopicId() {
            return updateTypeTopicId;
        }

        public void setUpdateTypeTopicId(int updateTypeTopicId) {
            this.updateTypeTopicId = updateTypeTopicId;
        }

        public int getPv() {
            return pv;
        }

        public void setPv(int pv) {
            this.pv = pv;
        }

        public int getReplyCnt() {
            return replyCnt;
        }

        public void setReplyCnt(int replyCnt) {
            this.replyCnt = replyCnt;
        }

        public String getUpdateTypeIsGood() {
            return updateTypeIsGood;
        }

        public void setUpdateTypeIsGood(String updateTypeIsGood) {
            this.updateTypeIsGood = updateTypeIsGood;
        }

        public String getUpdateTypeIsTop() {
            return updateTypeIsTop;
        }

        public void setUpdateTypeIsTop(String updateTypeIsTop) {
            this.updateTypeIsTop = updateTypeIsTop;
        }
    }

    /**
     * Both values are stored exactly as passed, including a null name. Because setters exist, any
     * holder of the instance can change them after construction.
     */
    public static class CircleEvent {
        private int updateType;
        private String circleName;

        public CircleEvent(int updateType, String circleName) {
            this.updateType = updateType;
            this.circleName = circleName;
        }

        public int getUpdateType() {
            return updateType;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }

        public String getCircleName() {
            return circleName;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
        }
    }

    public static class TalkEvent {
        private int type;
        private int status;

        public TalkEvent(String cardDtlJson) {

        }
    }

    /**
     * Stores the given string unchanged, null included. With no setter, the content stays fixed
     * for the life of the object.
     */
    public static class SearchCircleEvent {
        private String content;

        public SearchCircleEvent(String s) {
            this.content = s;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Same shape as SearchCircleEvent: the content is set once in the constructor and can only be
     * read afterwards.
     */
    public static class SearchTopicEvent {
        private String content;

        public SearchTopicEvent(String s) {
            this.content = s;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Same shape as the other search holders, keeping its content string unchanged and read-only
     * after construction.
     */
    public static class SearchReplyEvent {
        private String content;

        public SearchReplyEvent(String s) {
            this.content = s;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Keeps the from string exactly as passed, with no setter, so it cannot change once the object
     * is built.
     */
    public static class WelcomeToHomeEvent {
        private String from;

        public WelcomeToHomeEvent(String s) {
            this.from = s;
        }

        public String getFrom() {
            return from;
        }
    }

}
