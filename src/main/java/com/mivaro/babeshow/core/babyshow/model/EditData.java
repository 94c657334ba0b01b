package com.mivaro.babeshow.core.babyshow.model;

/**
 * 影集编辑页中的一页（EditinModelActivity.resultList 的元素）。
 */
public class EditData {

}
