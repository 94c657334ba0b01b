package com.mivaro.babeshow.core.home.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mivaro.babeshow.model.Basebean;

import java.io.IOException;

/**
 * 新消息数返回数据。msg/getMsgCountV2.do 的 data 是各类消息数 {praiseCnt, commentCnt, feedBackCnt}；
 * msg/getMsgCount.do（countType=2）的 data 只是一个数（MsgCountBean 也这样读），此时它就是新评论数 commentCnt。
 * ret 为 00005 表示登录已失效。
 */
public class MessageCount extends Basebean {

	@JsonAdapter(DataAdapter.class)
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 各类新消息数（数字字符串）。
	 */
	public static class Data {
		/** 新点赞数 */
		private String praiseCnt;
		/** 新评论数 */
		private String commentCnt;
		/** 新反馈回复数 */
		private String feedBackCnt;

		public String getPraiseCnt() {
			return praiseCnt;
		}

		public String getCommentCnt() {
			return commentCnt;
		}

		public String getFeedBackCnt() {
			return feedBackCnt;
		}
	}

	/**
	 * 读 data：对象按字段读，单独一个数作为新评论数。
	 */
	static class DataAdapter extends TypeAdapter<Data> {

		@Override
		public Data read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			Data data = new Data();
			if (token != JsonToken.BEGIN_OBJECT) {
				data.commentCnt = in.nextString();
				return data;
			}
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
				} else if ("praiseCnt".equals(name)) {
					data.praiseCnt = in.nextString();
				} else if ("commentCnt".equals(name)) {
					data.commentCnt = in.nextString();
				} else if ("feedBackCnt".equals(name)) {
					data.feedBackCnt = in.nextString();
				} else {
					in.skipValue();
				}
			}
			in.endObject();
			return data;
		}

		@Override
		public void write(JsonWriter out, Data data) throws IOException {
			if (data == null) {
				out.nullValue();
				return;
			}
			out.beginObject();
			out.name("praiseCnt").value(data.praiseCnt);
			out.name("commentCnt").value(data.commentCnt);
			out.name("feedBackCnt").value(data.feedBackCnt);
			out.endObject();
		}
	}

}
