/*
 * Carries one album's data: id, name, title, creation time stamp, content, a reserved extra field,
 * the raw image source string and a list of image names. The nested DB interface names a table and
 * one column for each scalar field; imageList has no column of its own.
 */
package com.mivaro.babeshow.db.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumBean {
    public static final String DIVED_CHAR = "!";

    private Integer id; //ID
    private String name; //名称
    private String title; //标志
    private Long timeStamp; //创建时间
    private String content; //宝贝内容
    private String extra; //保留字段
    private String imgsSrc; //原始数据源
    private List<String> imageList = new ArrayList<>(); //图片名称集合

    public interface DB {
        String SCAN_IMAGE_DB = "ALBUM_BEAN_DB";
        String ID = "ID";
        String NAME = "NAME";
        String TITLE = "TITLE";
        String TIMESTAMP = "TIMESTAMP";
        String CONTENT = "CONTENT";
        String EXTRA = "EXTRA";
        String IMAGE_SRC = "IMAGE_SRC";
    }
}
