package com.mivaro.babeshow.db.model;

/**
 * 等待上传的图片或视频，对应表 WAIT_UPLOAD_IMAGE_DB 的一行。
 */
public class WaitUploadImage {
    private int id;//ID
    private String imagePath;//本地路径
    private String name;//名称
    private int picType;//类型：1 照片，4 视频
    private long dateTaken;//拍摄时间（毫秒）
    private String extra;//附加信息
    private String userID;//上传账号ID
    private String userName;//上传账号昵称
    private String familyId;//上传到的家庭ID
    private String familyName;//上传到的家庭名称

    public void setId(int id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

}
