/*
 * Uploads a local picture in two stages. getFileUrl first posts the file's metadata to
 * "upload/getFileUrl.do"; a reply whose ret is "0" is kept in getFileUrlResp, whose salUrl is the
 * upload target and whose fileUrl is what the listener finally receives. That reply posts a
 * message to handler, which starts a background thread that writes a multipart HTTP POST over a
 * raw socket, and the thread's outcome comes back through handler as UPLOAD_IN_SUCCESS or
 * UPLOAD_IN_FAILURE. uploadFile sends the same file through NetClient instead. Both upload paths
 * read getFileUrlResp, so they only work after getFileUrl has succeeded.
 */
package com.mivaro.babeshow.core.babyinfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetFileUrlResp;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.Header;

/**
 * 上传照片到服务器任务
 * 
 */
public class UpdateFileTask {

	private GetFileUrlReq fileUrlReq;
	private GetFileUrlResp getFileUrlResp;
	private UploadListenner mUploadListenner;
	/**
	 * Message codes handled by handler: 3 starts the socket thread, 4 and 5 report its result.
	 */
	public static final int UPLOAD_IN_SOCKET = 3;
	public static final int UPLOAD_IN_SUCCESS = 4;
	public static final int UPLOAD_IN_FAILURE = 5;
	/**
	 * Used in the Content-Type header; the body delimiters in addPicBySocket are literal strings
	 * and, per multipart rules, must equal this value with two extra leading dashes.
	 */
	public static final String BOUNDARY = "-------------------------acebdf13572468";

	public UpdateFileTask(GetFileUrlReq mFileUrlReq,
			UploadListenner uploadListenner) {
		this.fileUrlReq = mFileUrlReq;
		this.mUploadListenner = uploadListenner;
	}

	/**
	 * Receives the server-side URL of the picture on success, or a user-facing message on failure.
	 */
	public interface UploadListenner {
		public void uploadSuccess(String imgUrl);

		public void uploadFail(String str);
	}

	public void getFileUrl() {

		RequestParams params = new RequestParams();

		// An empty family id is sent as "0".
		if (!TextUtils.isEmpty(fileUrlReq.getFamilyId())) {
			params.add("familyId", fileUrlReq.getFamilyId());
		} else {
			params.add("familyId", "0");
		}
		if (!TextUtils.isEmpty(fileUrlReq.getFileName())) {
			String fileName = fileUrlReq.getFileName();
			// Only the part after the last "/" is sent: "a/b/c.jpg" becomes "c.jpg", while a name
			// with no slash gives lastIndexOf -1, so substring(0) keeps it whole.
			int laseIndex = fileName.lastIndexOf("/");
			fileName = fileName.substring(laseIndex + 1, fileName.length());
			params.add("fileName", fileName);
		}
		if (!TextUtils.isEmpty(fileUrlReq.getFileSize())) {
			params.add("fileSize", fileUrlReq.getFileSize());
		}
		if (!TextUtils.isEmpty(fileUrlReq.getPicDate())) {
			params.add("picDate", fileUrlReq.getPicDate());
		}

		NetClient.post(
				MainApplication.getInstance().getConfig().host
						+ "upload/getFileUrl.do", params,
				new GetFileUrlHander());

	}

	class GetFileUrlHander extends CustomHttpResponseHandler<GetFileUrlResp> {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				GetFileUrlResp response) {
			// A null response, which parseJson returns for malformed JSON, calls neither listener
			// method.
			if (response != null) {
				String returnMsg = response.getRet();
				if ("0".equals(returnMsg)) {
					// Saved before the message is posted because the upload thread and the success
					// report both read it.
					getFileUrlResp = response;
					// Starts the raw socket upload on a new thread.
					handler.sendEmptyMessage(UPLOAD_IN_SOCKET);

				} else {
					// Any other ret is turned into a message through ErrorCode.
					mUploadListenner.uploadFail(ErrorCode
							.findStringByCode(response.getRet()));
					return;
				}
			}

		}

		@Override
		public GetFileUrlResp parseJson(String src) {
			GetFileUrlResp resp = null;
			try {
				Gson gson = new Gson();
				resp = gson.fromJson(src, GetFileUrlResp.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return resp;
		}

	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this task; results from the socket thread are delivered back on that thread, not the
	 * background one.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == UPLOAD_IN_SOCKET) {
				// The socket write blocks, so it runs on a new thread instead of the handler's
				// thread.
				UploadThreadRunnabl uploadThread = new UploadThreadRunnabl();
				Thread thread = new Thread(uploadThread);
				thread.start();
			} else if (msg.what == UPLOAD_IN_SUCCESS) {
				if (mUploadListenner != null) {
					// 上传成功，返回服务器上的图片路径
					mUploadListenner.uploadSuccess(getFileUrlResp.getData()
							.getFileUrl());
				}

			} else if (msg.what == UPLOAD_IN_FAILURE) {
				if (mUploadListenner != null) {
					mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
				}

			}
		}
	};

	/**
	 * Posts to salUrl, so getFileUrlResp must already hold a successful getFileUrl reply.
	 */
	public void uploadFile() {
		RequestParams params = new RequestParams();
		try {
			// If the file is missing, the exception is only printed and the request is still
			// posted without the file part.
			params.put("file", new File(fileUrlReq.getPicPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		NetClient.post(getFileUrlResp.getData().getSalUrl(), params,
				new UplodeFileHandler());
	}

	class UplodeFileHandler extends CustomHttpResponseHandler<Object> {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, Object response) {

			// 200成功
			if (200 == statusCode) {
				if (null != mUploadListenner) {
					// 上传成功，返回服务器上的图片路径
					LogBabyShow.e("onSuccess", "url==="
							+ getFileUrlResp.getData().getFileUrl());
					mUploadListenner.uploadSuccess(getFileUrlResp.getData()
							.getFileUrl());
				}
			} else {
				mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
			}

		}

		@Override
		public Object parseJson(String src) {
			// The body of this response is not used, so nothing is parsed.
			return null;
		}

	}

	class UploadThreadRunnabl implements Runnable {

		@Override
		public void run() {
			addPicBySocket(getFileUrlResp.getData().getSalUrl());
		}

	}

	public void addPicBySocket(String url) {

		// The user's id, not the local file name, is sent as the part's filename.
		String filename = MainApplication.getInstance().getUser_2().getId();
		File file = new File(fileUrlReq.getPicPath());
		InputStream in = null;
		OutputStream out = null;

		StringBuilder sb = new StringBuilder();
		// Preamble written before the file bytes: the delimiter line, the part headers, then the
		// blank line that ends them.
		sb.append("\r\n");
		sb.append("---------------------------acebdf13572468");
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data; " + "name=\"file\"; "
				+ "filename=\"" + filename + "\"");
		sb.append("\r\n");
		sb.append("Content-Type: " + "image/jpeg");
		sb.append("\r\n");
		sb.append("\r\n");

		try {

			byte[] beforeByte = sb.toString().getBytes("UTF-8");
			// The closing delimiter carries two trailing dashes to mark the end of the multipart
			// body.
			byte[] endByte = ("\r\n---------------------------acebdf13572468--\r\n")
					.getBytes("UTF-8");

			URL urlt = new URL(url);
			int port = urlt.getPort() < 0 ? 80 : urlt.getPort();
			Socket socket = new Socket(urlt.getHost(), port);
			out = socket.getOutputStream();
			// 利用Socket直接写http数据包
			PrintStream ps = new PrintStream(out, true, "UTF-8");
			// The request line carries the full URL, not just the path.
			ps.println("POST " + url + " HTTP/1.1");
			ps.println("Host: " + urlt.getHost());
			ps.println("User-Agent:  " + "Mozilla/5.0");
			ps.println("Connection: " + "Keep-Alive");
			ps.println("Content-Type: " + "multipart/form-data; " + "boundary="
					+ BOUNDARY);
			// The length must be written before the body, so it is summed from the prefix, the
			// file size and the suffix; a 120-byte prefix, a 50000-byte file and a 45-byte suffix
			// give 50165.
			ps.println("Content-Length: "
					+ String.valueOf(beforeByte.length + file.length()
							+ endByte.length));
			ps.println();
			// 写数据
			in = new FileInputStream(file);
			out.write(beforeByte);

			// The file is copied in 40960-byte chunks, so it is never held in memory whole.
			byte[] bufferOut = new byte[40960];

			int bytes = 0;

			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}

			out.write(endByte);

			InputStream input = socket.getInputStream();

			byte[] byteArr = new byte[1024];

			// A single read of at most 1024 bytes is taken as the server's whole reply.
			input.read(byteArr);

			String retStr = new String(byteArr).trim();

			input.close();

			// Any reply containing "OK", such as the status line "HTTP/1.1 200 OK", counts as
			// success.
			if (retStr.contains("OK")) {
				handler.sendEmptyMessage(UPLOAD_IN_SUCCESS);
			} else {
				handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
		} catch (IOException e2) {
			e2.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
		} finally {
			// The streams are closed whether or not the upload succeeded, and closing the socket's
			// output stream also closes the socket.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
