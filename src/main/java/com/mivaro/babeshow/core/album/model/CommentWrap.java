package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * Extends Basebean with a CommentBean payload kept in the data field.
 */
public class CommentWrap extends Basebean {

    protected CommentBean data;

    public CommentBean getData() {
        return data;
    }

    public void setData(CommentBean data) {
        this.data = data;
    }

}
