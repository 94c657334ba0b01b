package com.mivaro.babeshow.core.album.model;

import java.util.List;

/**
 * Bundles one Diary with the baby list, a baby birthday string and a refresh time string. Each
 * field has a plain get/set pair.
 */
public class DiaryPicAndCommentBean {
    private String refreshTime;
    private Diary diary;
    private String babyBirthday;
    private List<Baby> babyList;


    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }


    public List<Baby> getBabyList() {
        return babyList;
    }

    public void setBabyList(List<Baby> babyList) {
        this.babyList = babyList;
    }


    public Diary getDiary() {
        return diary;
    }

    public void setDiary(Diary diary) {
        this.diary = diary;
    }

}
