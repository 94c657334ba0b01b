// Stand-in for the Aviary SDK's content provider: only the Uri of an editing session's row (no provider is registered, so nothing answers it).
package com.aviary.android.feather.library.providers;

import android.net.Uri;

public class FeatherContentProvider {

	private static final String AUTHORITY = "com.aviary.android.feather.library.providers.FeatherContentProvider";

	public static class SessionsDbColumns {

		/** 编辑会话 sessionId 那一行的 Uri */
		public static Uri getContentUri(String sessionId) {
			return Uri.parse("content://" + AUTHORITY + "/sessions/" + Uri.encode(sessionId));
		}
	}
}
