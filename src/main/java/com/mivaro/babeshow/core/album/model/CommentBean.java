/*
 * Holds a list of Comment objects with a refresh time string; getList and setList read and write
 * the commentList field.
 */
package com.mivaro.babeshow.core.album.model;

import java.util.List;

public class CommentBean {
    private String refreshTime;
    private List<Comment> commentList;


    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public List<Comment> getList() {
        return commentList;
    }

    public void setList(List<Comment> list) {
        this.commentList = list;
    }
}
