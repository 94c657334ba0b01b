/*
 * Plain holder for one locally chosen image: database id, file path, picture type, date and
 * original tokens, and directory name, each with a getter and setter. The nested DB interface
 * gives the table name and one column name for each field.
 */
package com.mivaro.babeshow.db.model;

public class LocalSelectImage {
    private Integer id;//ID
    private String path;//路径
    private int picType; //拍照或 系统文件夹图片
    private String dateToken; //日期标志
    /**
     * Boxed Long, so it is null until set.
     */
    private Long originalToken; //原始标志
    private String dirName; //文件目录

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDateToken() {
        return dateToken;
    }

    public void setDateToken(String dateToken) {
        this.dateToken = dateToken;
    }

    public Long getOriginalToken() {
        return originalToken;
    }

    public void setOriginalToken(Long originalToken) {
        this.originalToken = originalToken;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * The label reads ScanImage, and picType is not part of the output.
     */
    @Override
    public String toString() {
        return "ScanImage [id=" + id + ", path=" + path + ", dateToken=" + dateToken + ", originalToken=" +
                originalToken + ", dirName=" + dirName + "]";
    }

    /**
     * Table name plus one column-name constant for each field, in field order.
     */
    public interface DB {
        String LOCAL_SELECT_IMAGE_DB = "LOCAL_SELECT_IMAGE_DB";
        String ID = "ID";
        String PATH = "PATH";
        String PIC_TYPE = "PIC_TYPE";
        String DATETOKEN = "DATETOKEN";
        String ORIGINALTOKEN = "ORIGINALTOKEN";
        String DIRNAME = "DIRNAME";
    }
}
