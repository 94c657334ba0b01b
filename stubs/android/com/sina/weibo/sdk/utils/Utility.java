// Stand-in for the Weibo SDK: its helpers; generateGUID gives a new unique id.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
