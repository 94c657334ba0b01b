/*
 * Uploads queued photos one at a time in the background. onStartCommand reads an UploadData from
 * the "file_data" extra, drops files that are already queued and appends the rest to the shared
 * CallCenterPicTaskList. If the queue had been empty, it also submits an UploadPicTask for the
 * head to a single-thread executor. Each task asks the server for an upload URL, optionally
 * compresses the image and streams it as a multipart POST over a raw socket. It then removes the
 * head, broadcasts the outcome and calls nextStep, which chains the next head or, once the queue
 * is empty, has the main-thread handler stop the service.
 */
package com.mivaro.babeshow.core.mine.controler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.exception.UploadImageException;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class picUploadService extends Service {

	private Context mContext;
	public static final String BOUNDARY = "-------------------------acebdf13572468"; // 定义数据分隔线
	/**
	 * 200 * 1024 = 204800 bytes; only originals larger than this are compressed, and only when the
	 * item's compress flag is 1.
	 */
	public static final long COMPRESS_SIZE = 200 * 1024;
	public static final int MSG_COMPLETE = 3;
	public static final int MSG_ERROR = 4;
	public static final int MSG_SIZEOVER=6;

	public static final int NEXT_STEP = 12;

	final public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Each service instance owns its own worker, which onDestroy shuts down, while the queue it
	 * drains is static and outlives the instance.
	 */
	private ExecutorService threadPool = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		LogBabyShow.d("picUploadService onCreate");
		if(threadPool.isShutdown()){
			LogBabyShow.d("picUploadService threadPool 停了");
			threadPool = Executors.newSingleThreadExecutor();
			if(!threadPool.isShutdown()){
				LogBabyShow.d("picUploadService threadPool 重启了");
			}
			System.gc();
		}else{
			LogBabyShow.d("picUploadService threadPool 再跑");
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogBabyShow.d("picUploadService on start command");
		// The system passes a null intent when it restarts a sticky service; nothing is queued in
		// that case.
		if (intent == null) {
			LogBabyShow.d("picUploadService intent null");
			return START_STICKY_COMPATIBILITY;
		}
		UploadData fileData = (UploadData) intent.getSerializableExtra("file_data");
		if(fileData != null) {
			List<UploadBean> orgList = fileData.getFileList();
			// sortFile removes already-queued paths from the caller's list in place and returns
			// that same list, so fileList and orgList are one object.
			List<UploadBean> fileList=CallCenterPicTaskList.sortFile(orgList);//去重
			if(fileList.size()>0){
				// A non-empty queue means a chain is expected to be running, and that chain
				// reaches the new items through nextStep. Only an empty queue gets a fresh task
				// submitted.
				if (CallCenterPicTaskList.getTaskNum() > 0) {
					CallCenterPicTaskList.addTaskAll(fileList);
				} else {
					CallCenterPicTaskList.addTaskAll(fileList);
					threadPool.execute(new UploadPicTask(CallCenterPicTaskList.getFirstTask()));
				}
			}else{
				// Nothing new was added, but leftovers remain (the service was stopped while
				// they waited), so the chain restarts at the head.
				if (CallCenterPicTaskList.getTaskNum() > 0) {
					threadPool.execute(new UploadPicTask(CallCenterPicTaskList.getFirstTask()));
				}
			}
		}
		return START_NOT_STICKY;
	}
	/**
	 * 从文件路径中得到文件名
	 * 
	 * @param value
	 */
	public String getNameFromPath(String value) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned; "/p/q/a.jpg" gives
		// "a.jpg".
		int start = value.lastIndexOf("/");
		String filename = value.substring(start + 1);
		return filename;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogBabyShow.d("service onDestroy");
		// shutdownNow attempts to interrupt the running upload and drops submitted tasks that have
		// not started; their entries stay in the static queue.
		threadPool.shutdownNow();
	}

	final class UploadPicTask implements Runnable {
		private UploadBean data;

		public UploadPicTask(UploadBean data) {
			this.data = data;
		}

		@Override
		public void run() {
			try {
				// First request: a form POST to upload/getFileUrl.do, authenticated by the user's
				// token header, announces the file. It must answer with JSON whose ret is "0" and
				// whose data object carries downloadUrl and salUrl.
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName(HTTP.UTF_8));
				HttpPost httpPost = new HttpPost(MainApplication.getInstance().getConfig().host + "upload/getFileUrl.do");

				// 获取上传接口
				String fileName = MainApplication.getInstance().getUser_2().getId() + System.currentTimeMillis() + getNameFromPath(data.getFilepath());
				long fileSize = data.getOrgSize();
				long picDate = data.getDateTaken();
				MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
				httpPost.addHeader("token", MainApplication.getInstance().getUser_2().getToken());
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				LogBabyShow.d("picUploadService  data.getFamilyId()--->"+data.getFamilyId());
				params.add(new BasicNameValuePair("familyId", data.getFamilyId()));
				params.add(new BasicNameValuePair("fileName", fileName));
				params.add(new BasicNameValuePair("fileSize", fileSize + ""));
				params.add(new BasicNameValuePair("picDate", picDate + ""));
				LogBabyShow.d("picUploadService  httpPost--->" + httpPost.getURI());
				LogBabyShow.d("picUploadService  postParams--->" + params);
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

				httpPost.setEntity(httpEntity);
				LogBabyShow.d("picUploadService 发送上传"+data.getOrgSize());
				HttpResponse httpResponse = httpclient.execute(httpPost);
				String ret = "";
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = EntityUtils.toString(httpResponse.getEntity()).trim();
				}
				LogBabyShow.d("picUploadService  ret+" + ret);
				LogBabyShow.d("picUploadService 第一个接口--->"+ret);
				// A non-200 status leaves ret empty, and that case fails the task through the
				// generic Exception catch.
				if (TextUtils.isEmpty(ret)) {
					LogBabyShow.d("picUploadService  token--->" + (TextUtils.isEmpty(MainApplication.getInstance().getUser_2().getToken()) ? "empty" : "set"));
					LogBabyShow.d("picUploadService  请求接口错误");
					throw new Exception("请求接口错误");
				}
				LogBabyShow.d("picUploadService  上传图片--->" + data.getFilepath());
				LogBabyShow.d("picUploadService  上传第一个接口返回ret--->" + ret);

				JSONObject jsonObj = new JSONObject(ret);
				String retCode = jsonObj.getString("ret");

				// A refusal code becomes an UploadImageException, whose message is toasted through
				// MSG_SIZEOVER in place of the generic error text.
				if (!retCode.equals("0")) {
					LogBabyShow.d(" picUploadService  接口拒绝上传" + ret);
					throw new UploadImageException(retCode);
				}

				JSONObject beanData = jsonObj.getJSONObject("data");
				String downloadUrl = beanData.getString("downloadUrl");
				beanData.getString("fileUrl");
				String url = beanData.getString("salUrl");
				LogBabyShow.d("picUploadService  上传url--->" + url);

				// The compressed copy's path is the original with "_compress" plus milliseconds
				// inserted before the extension, so "/p/a.jpg" becomes "/p/a_compress123456.jpg".
				// A path with no dot makes substring throw, and the task fails.
				String originName = data.getFilepath();
				int lastIndex = originName.lastIndexOf(".");
				String prefixName = originName.substring(0, lastIndex);
				String lastName = originName.substring(lastIndex, originName
						.length());
				data.setCompressFilePath(prefixName + "_compress"
						+ System.currentTimeMillis() + lastName);
				File file;
				// If compression reports failure or throws, the original file is uploaded instead.
				if (data.getCompress() == 1
						&& data.getOrgSize() > COMPRESS_SIZE) {
					try {
						boolean compressRet = BitmapUtils.getImageCompress2(
								originName, data.getCompressFilePath(), 200);
						if (compressRet) {
							file = new File(data.getCompressFilePath());
							data.setCompressSize(file.length());
						} else
							throw new Exception("compress error");
						System.gc();
					} catch (Exception e) {
						file = new File(data.getFilepath());
					}
				} else {
					file = new File(data.getFilepath());
				}
				// The part header and the closing boundary are built as UTF-8 byte arrays first,
				// so their exact lengths can be summed with the file size into Content-Length as
				// head.length + file.length() + foot.length.
				StringBuilder sb = new StringBuilder();
				sb.append("\r\n--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append("\r\n");
				sb.append("Content-Type: image/jpeg\r\n");
				sb.append("\r\n");
				byte[] head = sb.toString().getBytes("UTF-8");

				byte[] foot = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"); // 定义最后数据分隔线

				URL ul = new URL(url);
				boolean secure = "https".equalsIgnoreCase(ul.getProtocol());
				// When salUrl has no explicit port, 443 is used for https and 80 otherwise. The
				// TCP connect waits at most 30 seconds.
				int port = (ul.getPort() < 0) ? (secure ? 443 : 80) : ul.getPort();
				SocketAddress socAddress;
				Socket socket = new Socket();
				socAddress = new InetSocketAddress(ul.getHost(), port);
				socket.connect(socAddress, 30 * 1000);
				if (secure) {
					// The already-connected socket is wrapped for TLS and host-checked by
					// openTlsSocket.
					socket = openTlsSocket(socket, ul.getHost(), port);
				}

				OutputStream out = socket.getOutputStream();
				PrintStream ps = new PrintStream(out, true, "UTF-8");

				// The request headers go through the PrintStream. After the blank line, the body
				// bytes (head, file in chunks, foot) are written straight to the underlying
				// stream.
				ps.println("POST " + url + " HTTP/1.1");
				ps.println("Host: " + ul.getHost());
				ps.println("User-Agent:  Mozilla/5.0");
				ps.println("Connection: Keep-Alive");
				ps.println("Content-Type: multipart/form-data; boundary="+ BOUNDARY);
				ps.println("Content-Length: "+ String.valueOf(head.length + file.length() + foot.length));

				ps.println();
				InputStream in = new FileInputStream(file);
				LogBabyShow.d("picUploadService  ps" + ps);
				out.write(head);

				byte[] buf = new byte[20480]; // 20k
				int len;
				int total = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					total += len;
					LogBabyShow.d("picUploadService total--->" + total);
				}
				out.write(foot);

				// The reply comes from a single read of at most 1024 bytes. The upload counts as
				// successful only if that text contains "OK", as in a status line like "HTTP/1.1
				// 200 OK".
				InputStream input = socket.getInputStream();
				byte[] readByte = new byte[1024];
				input.read(readByte);
				String retStr = new String(readByte).trim();
				input.close();

				in.close();
				out.close();

				if (retStr.contains("OK")) {
					if (data.getCompress() == 1
							&& !TextUtils.isEmpty(data.getCompressFilePath())) {
						// The compressed copy is removed as soon as the upload is confirmed.
						new File(data.getCompressFilePath()).delete();

					}
					// The head is dropped here after a confirmed upload (skipFailed drops a failed
					// one). nextStep then submits the next task on the same single thread, so uploads
					// never overlap.
					CallCenterPicTaskList.removeFirstTask();
					LogBabyShow.d("picUploadService 上传成功");
					TaskChangedSendPicRefresh(data.getDateTaken(), "singleComplete", downloadUrl);
					nextStep();
				} else
					throw new Exception("上传访问被拒绝");

			} catch (ClientProtocolException e) {
				// Every failure path reports through the handler, broadcasts "singleFailed" with
				// no URL for this photo's dateTaken, and moves on through skipFailed, so one bad
				// file does not stall the queue.
				e.printStackTrace();
				LogBabyShow.d("picUploadService ClientProtocolException");
				handleError(data, e);
				TaskChangedSendPicRefresh(data.getDateTaken(), "singleFailed", null);
				skipFailed();
			} catch (IOException e) {
				e.printStackTrace();
				LogBabyShow.d("picUploadService IOException");
				handleError(data, e);
				TaskChangedSendPicRefresh(data.getDateTaken(), "singleFailed", null);
				skipFailed();
			} catch (UploadImageException e) {
				// A server refusal carries its own message, which the MSG_SIZEOVER case shows as a
				// toast.
				Message msg=Message.obtain();
				msg.what=MSG_SIZEOVER;
				msg.obj=e.getMsg();
				handler.sendMessage(msg);
				TaskChangedSendPicRefresh(data.getDateTaken(), "singleFailed", null);
				skipFailed();
			} catch (Exception e) {
				e.printStackTrace();
				LogBabyShow.d("picUploadService Exception");
				handleError(data, e);
				TaskChangedSendPicRefresh(data.getDateTaken(), "singleFailed", null);
				skipFailed();
			} finally {
				// Runs after success and failure alike and removes any compressed copy. Its path
				// is set for every task that got past the first request, whether or not a
				// compressed file was written.
				if (!TextUtils.isEmpty(data.getCompressFilePath())) {
					new File(data.getCompressFilePath()).delete();
				}
			}
		}

		/**
		 * A failed photo leaves the queue (its message offers a retry, which queues it again), and the
		 * next one goes on.
		 */
		private void skipFailed() {
			CallCenterPicTaskList.removeFirstTask();
			nextStep();
		}

		private void handleError(UploadBean item, Exception e) {
			LogBabyShow.d("picUploadService  handerERROR");
			handler.sendEmptyMessage(MSG_ERROR);
		}

		private Socket openTlsSocket(Socket plain, String host, int port) throws IOException {
			// The plain socket is layered with the default SSL factory, with autoClose true so
			// closing the TLS socket also closes the TCP one. The handshake is forced, and the
			// host name is checked against the session with the platform's default verifier. A
			// mismatch closes the socket and throws SSLPeerUnverifiedException, which the
			// IOException catch turns into a failed task.
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(plain, host, port, true);
			sslSocket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException("hostname mismatch: " + host);
			}
			return sslSocket;
		}

	}

	/**
	 * Runs on the worker thread at the end of each task. With tasks left, it submits the new head;
	 * otherwise it clears the queue and posts MSG_COMPLETE, so stopSelf runs on the handler's
	 * thread.
	 */
	private void nextStep() {
		LogBabyShow.d("picUploadService  nextStep");
		if (CallCenterPicTaskList.getTaskNum() > 0) {
			threadPool.execute(new UploadPicTask(CallCenterPicTaskList.getFirstTask()));
		} else {
			CallCenterPicTaskList.clear();
			handler.sendEmptyMessage(MSG_COMPLETE);
		}
	}

	/**
	 * Sends the broadcast action "broadcast_update_callcenter_pic" with the outcome type
	 * ("singleComplete" or "singleFailed"), the photo's dateTaken under the key "dateToken", and
	 * the download URL, which is null on failure.
	 */
	private void TaskChangedSendPicRefresh(long dateToken, String type, String downloadURL) {
		LogBabyShow.d("picUploadService   TaskChangedSendPicRefresh ");
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("broadcast_update_callcenter_pic");
		refreshIntent.putExtra("type", type);
		refreshIntent.putExtra("dateToken", dateToken);
		refreshIntent.putExtra("downloadURL", downloadURL);
		mContext.sendBroadcast(refreshIntent);
	}
	
	/**
	 * Created without a Looper argument while the service is constructed on the main thread, so it
	 * runs there. The worker thread posts messages here rather than showing toasts or calling
	 * stopSelf itself.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEXT_STEP:
				nextStep();
				break;
			case MSG_COMPLETE:
				picUploadService.this.stopSelf();
				break;
			case MSG_ERROR:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext,"图片发送发生异常", 0).show();
				break;
			case MSG_SIZEOVER:
				String content=(String)msg.obj;
				Toast.makeText(mContext,content, 0).show();
				break;

			default:
				break;
			}
		}
	};
	
}
