// Stand-in for Baidu statistics (mobstat): records each page and event call in a list that a run can read, instead of sending it.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

	/** 一条统计记录：type 为 onResume/onPause/onPageStart/onPageEnd/onEvent */
	public static class Record {
		public final String type;
		/** 页面名或事件 id */
		public final String name;
		/** 事件的标签，其余为 null */
		public final String label;
		/** 调用方(Context 的类名)，(String) 形式为 null */
		public final String context;
		public final long time;

		Record(String type, String name, String label, Context context) {
			this.type = type;
			this.name = name;
			this.label = label;
			this.context = context == null ? null : context.getClass().getName();
			this.time = System.currentTimeMillis();
		}

		@Override
		public String toString() {
			return type + " " + name + (label == null ? "" : " " + label);
		}
	}

	private static final List<Record> RECORDS = new ArrayList<Record>();

	private static void record(String type, String name, String label, Context context) {
		synchronized (RECORDS) {
			RECORDS.add(new Record(type, name, label, context));
		}
	}

	/** 至今记下的统计 */
	public static List<Record> getRecords() {
		synchronized (RECORDS) {
			return Collections.unmodifiableList(new ArrayList<Record>(RECORDS));
		}
	}

	public static void clearRecords() {
		synchronized (RECORDS) {
			RECORDS.clear();
		}
	}

	public static void onResume(Context context) {
		record("onResume", context.getClass().getName(), null, context);
	}

	public static void onPause(Context context) {
		record("onPause", context.getClass().getName(), null, context);
	}

	public static void onResume(String pageName) {
		record("onResume", pageName, null, null);
	}

	public static void onPause(String pageName) {
		record("onPause", pageName, null, null);
	}

	public static void onPageStart(Context context, String pageName) {
		record("onPageStart", pageName, null, context);
	}

	public static void onPageEnd(Context context, String pageName) {
		record("onPageEnd", pageName, null, context);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent", eventId, label, context);
	}
}
