package com.mivaro.babeshow.db.model;

/**
 * 还没有家庭时选中的待上传图片或视频，以当前账号记录到等待上传表 WAIT_UPLOAD_IMAGE_DB。
 */
public class NoFamilyIdImage {
    private String imagePath;//本地路径
    private String name;//名称
    private int picType;//类型：1 照片，4 视频
    private long dateTaken;//拍摄时间（毫秒）
    private String extra;//附加信息
    private String userID;//上传账号ID
    private String userName;//上传账号昵称
    private String accountNum;//账号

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

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

}
