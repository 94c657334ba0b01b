/*
 * Uploads a local picture in two steps. getFileUrl posts the file's metadata to
 * "upload/getFileUrl.do". GetFileUrlHander parses the reply with Gson; on ret "0" it stores the
 * reply in getFileUrlResp and sends UPLOAD_IN_SOCKET to the main-looper handler. The handler then
 * starts a thread that runs addPicBySocket against the returned salUrl. That method writes a
 * hand-built multipart HTTP request over a raw socket and posts UPLOAD_IN_SUCCESS or
 * UPLOAD_IN_FAILURE back, so the listener is called on the main thread. uploadFile is a second
 * upload path through NetClient, and like the socket path it reads getFileUrlResp, so getFileUrl
 * must have succeeded first.
 */
package com.mivaro.babeshow.core.photo.videoupload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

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

public class UploadVedioCoverimg {
    /**
     * Supplies familyId, file name, size, picture date and the local picture path used by both
     * steps.
     */
    private GetFileUrlReq fileUrlReq;
    private UploadListenner mUploadListenner;
    /**
     * Null until GetFileUrlHander accepts a reply; uploadFile, UploadThreadRunnabl and the success
     * callbacks all dereference it.
     */
    private GetFileUrlResp getFileUrlResp;
    /**
     * The body delimiters in addPicBySocket are literals written as "--" plus this value; change
     * all of them together or the server can't split the parts.
     */
    public static final String BOUNDARY = "-------------------------acebdf13572468";// 分割线

    public static final int UPLOAD_IN_SOCKET = 3;
    public static final int UPLOAD_IN_SUCCESS = 4;
    public static final int UPLOAD_IN_FAILURE = 5;
    /**
     * Bound to the main looper, so the listener callbacks sent through it run on the UI thread,
     * while UPLOAD_IN_SOCKET moves the blocking socket work onto a new thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_IN_SOCKET) {

                UploadThreadRunnabl utrl = new UploadThreadRunnabl();
                Thread uploadThread = new Thread(utrl);
                uploadThread.start();

            } else if (msg.what == UPLOAD_IN_SUCCESS) {
                if (null != mUploadListenner) {
                    // The URLs reported come from the earlier getFileUrl reply, not from the
                    // upload response.
                    mUploadListenner.uploadSuccess(getFileUrlResp.getData().getFileUrl(),
                            getFileUrlResp.getData().getDownloadUrl());
                }
            } else if (msg.what == UPLOAD_IN_FAILURE) {
                if (null != mUploadListenner) {
                    mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
                }
            }
        }
    };

    public UploadVedioCoverimg(GetFileUrlReq beans, UploadListenner listenner) {
        this.fileUrlReq = beans;
        this.mUploadListenner = listenner;
    }

    /**
     * 获取上传地址 getFileUrl()
     */
    public void getFileUrl() {
        RequestParams params = new RequestParams();
        // familyId falls back to "0" when empty; the other fields are left out when empty.
        if (!TextUtils.isEmpty(fileUrlReq.getFamilyId())) {
            params.add("familyId", fileUrlReq.getFamilyId());
        } else {
            params.add("familyId", "0");
        }
        if (!TextUtils.isEmpty(fileUrlReq.getFileName())) {
            String fileName = fileUrlReq.getFileName();
            // Keeps the text after the last "/": "/sdcard/DCIM/a.jpg" becomes "a.jpg"; with no
            // slash, lastIndexOf is -1 and substring(0) keeps the whole name.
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

        NetClient.post(MainApplication.getInstance().getConfig().host + "upload/getFileUrl.do", params,
                new GetFileUrlHander());
    }

    /**
     * uploadFile
     */
    public void uploadFile() {
        // If the file is missing, the exception is only printed and the post still goes out
        // without a "file" part.
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(fileUrlReq.getPicPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        NetClient.post(getFileUrlResp.getData().getSalUrl(), params, new UplodeFileHandler());
    }

    /**
     * uplodeFileHandler
     */
    class UplodeFileHandler extends CustomHttpResponseHandler<Object> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, Object response) {
            // Only status 200 counts as success; parseJson returns null, so the response body is
            // ignored.
            if (200 == statusCode) {
                if (null != mUploadListenner) {
                    LogBabyShow.e("onSuccess", "url===" + getFileUrlResp.getData().getFileUrl());
                    mUploadListenner.uploadSuccess(getFileUrlResp.getData().getFileUrl(),
                            getFileUrlResp.getData().getDownloadUrl());
                }
            } else {
                mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
            }
        }

        @Override
        public Object parseJson(String src) {
            return null;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
        }

    }

    /**
     * Does blocking network I/O and is run only from UploadThreadRunnabl. It writes the request
     * headers, then the part header, then the file bytes, then the closing delimiter, and reports
     * the result through handler.
     */
    public void addPicBySocket(String url) {
        String userId = MainApplication.getInstance().getUser_2().getId();
        File picFile = new File(fileUrlReq.getPicPath());
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("---------------------------acebdf13572468\r\n");
        /**
         * name随意值传递服务器用什么接就写什么
         * filename,传给服务器的文件名称
         */
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + userId + "\"" + "\r\n");
        sb.append("Content-Type: image/jpeg\r\n");// 如果服务器端有文件类型的校验，必须明确指定Content-Type
        // 参数post上来
        sb.append("\r\n");

        byte[] before = null;
        byte[] after = null;

        Socket socket = null;// 客户端连接会话
        OutputStream socketOut = null;// 往网址端写东西
        InputStream fileIn = null;// 读取文件

        try {
            before = sb.toString().getBytes("UTF-8");
            // The trailing "--" after the boundary marks the last part.
            after = "\r\n---------------------------acebdf13572468--\r\n".getBytes("UTF-8");

            URL urlObj = new URL(url);
            int port = urlObj.getPort() < 0 ? 80 : urlObj.getPort();// 如果没有指定端口，端口就是80
            // 连接网址端服务器
            socket = new Socket(urlObj.getHost(), port);
            socketOut = socket.getOutputStream();
            // 获取字符输出流
            PrintStream ps = new PrintStream(socketOut, true, "UTF-8");

            // 拼发送内容
            ps.println("POST " + url + " HTTP/1.1");
            ps.println("Host: " + urlObj.getHost());
            ps.println("User-Agent:  Mozilla/5.0");
            ps.println("Connection: Keep-Alive");

            ps.println("Content-Type: multipart/form-data; boundary=" + BOUNDARY);
            // The length must equal the bytes written after the headers, i.e. before + file +
            // after. For example, a 150-byte prefix, a 50,000-byte file and a 45-byte suffix give
            // 50,195.
            ps.println("Content-Length: " + String.valueOf(before.length + picFile.length() + after.length));
            ps.println();

            fileIn = new FileInputStream(picFile);

            // The PrintStream was created with auto-flush, so each println has already pushed its
            // header line through before these raw bytes share the same stream.
            socketOut.write(before);
            byte[] bytes = new byte[40 * 1024];// 40K

            int len = -1;
            // 把文件放倒数据流中
            while ((len = fileIn.read(bytes)) != -1) {
                socketOut.write(bytes, 0, len);
            }
            socketOut.write(after);
            InputStream in = socket.getInputStream();
            byte[] readBytes = new byte[1024];
            // Only one read of at most 1024 bytes is made; success depends on that chunk
            // containing "OK", as in a status line "HTTP/1.1 200 OK".
            in.read(readBytes);
            String ret = new String(readBytes).trim();
            in.close();

            if (ret.contains("OK")) {
                handler.sendEmptyMessage(UPLOAD_IN_SUCCESS);
            } else {
                handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
        } catch (IOException e3) {
            e3.printStackTrace();
            handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
        } finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            try {
                // Closing a socket's output stream also closes the socket itself.
                if (socketOut != null) {
                    socketOut.close();
                }
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        }

    }

    class UploadThreadRunnabl implements Runnable {

        @Override
        public void run() {
            try {
                addPicBySocket(getFileUrlResp.getData().getSalUrl());

            } catch (Exception e) {
                // Any unchecked error here, such as a null getFileUrlResp, is turned into a
                // failure message instead of ending the thread silently.
                handler.sendEmptyMessage(UPLOAD_IN_FAILURE);
            }

        }

    }

    /**
     * getFileUrlHander
     */
    class GetFileUrlHander extends CustomHttpResponseHandler<GetFileUrlResp> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, GetFileUrlResp response) {
            // When parseJson returned null, neither listener method is called.
            if (null != response) {
                String returnMsg = response.getRet();
                if ("0".equals(returnMsg)) {
                    // The reply is stored before the message is sent, so the upload thread started
                    // by the handler finds it set.
                    getFileUrlResp = response;
                    handler.sendEmptyMessage(UPLOAD_IN_SOCKET);
                } else {
                    // Other ret values show the server's msg as a toast and report the text that
                    // ErrorCode maps from ret.
                    Toast.makeText(MainApplication.getInstance().getApplicationContext(), response.getMsg(),
                            Toast.LENGTH_SHORT).show();
                    mUploadListenner.uploadFail(ErrorCode.findStringByCode(response.getRet()));
                }
            }
        }

        @Override
        public GetFileUrlResp parseJson(String src) {
            Gson gson = null;
            GetFileUrlResp upUrlResp = null;
            try {
                gson = new Gson();
                upUrlResp = gson.fromJson(src, GetFileUrlResp.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // Malformed JSON yields null, which onSuccess then ignores.
            return upUrlResp;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            mUploadListenner.uploadFail("网络好像有点问题，请稍后再试~");
        }
    }

    /**
     * Calls made through handler arrive on the main thread; calls from the NetClient handlers
     * arrive on whatever thread that client uses.
     */
    public interface UploadListenner {

        void uploadSuccess(String url, String downloadUrl);

        void uploadFail(String msg);
    }

}
