package com.mivaro.babeshow.core.home.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 动态.
 */
public class Album implements Serializable {
    /**
     * Changing this value stops older serialized Album data from deserializing.
     */
    private static final long serialVersionUID = -3437967346499062922L;
    /** 时间的天 格式化dd. */
    public static SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
    /** 时间的日期 格式化MM.yyyy. */
    public static SimpleDateFormat sdfDate = new SimpleDateFormat("MM.yyyy");
    /** 正规的日期格式. */
    public static SimpleDateFormat sdfNormalDate = new SimpleDateFormat("yyyy-MM-dd");

    /** The time. */
    private Long time;
    /** The title. */
    private String title;
    /** The pictureList. */
    private List<String> pictureList;

    /** The time day. */
    private String timeDay;
    /** The time date. */
    private String timeDate;
    /** 正规的日期，格式:yyyy-MM-dd. */
    private String normalDay;
    /**
     * This one Date is shared by every Album and is overwritten on each setTime call.
     */
    private static Date date = new Date();

    /**
     * Gets the time.
     *
     * @return the time
     */
    public Long getTime() {
        return time;
    }

    /**
     * Sets the time.
     *
     * @param time the new time
     */
    public void setTime(Long time) {
        this.time = time;
        // Passing null stores it and then throws NullPointerException here, when the Long is
        // unboxed.
        date.setTime(time);
        // The three strings are derived only here, using the default time zone. The separate
        // setters can later make them disagree with time.
        timeDate = sdfDate.format(date);
        timeDay = sdfDay.format(date);
        normalDay = sdfNormalDate.format(date);
    }

    /**
     * Gets the serialversionuid.
     *
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the picture list.
     *
     * @return the picture list
     */
    public List<String> getPictureList() {
        return pictureList;
    }

    /**
     * Sets the picture list.
     *
     * @param pictureList the new picture list
     */
    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * Gets the time day.
     *
     * @return the time day
     */
    public String getTimeDay() {
        return timeDay;
    }

    /**
     * Sets the time day.
     *
     * @param timeDay the new time day
     */
    public void setTimeDay(String timeDay) {
        this.timeDay = timeDay;
    }

    /**
     * Gets the time date.
     *
     * @return the time date
     */
    public String getTimeDate() {
        return timeDate;
    }

    /**
     * Sets the time date.
     *
     * @param timeDate the new time date
     */
    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    /**
     * Gets the normal day.
     *
     * @return the normal day
     */
    public String getNormalDay() {
        return normalDay;
    }

    /**
     * Sets the normal day.
     *
     * @param normalDay the new normal day
     */
    public void setNormalDay(String normalDay) {
        this.normalDay = normalDay;
    }
}
