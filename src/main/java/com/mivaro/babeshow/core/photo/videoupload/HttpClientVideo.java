package com.mivaro.babeshow.core.photo.videoupload;

import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频云分段上传：把 uploadrange 接口分配的一段文件上传到该段的 upload_url（Azure 块存储地址）。
 */
public class HttpClientVideo {
	private static final int TIMEOUT = 60000;
	private static final int CHUNK = 64 * 1024;
	private static final String TAG = "HttpClientVideo";

	/**
	 * 以 PUT 把文件的字节区间 [range.start, range.end]（含两端）作为请求体发到 url，
	 * 请求头 x-ms-blob-type: BlockBlob、Content-Type: application/octet-stream。
	 * 2xx 时返回上传标识：响应头 ETag（去掉引号），没有 ETag 时为响应体；失败返回 null。
	 * 返回的标识随后作为 uploadid 提交给 action/uploaded 接口。
	 */
	public static String uploadRangeToAzureOnHttp(long fid, PPYunRange range, String path, String url) {
		if (range == null || path == null || url == null || range.getEnd() < range.getStart()) {
			return null;
		}
		long length = (long) range.getEnd() - range.getStart() + 1;
		LogBabyShow.d(TAG, "fid=" + fid + " bid=" + range.getBid() + " bytes " + range.getStart() + "-"
				+ range.getEnd() + " -> " + url);
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			if (range.getEnd() >= raf.length()) {
				LogBabyShow.e(TAG, "range beyond file end: " + range.getEnd() + " >= " + raf.length());
				return null;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("x-ms-blob-type", "BlockBlob");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(length);

			raf.seek(range.getStart());
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buf = new byte[CHUNK];
				long remaining = length;
				while (remaining > 0) {
					int n = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
					if (n == -1) {
						throw new IOException("unexpected end of file");
					}
					out.write(buf, 0, n);
					remaining -= n;
				}
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogBabyShow.e(TAG, "upload range failed: HTTP " + code);
				return null;
			}
			String etag = conn.getHeaderField("ETag");
			if (etag != null && etag.trim().length() > 0) {
				return etag.trim().replace("\"", "");
			}
			String body = NetworkHelper.readAll(conn.getInputStream()).trim();
			return body.length() > 0 ? body : null;
		} catch (IOException e) {
			LogBabyShow.e(TAG, "upload range failed: " + e);
			return null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
