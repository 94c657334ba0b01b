/*
 * Uploads a queue of photos one at a time, in two steps each. First a POST to getFileUrl.do
 * returns an upload target. Then a hand-built multipart POST over a raw socket sends the file to
 * that target's salUrl. The handler chains the steps: each result arrives as a message whose what
 * code picks the next step, and only the socket step runs on a new thread. The list head is the
 * photo in flight, fileUrlReq and getFileUrlResp hold its request and target, and the head is
 * removed only on success. Callers construct with a non-empty list, then call getFileUrl; any
 * failure ends the chain.
 */
package com.mivaro.babeshow.core.babyshow;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetFileUrlResp;
import com.mivaro.babeshow.core.localalbum.model.AddPic;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 上传mode照片，不管是单图还是多图都可用
 *
 */
public class UploadModelPicTask {

	public static final String BOUNDARY = "-------------------------acebdf13572468";
	/**
	 * What codes for handler: 3 starts the socket thread, 4 reports success, 5 reports failure
	 * with msg.obj as text, 6 advances the queue, 7 fetches the next target.
	 */
	public static final int UPLOAD_IN_SOCKET = 3;
	public static final int UPLOAD_IN_SUCCESS = 4;
	public static final int UPLOAD_IN_FAILURE = 5;
	public static final int UPLOAD_IN_ADDPIC = 6;
	public static final int UPLOAD_GET_FILE = 7;
	private UploadListenner mUploadListenner;

	/**
	 * uploadProgress gets photos done and total, and uploadSuccess gets the file URLs in upload
	 * order.
	 */
	public interface UploadListenner {
		void uploadProgress(int currentSize, int totalSize);

		void uploadSuccess(List<String> urlList);

		void uploadFail(String errString);
	}

	private GetFileUrlReq fileUrlReq;

	private LinkedList<GetFileUrlReq> fileUrlReqLinkedList;// 需要上传的照片
	private GetFileUrlResp getFileUrlResp;// 获取上传地址的返回结果
	private List<String> urlList = new ArrayList<String>();

	private int updatesize = 0;

	public UploadModelPicTask(LinkedList<GetFileUrlReq> fileUrlList,
			UploadListenner uploadListenner) {
		this.fileUrlReqLinkedList = fileUrlList;
		this.mUploadListenner = uploadListenner;
		// Captured before any removal, so progress can be derived from how many items remain.
		updatesize = fileUrlList.size();
	}

	/**
	 * Built with no Looper argument, so messages, and with them the listener callbacks, run on the
	 * thread that constructed this task.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_IN_SOCKET) {
				// 上传socket
				UploadThreadRunnabl uploadThread = new UploadThreadRunnabl();
				// The socket upload blocks on network I/O, so it runs on its own thread and
				// reports back through sendMessage.
				Thread thread = new Thread(uploadThread);
				thread.start();
			} else if (msg.what == UPLOAD_IN_SUCCESS) {
				// 上传成功
				mUploadListenner.uploadSuccess(urlList);
				LogBabyShow.d("uploadProgress uploadSuccess");
			} else if (msg.what == UPLOAD_IN_FAILURE) {
				// 上传失败
				String msgStr = (String) msg.obj;
				mUploadListenner.uploadFail(msgStr);
			} else if (msg.what == UPLOAD_IN_ADDPIC) {
				// 上传成功
				String url = (String) msg.obj;
				// The head is the photo just uploaded; removing it makes the next photo the head
				// that getFileUrl reads.
				fileUrlReqLinkedList.removeFirst();
				if (!fileUrlReqLinkedList.isEmpty()) {
					handler.sendEmptyMessage(UPLOAD_GET_FILE);
				} else {
					handler.sendEmptyMessage(UPLOAD_IN_SUCCESS);
				}
				// With three photos queued, one remains after the first upload, giving
				// uploadProgress(1, 3).
				int crrentsize = updatesize - fileUrlReqLinkedList.size();
				LogBabyShow.d("uploadProgress crrentsize" + crrentsize
						+ ";updatesize=" + updatesize);
				mUploadListenner.uploadProgress(crrentsize, updatesize);
			} else if (msg.what == UPLOAD_GET_FILE) {
				getFileUrl();
			}
		};
	};

	/**
	 * On an empty list, LinkedList.getFirst throws NoSuchElementException.
	 */
	public void getFileUrl() {
		fileUrlReq = fileUrlReqLinkedList.getFirst();
		doGetUrl(fileUrlReq);
	}

	/**
	 * 获取上传地址
	 * 
	 * @param fileUrlReq
	 */
	private void doGetUrl(GetFileUrlReq fileUrlReq) {
		// familyId falls back to "0" when empty; the other fields are sent only when non-empty.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(fileUrlReq.getFamilyId())) {
			params.add("familyId", fileUrlReq.getFamilyId());
		} else {
			params.add("familyId", "0");
		}

		if (!TextUtils.isEmpty(fileUrlReq.getFileName())) {
			String fileName = fileUrlReq.getFileName();
			// Only the base name is sent: "/sdcard/DCIM/a.jpg" yields "a.jpg", and a name with no
			// slash gives lastIndexOf -1, so substring(0) keeps it whole.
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
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "upload/getFileUrl.do", params, new GetFileUrlHander());
	}

	/**
	 * 获取图片url
	 * 
	 */
	class GetFileUrlHander extends CustomHttpResponseHandler<GetFileUrlResp> {

		/**
		 * A ret of "0" stores the target and triggers the socket step; any other ret becomes the
		 * failure text. A null response, which parseJson returns for malformed JSON, sends no
		 * message.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				GetFileUrlResp response) {
			if (response != null) {
				String returnMsg = response.getRet();
				if ("0".equals(returnMsg)) {
					getFileUrlResp = response;
					handler.sendEmptyMessage(UPLOAD_IN_SOCKET);
				} else {
					Message message = new Message();
					message.what = UploadModelPicTask.UPLOAD_IN_FAILURE;
					message.obj = returnMsg;
					handler.sendMessage(message);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			Message message = new Message();
			message.what = UPLOAD_IN_FAILURE;
			message.obj = errorResponse;
			handler.sendMessage(message);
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

	class UploadThreadRunnabl implements Runnable {

		@Override
		public void run() {
			addPicBySocket(getFileUrlResp.getData().getSalUrl());
		}

	}

	/**
	 * 上传照片并添加
	 * 
	 */
	public void addPic(final String url) {
		// Registers an uploaded photo through picture/addPic.do with picType "3", the current time
		// in milliseconds, its URL, and the size held in fileUrlReq.
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		params.add("picType", "3");
		params.add("picDatetime", System.currentTimeMillis() + "");
		params.add("rawPicUrl", url);
		params.put("picWidth", fileUrlReq.picWidth);
		params.put("picHeight", fileUrlReq.picHeight);
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "picture/addPic.do", params,
				new CustomHttpResponseHandler<AddPic>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							AddPic response) {

						if (response != null
								&& "0".equals(response.getRet())) {
							// When the head photo's path matches the saved "firstYJPicurl"
							// preference, the returned data is stored under "shareYJfirstPicId".
							String firsturl = MainApplication.getInstance()
									.getPrefs().getString("firstYJPicurl", "");
							LogBabyShow.d("url====firsturl=" + firsturl);
							LogBabyShow.d("url====firsturl0="
									+ fileUrlReqLinkedList.get(0).getPicPath());
							if (firsturl.equals(fileUrlReqLinkedList.get(0)
									.getPicPath())) {
								MainApplication
										.getInstance()
										.putString("shareYJfirstPicId",
												response.getData());// data返回picid
							}
							// Advances the queue as UPLOAD_IN_ADDPIC does, but without a progress
							// callback.
							fileUrlReqLinkedList.removeFirst();
							if (!fileUrlReqLinkedList.isEmpty()) {
								handler.sendEmptyMessage(UPLOAD_GET_FILE);
							} else {
								handler.sendEmptyMessage(UPLOAD_IN_SUCCESS);
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse) {
						Message message = new Message();
						message.what = UPLOAD_IN_FAILURE;
						message.obj = errorResponse;
						handler.sendMessage(message);
					}

					@Override
					public AddPic parseJson(String src) {
						AddPic pic = null;
						try {
							Gson gson = new Gson();
							pic = gson.fromJson(src, AddPic.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return pic;
					}
				});
	}

	/**
	 * 上传到sal服务器上
	 * 
	 */
	public void addPicBySocket(final String url) {
		// The multipart filename is the current user's id, not the photo's file name.
		String fileName = MainApplication.getInstance().getUser_2().getId();
		File file = new File(fileUrlReq.getPicPath());
		StringBuilder sb = new StringBuilder();
		// The part header begins with a CRLF before the boundary; those bytes sit in data1 and so
		// count in Content-Length.
		sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
		sb.append(
				"Content-Disposition: form-data; name=\"file\"; filename=\""
						+ fileName + "\"" + "\r\n");
		sb.append("Content-Type: image/jpeg\r\n");
		sb.append("\r\n");

		InputStream fis = null;
		OutputStream os = null;
		try {
			byte[] data1 = sb.toString().getBytes("UTF-8");
			byte[] data2 = ("\r\n--" + BOUNDARY + "--\r\n")
					.getBytes("UTF-8");

			URL httpUrl = new URL(url);
			Socket socket = new Socket(httpUrl.getHost(),
					(httpUrl.getPort() < 0 ? 80 : httpUrl.getPort()));
			os = socket.getOutputStream();
			// Auto-flush makes each println push its header line out before the body bytes written
			// directly to os.
			PrintStream ps = new PrintStream(os, true, "UTF-8");
			ps.println("POST " + url + " HTTP/1.1");
			ps.println("Host: " + httpUrl.getHost());
			ps.println("User-Agent:  Mozilla/5.0");
			ps.println("Connection: Keep-Alive");
			ps.println("Content-Type: multipart/form-data; boundary=" + BOUNDARY);
			// Covers the part header, the file bytes and the closing boundary, which is exactly
			// what is written after the blank line.
			ps.println("Content-Length: "
					+ String.valueOf(data1.length + file.length() + data2.length));
			ps.println();
			fis = new FileInputStream(file);
			os.write(data1);

			byte[] buffer = new byte[40960];
			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			os.write(data2);

			InputStream in = socket.getInputStream();
			byte[] tt = new byte[1024];
			// A single read of up to 1024 bytes; the reply counts as success when its text
			// contains "OK", as a status line like "HTTP/1.1 200 OK" does.
			in.read(tt);
			String readString = new String(tt);
			readString = readString.trim();
			in.close();
			if (readString.contains("OK")) {
				// Appended on the worker thread before the message is posted, so the URL is in the
				// list when the handler later reports success.
				urlList.add(getFileUrlResp.getData().getFileUrl());
				Message message = new Message();
				message.what = UPLOAD_IN_ADDPIC;
				message.obj = getFileUrlResp.getData().getFileUrl();
				handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = UPLOAD_IN_FAILURE;
				message.obj = "上传失败";
				handler.sendMessage(message);
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException and UnknownHostException are IOException subclasses, so
			// their clauses must precede the IOException clause, each sending its own failure
			// text.
			Message message = new Message();
			message.what = UPLOAD_IN_FAILURE;
			message.obj = "UnsupportedEncodingException";
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Message message = new Message();
			message.what = UPLOAD_IN_FAILURE;
			message.obj = "UnknownHostException";
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (IOException e) {
			Message message = new Message();
			message.what = UPLOAD_IN_FAILURE;
			message.obj = "IOException";
			handler.sendMessage(message);
			e.printStackTrace();
		} finally {
			// Closes the file stream and the socket's output stream whether the upload succeeded
			// or failed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
