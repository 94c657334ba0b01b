package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * Extends Basebean with a DiaryCommentBean payload kept in the data field.
 */
public class DiaryCommentWrap extends Basebean {
    protected DiaryCommentBean data;

    public DiaryCommentBean getData() {
        return data;
    }

    public void setData(DiaryCommentBean data) {
        this.data = data;
    }

}
