package com.mivaro.babeshow.core.album.model;

import java.util.List;

/**
 * Holds a list of DiaryComment objects with a refresh time string; getList and setList read and
 * write the commentList field.
 */
public class DiaryCommentBean {
    private String refreshTime;
    private List<DiaryComment> commentList;


    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public List<DiaryComment> getList() {
        return commentList;
    }

    public void setList(List<DiaryComment> list) {
        this.commentList = list;
    }
}
