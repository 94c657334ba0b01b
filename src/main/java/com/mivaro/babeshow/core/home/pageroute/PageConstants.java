/*
 * Integer page codes 1 to 23 that callers pass to PageRouter.route, whose pageSkip switches on
 * them to pick one start method per code. The values must stay distinct, since they are case
 * labels of one switch and a duplicate would not compile. Any int outside this set makes route
 * fall back to startDefaultPage. PAGE_BOXALBUM (13) launches the template selection route, and
 * PAGE_FAMILYSETTING (5) opens the same screen as PAGE_MYFAMILY in DefaultPageRouter.
 */
package com.mivaro.babeshow.core.home.pageroute;

public interface PageConstants {

    /**
     * 新建家庭
     */
    public static final int PAGE_NEWFAMILY = 1;
    /**
     * 邀请家人页面
     */
    public static final int PAGE_INVITEFAMILY = 2;
    /**
     * 我的家庭页面
     */
    public static final int PAGE_MYFAMILY = 3;
    /**
     * 添加宝宝页面
     */
    public static final int PAGE_ADDBABY = 4;
    /**
     * 家庭设置页面
     */
    public static final int PAGE_FAMILYSETTING = 5;
    /**
     * 相册home页面
     */
    public static final int PAGE_ALBUMFRAGMENT = 6;
    /**
     * 晒照home页面
     */
    public static final int PAGE_PHOTOFRAGMENT = 7;
    /**
     * 同学圈home页面
     */
    public static final int PAGE_CIRCLEFRAGMENT = 8;
    /**
     * 关注home页面
     */
    public static final int PAGE_FOCUSFRAGMENT = 9;
    /**
     * 发贴页面
     */
    public static final int PAGE_POSTSPORT = 10;
    /**
     * 搜索页面
     */
    public static final int PAGE_SAEARCH = 11;
    /**
     * 宝盒home页面
     */
    public static final int PAGE_BOX = 12;
    /**
     * 宝盒相册home页面
     */
    public static final int PAGE_BOXALBUM = 13;
    /**
     * 我的home页面
     */
    public static final int PAGE_MYFRAGMENT = 14;
    /**
     * 我的消息
     */
    public static final int PAGE_MYMESSAGE = 15;
    /**
     * 我的收藏
     */
    public static final int PAGE_MYFAVORITE = 16;
    /**
     * 我的上传
     */
    public static final int PAGE_MYUPLOADE = 17;
    /**
     * 扫描加入页面
     */
    public static final int PAGE_SCANJOIN = 18;
    /**
     * 我的反馈
     */
    public static final int PAGE_USERFEEDBACK = 19;
    /**
     * 我的设置
     */
    public static final int PAGE_SETTING = 20;
    /**
     * 完善信息
     */
    public static final int PAGE_SETINFORMATION = 21;
    /**
     * 客服中心
     */
    public static final int PAGE_CALLCENTER = 22;

    /**
     * Routed to startActivityTalkDetailActivity, which DefaultPageRouter sends to
     * ActivityTalkDetailActivity.
     */
    public static final int PAGE_ACTIVITYTALK = 23;

}
