/*
 * Holds the diary being edited and gives the shared edit screen its request path, title,
 * validation, request parameters and starting text. commitDataCheck stores its refusal reason in
 * tips, which getTips returns, so read tips only after a check.
 */
package com.mivaro.babeshow.core.album.commit;

import android.text.TextUtils;
import android.widget.EditText;

import com.mivaro.babeshow.core.album.model.Diary;
import com.loopj.android.http.RequestParams;

/**
 * 描述: 日记提交包装
 */
public class DiaryCommit implements ICommit<Diary>{

    private Diary diary;
    public String tips;

    @Override
    public String getAction() {
        return "diary/updateDiary.do";
    }

    @Override
    public String getTitle() {
        return "编辑成长日记";
    }

    @Override
    public boolean commitDataCheck(String content,String orgContent) {
        boolean success = false;
        // Unchanged text fails with an empty-text or no-change tip. Otherwise anything over 140
        // characters fails, so 141 characters sets the length tip and 140 passes.
        if (content.equals(orgContent)){
            if (TextUtils.isEmpty(content)){
                tips = "请输入成长日记";
            }else{
                tips = "您未做任何修改";
            }
        }else if (content.length() > 140){
            tips = "输入文本内容不能超过140个字符";
        }else{
            success = true;
        }

        return success;
    }

    @Override
    public RequestParams getParams(String content) {
        RequestParams params = new RequestParams();
        // Needs setData to have been given a non-null diary first.
        params.put("diaryId", diary.getDiaryId());
        params.put("diaryContent",content);

        return params;
    }

    @Override
    public void setData(Diary o) {
        diary = o;
    }

    @Override
    public Diary getData() {
        return null;
    }

    @Override
    public void updateEditText(EditText contentEdit) {
        if (diary != null && !TextUtils.isEmpty(diary.getDiaryContent())){
            contentEdit.setText(diary.getDiaryContent());
            contentEdit.selectAll();
        }
    }

    @Override
    public String getTips() {
        return tips;
    }

}
