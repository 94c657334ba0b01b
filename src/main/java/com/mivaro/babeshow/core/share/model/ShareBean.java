/*
 * Serializable holder of public string fields for one share: image and icon URLs, a title, two
 * content texts, a local path and a page URL.
 */
package com.mivaro.babeshow.core.share.model;

import java.io.Serializable;

public class ShareBean implements Serializable {

	public String shareBitmapUrl;

	public String shareIconUrl;

	public String shareTitle;

	public String shareWxContent;

	public String shareWbContent;

	public String shareLocalPath;

	public String shareWapUrl;

}
