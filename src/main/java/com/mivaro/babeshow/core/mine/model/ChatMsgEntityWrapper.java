/*
 * Holds a list of ChatMsgEntity items under `data`, with the base fields it gets from Basebean.
 */
package com.mivaro.babeshow.core.mine.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.ArrayList;

public class ChatMsgEntityWrapper extends Basebean {
	private ArrayList<ChatMsgEntity> data;

	public ArrayList<ChatMsgEntity> getData() {
		return data;
	}

	public void setData(ArrayList<ChatMsgEntity> data) {
		this.data = data;
	}
}
