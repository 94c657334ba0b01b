/*
 * Holds one static map, shared across the app, linking each message item to its view.
 */
package com.mivaro.babeshow.core.home.model;

import android.view.View;

import com.mivaro.babeshow.core.mine.model.MessageItem;

import java.util.HashMap;
import java.util.Map;

public class GlobalContent {
	
	/**记录评论的摸一条数据是哪个view*/
	public static Map<MessageItem, View> viewMap = new HashMap<MessageItem, View>();
	

}
