// Stand-in for the Weibo SDK: a link card (title, description, thumbnail, URL) in a message shared to Weibo.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		this.thumb = bitmap;
	}
}
