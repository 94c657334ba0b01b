package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * Extends Basebean with a DiaryPicAndCommentBean payload kept in the data field.
 */
public class DiaryPicAndCommentWrap extends Basebean {

    protected DiaryPicAndCommentBean data;

    public DiaryPicAndCommentBean getData() {
        return data;
    }

    public void setData(DiaryPicAndCommentBean data) {
        this.data = data;
    }

}
