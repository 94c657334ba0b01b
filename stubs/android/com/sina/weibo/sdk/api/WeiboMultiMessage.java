// Stand-in for the Weibo SDK: a message shared to Weibo (text, picture, link card).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
