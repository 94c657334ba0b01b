/*
 * Holds the picture being edited and gives the shared edit screen its request path, title,
 * validation, request parameters and starting text. A picture type of 4 switches the title and the
 * empty-text tip to the video wording. getTitle, commitDataCheck and getParams read the picture
 * field, so setData must come first.
 */
package com.mivaro.babeshow.core.album.commit;

import android.text.TextUtils;
import android.widget.EditText;

import com.mivaro.babeshow.core.album.model.Picture;
import com.loopj.android.http.RequestParams;

/**
 * 描述: 图片故事提交
 */
public class PictureStoryCommit implements ICommit<Picture> {


    private Picture picture;
    public String tips;

    @Override
    public String getAction() {
        return "picture/updatePicComment.do";
    }

    @Override
    public String getTitle() {
        return picture.getPicType() == 4 ? "编辑视频故事" : "编辑图片故事";
    }

    @Override
    public boolean commitDataCheck(String content,String orgContent) {
        boolean success = false;
        if (content.equals(orgContent)){
            if (TextUtils.isEmpty(content)){
                if (picture.getPicType() == 4){
                    tips = "请输入视频故事";
                }else{
                    tips = "请输入图片故事";
                }
            }else{
                tips = "您未做任何修改";
            }
        }else if (content.length() > 40){
            tips = "输入文本内容不能超过40个字符";
        }else{
            success = true;
        }

        return success;
    }

    @Override
    public RequestParams getParams(String content) {
        RequestParams params = new RequestParams();
        params.put("picId",picture.getPicId());
        params.put("picComment",content);

        return params;
    }

    @Override
    public void setData(Picture o) {
        picture = o;
    }

    @Override
    public Picture getData() {
        return picture;
    }

    @Override
    public void updateEditText(EditText contentEdit) {
        // Fills the box with the stored comment, fully selected so typing replaces it; an empty
        // comment leaves the box unchanged.
        if (picture != null && !TextUtils.isEmpty(picture.getPicComment())){
            contentEdit.setText(picture.getPicComment());
            contentEdit.selectAll();
        }
    }

    @Override
    public String getTips() {
        return tips;
    }

}
