/*
 * Drives one video file's upload to a cloud video service over HTTP, through a single shared
 * instance. executeUploadTask is the entry point. It computes the file's feature code and either
 * creates a channel id (fid) through createFid or reuses one it is given. It then loops: it
 * queries the upload ranges, commits the whole-file MD5 and the gcid/cid features when the server
 * asks, sends each missing range and confirms it with commitRangeUploaded, and stops when the
 * server reports a finished status. Between steps, checkStatus reads the shared TaskList flags,
 * posts handler messages and sets the isCanceled field, which the loop tests before returning
 * UPLOAD_CANCEL. createFid also stores the JSON carried by the success broadcast, so it must run
 * before sendUploadSucBroadcast.
 */
package com.mivaro.babeshow.core.photo.videoupload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetFileUrlResp;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PPYunUploadManager {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one manager, its
	 * cancel flag and its success payload.
	 */
	private static PPYunUploadManager mInstance;

	private static final String TAG = "PPYunUploadManager=";
	/**
	 * Sent as categoryid in every channel creation request.
	 */
	public static final int CATEGORY_ID = 1747;
	/**
	 * Set true by checkStatus when a pause or cancel is seen, and reset by executeUploadTask when
	 * it starts. The upload loop polls it after each network step.
	 */
	private boolean isCanceled = false;

	/**
	 * Written by getFinishedFileSize from the data.status field of the uploading query.
	 * executeUploadTask declares its own local variable with the same name.
	 */
	private int statusInt;

	/**
	 * executeUploadTask returns UPLOAD_NO_NEED when a range query reports err 0 with status 200.
	 * It returns UPLOAD_REQUEST_FAIL when no fid was obtained or the loop ends without success.
	 */
	public static enum UploadResult {
		UPLOAD_SUC, UPLOAD_FAIL, UPLOAD_CANCEL, UPLOAD_NO_NEED, UPLOAD_REQUEST_FAIL
	}

	private PPYunUploadManager() {
	}

	/**
	 * Synchronized so that two threads calling it first cannot build two instances.
	 */
	public static synchronized PPYunUploadManager getInstance() {
		if (mInstance == null) {
			mInstance = new PPYunUploadManager();
		}
		return mInstance;
	}

	public boolean isCanceled() {
		return isCanceled;
	}
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
	/**
	 * Called at the start of every executeUploadTask, so a cancel left over from an earlier upload
	 * does not stop the next one.
	 */
	public void setDefaultCanceled(){
		this.isCanceled = false;
	}

	/**
	 * 创建云fid
	 * 
	 * @return 创建失败返回null, 成功返回ChannelBean
	 */
	public ChannelBean createFid(String name, String summary, long length, String ppfeature, GetFileUrlResp.Data respdata, Long dateTakenTime, int duration, String familyId) {
		// Returns null without sending any request when name or ppfeature is empty. ppfeature is
		// null when getPpFeature failed.
		ChannelBean bean = null;
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(ppfeature)){
			return bean;
		}
		
		String url = "http://svc.pptvyun.com/svc/v1/api/channel/upload";
		
		JSONObject jsonPostContent = new JSONObject();
		try {
			jsonPostContent.put("username", "video-account@uploads.example");
			// The api token is the MD5 of the key string concatenated with the request URL, so
			// changing the URL changes the token.
			jsonPostContent.put("apitk", FunctionUtil.encodeByMD5("YOUR_PPYUN_API_KEY" + url));
			jsonPostContent.put("categoryid", CATEGORY_ID);
			jsonPostContent.put("name", name);
			jsonPostContent.put("summary", summary);
			// converimg here, and rawPicUrl later, use the file URL from respdata, while
			// coverImage uses its download URL.
			jsonPostContent.put("converimg", respdata.getFileUrl());
			// The byte count is sent as a string.
			jsonPostContent.put("length", String.valueOf(length));
			jsonPostContent.put("ppfeature", ppfeature);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogBabyShow.d(TAG + "url = " + url);
		LogBabyShow.d(TAG + "request body = " + jsonPostContent);
		
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/json"));
		
		// post returns a two-element array: the response body first and the HTTP status code as a
		// string second. Only the body is inspected afterwards.
		String[] httpResult = NetworkHelper.getInstance().post(url, jsonPostContent, headers);
		String responseStr = httpResult[0];
		String statusCode = httpResult[1];
		LogBabyShow.d(TAG + "responseStr = " + responseStr);
		LogBabyShow.d(TAG + "statusCode = " + statusCode);
		
		//解析创建Fid返回的数据
		if(responseStr != null && !responseStr.trim().equals("")){
			try {
				JSONObject root = new JSONObject(responseStr);
				if(root.has("data")){
					JSONObject dataJson = root.getJSONObject("data");
					// Builds the payload for sendUploadSucBroadcast from the server's data object
					// and local metadata. It is kept in a field, so the next createFid overwrites
					// it. If any of these keys is missing, getString throws and control goes to
					// the catch, which returns null.
					addFileForClientJson = new JSONObject();
					addFileForClientJson.put("familyId", familyId);
					// picType is always "4" for payloads built here.
					addFileForClientJson.put("picType", "4");
					addFileForClientJson.put("rawPicUrl", respdata.getFileUrl());
					addFileForClientJson.put("videoId", dataJson.getString("id"));
					addFileForClientJson.put("categoryId", dataJson.getString("categoryId"));
					addFileForClientJson.put("userId", dataJson.getString("userId"));
					addFileForClientJson.put("channelName", dataJson.getString("channelName"));
					addFileForClientJson.put("channelSummary", dataJson.getString("channelSummary"));
					addFileForClientJson.put("coverImage", respdata.getDownloadUrl());
					addFileForClientJson.put("channelId", dataJson.getString("channelId"));
					addFileForClientJson.put("length", dataJson.getString("length"));
					addFileForClientJson.put("channelWebId", dataJson.getString("channelWebId"));
					addFileForClientJson.put("duration", duration);
					// dateTakenTime is a boxed Long, turned into text with toString.
					addFileForClientJson.put("picDatetime", dateTakenTime.toString());
					addFileForClientJson.put("fid", dataJson.getString("fId"));
					if (dataJson.has("fId")) {
						bean = new ChannelBean();
						// fId is read again, this time as an int, for the bean. A JSONException
						// here also leads to a null result.
						bean.setfId(dataJson.getInt("fId"));
						if (dataJson.has("channelWebId")) {
							bean.setChannelWebId(dataJson.getString("channelWebId"));
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure discards any bean already built, so callers see either a filled
				// bean or null.
				bean = null;
			}
		}
		
		
		return bean;
	}

	/**
	 * 获取文件续传状态
	 * 
	 * @param fid
	 *            fid
	 * @param feature_pplive
	 *            文件特征码
	 * @param segsInt
	 *            指定返回的范围个数
	 * @param fileSize
	 *            文件大小
	 * @return 续传状态
	 */
	public UploadRangeBean getUploadRanges(long fid, String feature_pplive,
			int segsInt, long fileSize) {
		// The query carries the feature code, a segs count only when it is positive, and the fixed
		// fromcp and inner values.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("feature_pplive",
				URLEncoder.encode(feature_pplive)));
		if (segsInt > 0) {
			nvps.add(new BasicNameValuePair("segs",
					String.valueOf(segsInt)));
		}
		nvps.add(new BasicNameValuePair("fromcp",
				"ppcloud"));
		nvps.add(new BasicNameValuePair("inner",
				Boolean.FALSE.toString()));
		
		StringBuffer sBuf = new StringBuffer("http://api.cloudplay.pptv.com");
		sBuf.append("/fsvc/2/file/{fid}/action/uploadrange").append("?")
		.append(URLEncodedUtils.format(nvps, "UTF-8"));
		// The {fid} placeholder is replaced after the query is formatted, so fid never passes
		// through URL encoding. Example: fid 42 gives /fsvc/2/file/42/action/uploadrange?... .
		String url = sBuf.toString().replace("{fid}", String.valueOf(fid));

		LogBabyShow.d(TAG + "url = " + url);

		String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url);
		String responseStr = httpResult[0];
		String statusCode = httpResult[1];
		LogBabyShow.d(TAG + "responseStr = " + responseStr);
		LogBabyShow.d(TAG + "statusCode = " + statusCode);

		// Parsing of the body (err, status, ranges, needed digests) is left to UploadRangeBean. A
		// failed request still yields a bean built from whatever body came back.
		return new UploadRangeBean(responseStr, fid);
	}

	/**
	 * 提交文件MD5码
	 * 
	 * @param fid
	 *            fid
	 * @param feature_pplive
	 *            文件特征码
	 * @param md5
	 *            MD5值
	 * @return 是否提交成功
	 */
	public boolean commitMD5(long fid, String feature_pplive, String md5) {
		// An empty md5 skips the request and reports false, which makes executeUploadTask leave
		// its loop.
		boolean uploadSuc = false;
		if (!TextUtils.isEmpty(md5)) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("feature_pplive",
					URLEncoder.encode(feature_pplive)));
			nvps.add(new BasicNameValuePair("md5",
					URLEncoder.encode(md5)));
			
			StringBuffer sbuf = new StringBuffer("http://api.cloudplay.pptv.com");
			sbuf.append("/fsvc/1/file/{fid}/md5").append("?")
			.append(URLEncodedUtils.format(nvps, "UTF-8"));
			String url = sbuf.toString().replace("{fid}", String.valueOf(fid));

			LogBabyShow.d(TAG + "url = " + url);

			String[] httpResult = NetworkHelper.getInstance().post(url);
			String responseStr = httpResult[0];
			String statusCode = httpResult[1];
			LogBabyShow.d(TAG + "responseStr = " + responseStr);
			LogBabyShow.d(TAG + "statusCode = " + statusCode);

			// Success means the body parses and carries err 0. The HTTP status code is not
			// checked.
			uploadSuc = checkErrIsZero(responseStr);
		}
		return uploadSuc;
	}

	/**
	 * 提交迅雷特征码
	 * 
	 * @param fid
	 *            fid
	 * @param feature_pplive
	 *            文件特征码
	 * @param filepath
	 *            文件路径
	 * @return 是否提交成功
	 */
	public boolean commitXunleiFeature(long fid, String feature_pplive,
			String filepath) {
		// Each feature starts empty, so a digest failure, which is only printed here, makes the
		// four-argument overload return false without sending a request.
		String xunleiGCID = "";
		try {
			xunleiGCID = FeathureUtil.getXunleiGcid(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (DigestException e) {
			e.printStackTrace();
		}

		String xunleiCID = "";
		try {
			xunleiCID = FeathureUtil.getXunleiCid(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		LogBabyShow.d(TAG + "   xunleiGCID:" + xunleiGCID + "  xunleiCID" + xunleiCID);
		// Delegates to the overload that validates and posts the two values.
		return commitXunleiFeature(fid, feature_pplive, xunleiGCID, xunleiCID);
	}

	/**
	 * 提交迅雷特征码
	 * 
	 * @param fid
	 *            fid
	 * @param feature_pplive
	 *            文件特征码
	 * @param xunlei_gcid
	 *            迅雷GCID码
	 * @param xunlei_cid
	 *            迅雷CID码
	 * @return 是否提交成功
	 */
	public boolean commitXunleiFeature(long fid, String feature_pplive,
			String xunlei_gcid, String xunlei_cid) {
		boolean commitFeatureSuc = false;
		// Rejects a non-positive fid or any empty input before any request is built.
		if (fid <= 0 || TextUtils.isEmpty(feature_pplive)
				|| TextUtils.isEmpty(xunlei_gcid)
				|| TextUtils.isEmpty(xunlei_cid)) {
			return false;
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("feature_pplive",
				URLEncoder.encode(feature_pplive)));

		StringBuffer sBuf = new StringBuffer("http://api.cloudplay.pptv.com");
		sBuf.append("/fsvc/1/file/{fid}/features").append("?")
		.append(URLEncodedUtils.format(nvps, "UTF-8"));
		String url = sBuf.toString().replace("{fid}", String.valueOf(fid));

		JSONObject jsonPostContent = new JSONObject();
		try {
			// After the early return above, both keys are present in every request that is sent.
			if (!TextUtils.isEmpty(xunlei_gcid)) {
				jsonPostContent.put("feature_xunlei_gcid",
						URLEncoder.encode(xunlei_gcid));
			}
			if (!TextUtils.isEmpty(xunlei_cid)) {
				jsonPostContent.put("feature_xunlei_cid",
						URLEncoder.encode(xunlei_cid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogBabyShow.d(TAG + "url = " + url);
		LogBabyShow.d(TAG + "request body = " + jsonPostContent);

		// This two-argument post gets no explicit Content-Type header, unlike the one in
		// createFid.
		String[] httpResult = NetworkHelper.getInstance().post(url,
				jsonPostContent);
		String responseStr = httpResult[0];
		String statusCode = httpResult[1];
		LogBabyShow.d(TAG + "responseStr = " + responseStr);
		LogBabyShow.d(TAG + "statusCode = " + statusCode);

		commitFeatureSuc = checkErrIsZero(responseStr);

		return commitFeatureSuc;
	}

	/**
	 * 检测错误是否为0
	 * @param responseStr 待检测的json
	 * @return 错误是否为0
	 */
	public boolean checkErrIsZero(String responseStr) {
		// Example: {"err":0,"data":{}} gives true. {"err":3}, a body without err, blank text and
		// non-JSON text all give false.
		if (responseStr != null && !responseStr.trim().equals("")) {
			try {
				JSONObject root = new JSONObject(responseStr);
				if (root.has("err") && root.getInt("err") == 0) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 获取错误码
	 * @param responseStr 待检测的json
	 * @return 错误码，无法获取时返回-1
	 */
	public int getErr(String responseStr) {
		// -1 marks a blank or unparseable body or a missing err key. A server err value of -1
		// would look the same.
		int errInt = -1;
		if (responseStr != null && !responseStr.trim().equals("")) {
			try {
				JSONObject root = new JSONObject(responseStr);
				if (root.has("err")) {
					errInt = root.getInt("err");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return errInt;
	}
	
	/**
	 * 获取接口数据域
	 * @param responseStr 待检测的json
	 * @return 接口数据域
	 */
	public String getData(String responseStr) {
		// Returns the data member as text, or an empty string when the body is blank, unparseable
		// or has no data.
		String dataStr = "";
		if (responseStr != null && !responseStr.trim().equals("")) {
			try {
				JSONObject root = new JSONObject(responseStr);
				if (root.has("data")) {
					dataStr = root.getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataStr;
	}
	
	/**
	 * 获取已经上传的文件大小
	 * @param fid fid
	 * @return 已传大小
	 */
	public long[] getFinishedFileSize(long fid) {
		// The trailing ? leaves the query empty; only fid varies.
		String url = "http://api.cloudplay.pptv.com" + "/fsvc/1/file/{fid}/uploading?";
		url = url.replace("{fid}", String.valueOf(fid));
		LogBabyShow.d(TAG + "url = " + url);
		
		String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url);
		String responseStr = httpResult[0];
		String statusCode = httpResult[1];
		LogBabyShow.d(TAG + "responseStr = " + responseStr);
		LogBabyShow.d(TAG + "statusCode = " + statusCode);
		
		long[] ls = null;
		// Any err other than 0 skips parsing and yields {-1, -1}.
		if(checkErrIsZero(responseStr)){
			try {
				JSONObject root = new JSONObject(responseStr);
				JSONObject dataJson = root.getJSONObject("data");
				statusInt = dataJson.getInt("status");
				//最终状态描述表：
				//状态码	描述
				//0		排队中
				//200	秒传完成
				//100	上传中
				//50	合成中
				if(statusInt == 0 || statusInt == 50 || statusInt == 100 || statusInt == 200){
					long fileTotalSize = dataJson.getLong("fileSize");
					long fileFinishedSize = dataJson.getLong("finished");
					// This holds whenever finished is not negative, even with a total of 0. For
					// example, total 0 and finished 0 returns {0, 0}.
					if(fileTotalSize > 0 || fileFinishedSize >=0){
						// Finished is clamped to the total: finished 300 of 1000 gives {300,
						// 1000}, and finished 1200 of 1000 gives {1000, 1000}.
						if(fileFinishedSize < fileTotalSize){
							ls = new long[2];
							ls[0] = fileFinishedSize;
							ls[1] = fileTotalSize;
							return ls;
						}else{
							ls = new long[2];
							ls[0] = fileTotalSize;
							ls[1] = fileTotalSize;
							return ls;
						}
					}
				}	
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return new long[] {-1, -1};
	}
	
	/**
	 * 提交已上传范围的MD5码
	 * @param fid 		fid
	 * @param rangeMd5 	上传范围的MD5码
	 * @param bid 		上传范围的bid
	 * @param uploadId 	azure上传后保存的id
	 * @return 是否提交成功
	 */
	public boolean commitRangeUploaded(long fid, String rangeMd5, String bid,
			String uploadId) {
		// fid must be positive and all three strings present; otherwise no request is sent and the
		// result is false.
		boolean commitSuc = false;
		if (fid > 0 && !TextUtils.isEmpty(rangeMd5)
				&& !TextUtils.isEmpty(bid) && !TextUtils.isEmpty(uploadId)) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("range_md5",
					URLEncoder.encode(rangeMd5)));
			nvps.add(new BasicNameValuePair("bid",
					URLEncoder.encode(bid)));
			nvps.add(new BasicNameValuePair("uploadid",
					URLEncoder.encode(uploadId)));

			StringBuffer sBuf = new StringBuffer("http://api.cloudplay.pptv.com");
			sBuf.append("/fsvc/2/file/{fid}/action/uploaded").append("?")
			.append(URLEncodedUtils.format(nvps, "UTF-8"));
			String url = sBuf.toString().replace("{fid}",
					String.valueOf(fid));

			// Only the body is kept from the post result.
			String resp = NetworkHelper.getInstance().post(url)[0];
			LogBabyShow.d(TAG + "resp = " + resp);
			commitSuc = checkErrIsZero(resp);
		}
		return commitSuc;
	}

	/**
	 * 响应服务器续传请求，执行上传
	 * 
	 * @param inputFid 已有的fid，小于等于0时新建fid
	 * 
	 * @return 上传结果
	 */
	public UploadResult executeUploadTask(long inputFid, String filePath,
			IProgressListener listener, UploadBean data, GetFileUrlResp.Data respdata, Handler handler ) {
		// Cancel state from an earlier task is cleared first, so only checkStatus calls made
		// during this run can stop it.
		this.setDefaultCanceled();
		/**
		 * 本地图片日期
		 */
		Long dateTakenTime = data.getDateTaken();
		/**
		 * 视频长度
		 */
		int duration = data.getDuration();
		/**
		 * 失败重试次数
		 */
		int reTryTime = 0;
		
		// Stays 0 when channel creation fails, which routes to UPLOAD_REQUEST_FAIL.
		long fid = 0;
		File mSelectFile = new File(filePath);

		// A null feature makes createFid return null.
		String feature_pplive = getPpFeature(filePath);
		ChannelBean channelBean = null;
		// Read once. It drives both the segment count and the choice of MD5 routine.
		long fileSize = mSelectFile.length();
		// Only a non-positive inputFid creates a new channel, with "upload_test" as its summary. A
		// positive inputFid is reused and leaves channelBean null, so the listener then receives
		// null.
		if (inputFid <= 0) {
			channelBean = createFid(FileUtil
					.getFileNameNoEx(mSelectFile.getName()), "upload_test",
					fileSize, feature_pplive, respdata, dateTakenTime, duration, data.getFamilyId());
			if (channelBean != null && channelBean.getfId() > 0) {
				fid = channelBean.getfId();
			}
		} else {
			fid = inputFid;
		}
		if (listener != null)
			listener.setChannelBean(channelBean);
		
		//检查状态
		this.checkStatus(handler);
		if(isCanceled){
			return UploadResult.UPLOAD_CANCEL;
		}
		
		LogBabyShow.d(TAG + "3   fid:" + fid);
		if (fid > 0) {// 创建fid成功
			LogBabyShow.d(TAG + "4");
			boolean isRetryRequest = false;
			// Each pass re-queries the server, because ranges sent in the previous pass change
			// what remains.
			do {
				LogBabyShow.d(TAG + "5");
				// 获取文件上传状态
				UploadRangeBean rangeBean = getUploadRanges(fid,
						feature_pplive,
						computeBestSegs(fileSize),
						fileSize);
				// errInt comes from the bean's data text and statusInt from the bean itself.
				// getErr gives -1 when that text has no err.
				int errInt = getErr(rangeBean.getData());
				int statusInt = rangeBean.getStatus();
				
				//检查状态
				this.checkStatus(handler);
				if(isCanceled){
					return UploadResult.UPLOAD_CANCEL;
				}

				LogBabyShow.d(TAG + "5getUploadRanges  errInt:" + errInt + "  statusInt:" + statusInt);
				//errInt 	状态码 		描述
				//0	0		排队中
				//0	200		秒传完成
				//0	100		上传中
				//0	50		合成中
				//1	-10		未创建
				//1	-11		创建失败
				//1	-20		未上传
				//1	-21		上传中
				//1	-30		提交失败
				//1	-31		文件错误
				//1	-40		通知转码失败
				//2	-2		IP未授权
				//2	-3		域名未授权
				//4	-50		合成失败
				//4	-52		分片缺失
				//4	-53		文件合成失败
				//4	-54		文件大小不一致
				//4	-55		MD5校验失败
				//4	-60		系统错误
				//4	-99		传输超时后其他错误
				if(errInt == 0 && (statusInt == 0 || statusInt == 50 || statusInt == 100)){
					LogBabyShow.d(TAG + "6");
					boolean resultMd5 = true;
					//从sdk返回的state里拿到是否需要提交md5字段
					//不需要：是秒传或文件已续传成功，直接折返进度提示
					//需要：提交md5后继续执行
					if(rangeBean.isNeedMD5()){
						LogBabyShow.d(TAG + "7");
						// 提交文件MD5值
						String md5 =MD5Util.getLargeFileMD5(mSelectFile);
	                    resultMd5 = commitMD5(fid, feature_pplive, md5);
					}
					if(!resultMd5){
						LogBabyShow.e(TAG + "resultMd5 is false");
						// break leaves the do-while, and the method returns UPLOAD_REQUEST_FAIL.
						break;
					}
					LogBabyShow.d(TAG + "8");
					//检查状态
					this.checkStatus(handler);
					if(isCanceled){
						return UploadResult.UPLOAD_CANCEL;
					}
					
					boolean resultXunLei = true;
					//从sdk返回的state里拿到是否需要提交迅雷验证码字段
					//不需要：是秒传或文件已续传成功，直接折返进度提示
					//需要：提交迅雷验证码后继续执行
					if(rangeBean.isNeedCID() || rangeBean.isNeedGCID()){
						resultXunLei = commitXunleiFeature(fid, feature_pplive, mSelectFile.getAbsolutePath());
					}
					if(!resultXunLei){
						LogBabyShow.e(TAG + "resultXunLei is false");
						break;
					}
	
					LogBabyShow.d(TAG + "9");
					//检查状态
					this.checkStatus(handler);
					if(isCanceled){
						return UploadResult.UPLOAD_CANCEL;
					}
					
	            	//从sdk返回的state里拿到ranges数组
	            	//该数组包含所有没有成功上传的分块的start，end，uploadId等信息
	            	//若该数组不空，说明还有需要上传的分块
	            	//若该数组空，说明所有上传的块都已经成功，直接折返进度提示
					if(rangeBean.containValidRanges()){
						LogBabyShow.d(TAG + "10");
						List<PPYunRange> ranges = rangeBean.getRanges();
						// Ranges are sent in ascending order of start.
						Collections.sort(ranges, new Comparator<PPYunRange>() {
							@Override
							public int compare(PPYunRange lhs, PPYunRange rhs) {
								return lhs.getStart() - rhs.getStart();
							}
						});
						List<String> uploadIds = new ArrayList<String>();
						long lastUploadFinishedSize = 0;
						for(int i = 0; i < ranges.size(); i++){
							//检查状态
							this.checkStatus(handler);
							if(isCanceled){
								return UploadResult.UPLOAD_CANCEL;
							}
							
							LogBabyShow.d(TAG + "11");
							PPYunRange r = ranges.get(i);
							
							// The uploading query runs before each range. At i == 0 it only
							// records the baseline. From i == 1 on, the listener receives the
							// current finished bytes with that baseline as the second argument.
							// Example: baseline 2 MB and 6 MB finished after the first range gives
							// progress(6 MB, 2 MB).
							long[] uploadPercent = getFinishedFileSize(fid);
							if(i == 0){
								lastUploadFinishedSize = uploadPercent[0];
							}
							// A {-1, -1} result from a failed query is never reported, because the
							// finished size must be positive.
							if(i > 0 && uploadPercent[0] > 0 && listener != null){
								listener.progress(uploadPercent[0], lastUploadFinishedSize);
							}
							
							//开始上传范围数据
							String uploadId = HttpClientVideo.uploadRangeToAzureOnHttp(fid, r, mSelectFile.getAbsolutePath(), r.getUpload_url());
							LogBabyShow.e(TAG + "uploadId is " + uploadId);
							if(uploadId != null){
								//上传完毕后提交该分块文件range的MD5
								boolean isRealUploaded = commitRangeUploaded(
										fid, 
										MD5Util.getFileMD5(mSelectFile, r.getStart(), r.getEnd()), 
										r.getBid(), 
										uploadId); 
								LogBabyShow.d(TAG + "range {start:" + r.getStart() + ", end:" + r.getEnd() + "} uploaded? " + isRealUploaded);
								uploadIds.add(uploadId);
							}
						}
					
						// continue jumps to the while condition, which calls checkStatus again
						// before the next range query.
						isRetryRequest = true;
						continue;
					} else{
						// No ranges remain, so progress is reported as complete using the file
						// length for both values.
						LogBabyShow.d(TAG + "12");
						//检查状态
						this.checkStatus(handler);
						if(listener != null){
							listener.progress(mSelectFile.length(), mSelectFile.length());
						}
						// Status 100 counts as done here; status 0 or 50 goes on to retry.
						if(statusInt >= 100){
							this.sendUploadSucBroadcast();
							return UploadResult.UPLOAD_SUC;
						}
						// After three passes with no ranges and a status still at 0 or 50, success
						// is reported anyway. For example, statuses 50, 50, 50 make the third pass
						// return UPLOAD_SUC.
						reTryTime++;
						if(reTryTime >= 3){
							this.sendUploadSucBroadcast();
							return UploadResult.UPLOAD_SUC;
						}
						isRetryRequest =  true;
					}
				}else{
					// With err 0 and status 200, the success broadcast is still sent, but the
					// result is UPLOAD_NO_NEED.
					if(errInt == 0 && statusInt == 200){
						//检查状态
						this.checkStatus(handler);
						if(listener != null){
							listener.progress(mSelectFile.length(), mSelectFile.length());
						}
						LogBabyShow.d(TAG + "13");
						this.sendUploadSucBroadcast();
						return UploadResult.UPLOAD_NO_NEED;
					}else{		
						// Any status of 100 or more ends in success, whatever errInt is.
						if(statusInt >= 100){
							this.sendUploadSucBroadcast();
							return UploadResult.UPLOAD_SUC;
						}else if(errInt == 1){
							LogBabyShow.d(TAG + "19err");
							//检查状态
							this.checkStatus(handler);
							LogBabyShow.d(TAG + "14");
							// 提交文件MD5值
							String md5 = null;
							// Above 100 MiB (104857600 bytes) the large-file MD5 routine is used;
							// otherwise the small-file one.
							if(fileSize > 100 * 1024 * 1024){//文件体大
								md5 =MD5Util.getLargeFileMD5(mSelectFile);
							}else{
								md5 = MD5Util.getSmallFileMD5(mSelectFile);
							}
		                    boolean resultMd5 = commitMD5(fid, feature_pplive, md5);
		                    if(!resultMd5){
		                    	LogBabyShow.e(TAG + "resultMd5 is false");
								break;
		                    }
		                    // Only the flag is tested here. The last checkStatus call in this
		                    // branch came before the MD5 was computed.
		                    if(isCanceled){
								return UploadResult.UPLOAD_CANCEL;
							}
		
							LogBabyShow.d(TAG + "15");
							LogBabyShow.d(TAG + "16");
							
							// 提交迅雷验证码
							boolean resultXunLei = commitXunleiFeature(fid, feature_pplive, mSelectFile.getAbsolutePath());
							if(!resultXunLei){
								LogBabyShow.e(TAG + "resultXunLei is false");
								break;
							}
							//检查状态
							this.checkStatus(handler);
							if(isCanceled){
								return UploadResult.UPLOAD_CANCEL;
							}
							LogBabyShow.d(TAG + "17");
							// Both are true at this point, since either failure breaks out above,
							// so this pass always requests another.
							if(resultMd5 && resultXunLei){
								isRetryRequest =  true;
								LogBabyShow.d(TAG + "18");
							}
							
						}else{
							// Other results (err 2 or 4, or -1 from unusable data) jump to the
							// while condition. The loop repeats only if an earlier pass set
							// isRetryRequest; otherwise control falls to UPLOAD_REQUEST_FAIL.
							continue;
						}
					}
				}
			} while (isRetryRequest && checkStatus(handler));
		} else {// 创建fid失败
			return UploadResult.UPLOAD_REQUEST_FAIL;
		}
		// Reached when a commit step breaks out of the loop or the loop condition ends it.
		return UploadResult.UPLOAD_REQUEST_FAIL;
	}
	
	private Boolean checkStatus(Handler handler){
		// Returns false when the upload must stop, setting isCanceled in the same cases. Every
		// call can also change the shared TaskList and post handler messages.
		boolean isContinue = true;
		//检查状态
		Context context = MainApplication.getInstance()
				.getApplicationContext();
		// Unless forceUpload is set, a network that NetWorkUtils rejects leads to
		// TaskList.setUploadPause, called before any flag below is read.
		if (!UploadService.forceUpload.get()
				&& !NetWorkUtils.canUpload(context)) {
			TaskList.setUploadPause(); // 上传已暂停
		}
		// A single-item delete is checked first. The flag is cleared, the first queued task is
		// removed, and its size and count are subtracted from the totals before an update
		// broadcast goes out.
		if (TaskList.getSingleCancel()) { //删除单条
			TaskList.setSingleCancel(false);
			UploadBean tmp = TaskList.removeFirstTask();
			if (tmp != null) {
				TaskList.totalSize -= tmp.getOrgSize();
				TaskList.photoTotal--;
				sendUploadBroadcast("update",
						TaskList.totalSize, TaskList.currentProgress,
						TaskList.photoTotal, TaskList.uploadPhoto);
			}
			// If a cancel is also pending, the list is cleared and saved and the upload stops.
			// Otherwise only message 12 is posted and the upload continues.
			if (TaskList.getCancel()) {	//取消上传
				isCanceled = true;
				sendUploadBroadcast("cancel",
						TaskList.totalSize, TaskList.currentProgress,
						TaskList.photoTotal, TaskList.uploadPhoto);
				TaskList.clear();
				TaskList.save();
				handler.sendEmptyMessage(5);	
				isContinue = false;
			} else {	//正常删除单条
				handler.sendEmptyMessage(12);
			}
		} else {
			// Pause, force pause and cancel are tested in that order. The first flag that is set
			// decides the posted message, and each of them stops the upload.
			if (TaskList.getPause()) {	//正常暂停
				isCanceled = true;
				handler.sendEmptyMessage(2);
				isContinue = false;
			} else {
				if (TaskList.getForcePause()) {	//其他暂停
					isCanceled = true;
					handler.sendEmptyMessage(9);
					isContinue = false;
				} else {
					if (TaskList.getCancel()) {	//取消上传
						isCanceled = true;
						sendUploadBroadcast("cancel",
								TaskList.totalSize, TaskList.currentProgress,
								TaskList.photoTotal, TaskList.uploadPhoto);
						// Unlike the cancel in the delete branch, the list is cleared here without
						// TaskList.save.
						TaskList.clear();
						//关闭tip
						handler.sendEmptyMessage(5);									
						isContinue = false;
					}
				}
			}
		}
		return isContinue;
	}

	/**
	 * 发送上传图片进度改变广播
	 * @param  type(类型：暂停，错误，取消，删除，更新，开始，成功)
	 * @param  total(总大小)
	 * @param  current(当前进度)
	 * @param  totalPics(总数)
	 * @param  uploadPics(上传数量)
	 */
	private void sendUploadBroadcast(final String type, final long total, final long current, final int totalPics, final int uploadPics) {
		// The broadcast is limited to this app's package. Receivers match on the action string and
		// read the five extras.
		Intent intent = new Intent();
		Context context = MainApplication.getInstance()
				.getApplicationContext();
		intent.setAction("upload_image_progress_update");
		intent.putExtra("type", type);
		intent.putExtra("total", total);
		intent.putExtra("current", current);
		intent.putExtra("totalPics", totalPics);
		intent.putExtra("uploadPics", uploadPics);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private JSONObject addFileForClientJson;
	/**
	 * 发送视频上传成功广播
	 */
	private void sendUploadSucBroadcast(){
		// Reads addFileForClientJson as built by createFid, so the payload describes the last
		// channel this shared instance created.
		Intent i = new Intent();
		i.putExtra("JSON", addFileForClientJson.toString());
		i.setAction("PPYun.Upload.Succuss.Broadcast");
		Context context = MainApplication.getInstance().getApplicationContext();
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}

	/**
	 * 根据文件大小计算最佳分段数
	 * 
	 * @param fileSize
	 *            文件大小(Byte)
	 * @return 段数
	 */
	private int computeBestSegs(long fileSize) {
		// Thresholds are in bytes: under 4 MiB gives 1, under 20 MiB gives 5, and anything larger
		// gives 10. Example: 10 MiB (10485760) gives 5, and 50 MiB gives 10.
		int segInt = 0;
		if (fileSize < 4 * 1024 * 1024) {
			segInt = 1;
		} else if (fileSize < 20 * 1024 * 1024) {
			segInt = 5;
		} else {
			segInt = 10;
		}
		return segInt;
	}

	/**
	 * 获取文件特征码
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件特征码
	 */
	public static String getPpFeature(String filePath) {
		// Returns null for a null path or when the feature cannot be computed; errors are only
		// printed.
		String feature_pplive = null;
		try {
			if (null != filePath) {
				feature_pplive = FeathureUtil.getPPFeature(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return feature_pplive;
	}
	
	/**
	 * Implemented by callers. During range uploads, progress receives the finished size with a
	 * baseline as its second value; on completion it receives the file length twice.
	 * setChannelBean receives null when an existing fid was passed in or creation failed.
	 */
	public interface IProgressListener {
		void progress(long progress, long total);
		void setChannelBean(ChannelBean bean);
	}
}
