package com.mivaro.babeshow.core.album.commit;

import android.widget.EditText;

import com.loopj.android.http.RequestParams;

/**
 * 描述:  (相应模块)提供编辑统一接口
 */
public interface ICommit<T> {

    /**
     * 获取编辑文本的请求路径
     * @return
     */
    public String getAction();

    /**
     * 根据编辑的内容生成请求参数
     * @param content 编辑的文本内容
     * @return
     */
    public RequestParams getParams(String content);

    /**
     * 检测编辑的文本是否符合规范
     * @param content 编辑的文本内容
     * @return
     */
    public boolean commitDataCheck(String content,String orgContent);

    /**
     * 获取编辑的实体数据
     * @return
     */
    public T getData();

    /**
     * 更新编辑界面的内容
     * @param edit
     */
    public void updateEditText(EditText edit);

    /**
     * 设置编辑实体
     * @param data
     */
    public void setData(T data);

    /**
     * 获取编辑成功或失败的提醒
     * @return
     */
    public  String getTips();

    /**
     * Header text for the edit screen. Call it only after setData, because PictureStoryCommit
     * reads the picture to choose it.
     */
    public String getTitle();
}
