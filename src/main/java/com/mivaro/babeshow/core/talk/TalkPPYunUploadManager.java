/*
 * Uploads a local video file to a cloud video service in byte ranges and tells the rest of the app
 * how it went through local broadcasts. executeUploadTask drives the whole flow. It first gets a
 * file id, either the one passed in or a new one from createFid, which also fills the static
 * addFileForClientJson that the success broadcast later sends. It then keeps asking the service
 * for the ranges still missing, commits MD5 and Xunlei feature hashes when asked, uploads and
 * commits each range, and stops once the reported status ends the loop. Between network steps
 * checkStatus reads the static TalkTaskList flags, sets isCanceled and signals the caller's
 * Handler. The response helpers checkErrIsZero, getErr and getData all read the same JSON shape,
 * in which an "err" of 0 means success.
 */
package com.mivaro.babeshow.core.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetFileUrlResp;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.photo.videoupload.ChannelBean;
import com.mivaro.babeshow.core.photo.videoupload.FeathureUtil;
import com.mivaro.babeshow.core.photo.videoupload.FileUtil;
import com.mivaro.babeshow.core.photo.videoupload.HttpClientVideo;
import com.mivaro.babeshow.core.photo.videoupload.MD5Util;
import com.mivaro.babeshow.core.photo.videoupload.NetworkHelper;
import com.mivaro.babeshow.core.photo.videoupload.PPYunRange;
import com.mivaro.babeshow.core.photo.videoupload.UploadRangeBean;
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

/**
 * Callers can use the lazily created singleton from getInstance or build their own instance. Each
 * instance has its own cancel flag and talk type, but addFileForClientJson is static, so every
 * instance shares it.
 */
public class TalkPPYunUploadManager {
    private static final String TAG = "TalkPPYunUploadManager=";
    /**
     * Sent as "categoryid" in the body of the channel creation request in createFid.
     */
    public static final int CATEGORY_ID = 1747;
    /**
     * createFid rebuilds this after a successful channel creation, and sendUploadSucBroadcast
     * reads it as the "JSON" extra. It always holds whatever the most recent createFid call in the
     * process built.
     */
    private static JSONObject addFileForClientJson;
    private static TalkPPYunUploadManager mInstance;
    /**
     * checkStatus sets this to true when the task list is paused or globally cancelled.
     * executeUploadTask clears it at the start and checks it after each checkStatus call,
     * returning UPLOAD_CANCEL when it is set.
     */
    private boolean isCanceled = false;
    /**
     * getFinishedFileSize overwrites this with the last "status" it parsed. executeUploadTask uses
     * a local of the same name, read from the range bean, instead.
     */
    private int statusInt;
    /**
     * Decides which broadcast action sendUploadBroadcast uses. It is taken from the type argument
     * of each executeUploadTask call.
     */
    private int talktype; //老版动态列表talktype:0，新版动态列表talktype：1

    //构造函数
    public TalkPPYunUploadManager() {
        super();
    }

    /**
     * The method is synchronized so that two threads making the first call at the same moment
     * still get one shared instance.
     */
    public static synchronized TalkPPYunUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new TalkPPYunUploadManager();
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
     * Called at the start of every executeUploadTask so that a cancel or pause left over from an
     * earlier task does not abort the new one at once.
     */
    public void setDefaultCanceled() {
        this.isCanceled = false;
    }

    /**
     * Creates a channel on the video service and returns a ChannelBean holding its numeric fId. It
     * returns null when name or ppfeature is empty, when the response body is blank, when it lacks
     * "data" or "fId", or when parsing fails. On success it also rebuilds addFileForClientJson
     * from the response fields, from respdata's URLs and from the date and duration, so the later
     * success broadcast can describe the video to the client.
     */
    public ChannelBean createFid(String name, String summary, long size, String ppfeature, GetFileUrlResp.Data respdata, Long dateTakenTime, int duration) {
        ChannelBean bean = null;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ppfeature)) {
            return bean;
        }
        JSONObject jsonPostContent = new JSONObject();
        try {
            jsonPostContent.put("username", "uploader@example.com");

            String url = "http://svc.pptvyun.com/svc/v1/api/channel/upload";
            // The token is the MD5 of the key followed by the endpoint URL. The request itself
            // goes to uri below, so the two URL strings must stay equal or the token will not
            // match.
            String apitk = "YOUR_PPTVYUN_API_KEY" + url;
            jsonPostContent.put("apitk", FunctionUtil.encodeByMD5(apitk));
            jsonPostContent.put("categoryid", CATEGORY_ID);

            jsonPostContent.put("name", name);
            jsonPostContent.put("summary", summary);
            // respdata must be non-null, because getFileUrl here and getDownloadUrl later are
            // called on it without a check.
            jsonPostContent.put("converimg", respdata.getFileUrl());
            jsonPostContent.put("length", String.valueOf(size));
            jsonPostContent.put("ppfeature", ppfeature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String uri = "http://svc.pptvyun.com/svc/v1/api/channel/upload";
        LogBabyShow.d(TAG + "url = " + uri);
        // headers
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/json"));
        // The helper returns a two-element array: the body at index 0 and the status code as a
        // string at index 1. Only the body decides the result; the code is only logged.
        String[] httpResult = NetworkHelper.getInstance().post(uri, jsonPostContent, headers);
        String responseStr = httpResult[0];
        String statusCode = httpResult[1];
        LogBabyShow.d(TAG + "responseStr = " + responseStr);
        LogBabyShow.d(TAG + "statusCode = " + statusCode);

        // A null or whitespace-only body means no channel was created, and the method returns null
        // without touching addFileForClientJson.
        if (responseStr == null || responseStr.trim().equals("")) {
            return bean;
        }

        try {
            JSONObject root = new JSONObject(responseStr);
            if (root.has("data")) {
                JSONObject dataJson = root.getJSONObject("data");
                addFileForClientJson = new JSONObject();
                // This needs a logged-in user with a current family, because getUser_2 and
                // getCurrentFamily are dereferenced without null checks.
                addFileForClientJson.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                addFileForClientJson.put("picType", "6");//制作视频在客户端中picType写死为6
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
                // dateTakenTime is a boxed Long, and calling toString on it requires it to be
                // non-null.
                addFileForClientJson.put("picDatetime", dateTakenTime.toString());
                addFileForClientJson.put("fid", dataJson.getString("fId"));

                // A bean is returned only in this branch. getInt narrows the id to an int, while
                // the other methods take fid as a long.
                if (dataJson.has("fId")) {
                    bean = new ChannelBean();
                    bean.setfId(dataJson.getInt("fId"));
                    if (dataJson.has("channelWebId")) {
                        bean.setChannelWebId(dataJson.getString("channelWebId"));
                    }
                    return bean;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when "data" is missing or a JSON read threw. In the second case
        // addFileForClientJson may already have been replaced by a partly filled object.
        return null;
    }

    /**
     * Asks the service which byte ranges of file fid still need uploading. The query carries the
     * URL-encoded feature, a segs count (left out when segs is 0 or less) and fixed fromcp and
     * inner values. The {fid} placeholder is replaced in the finished URL string. file_size is not
     * read. The raw body, which may be null, goes straight into UploadRangeBean.
     */
    public UploadRangeBean getUploadRanges(long fid, String feature_pplive, int segs, long file_size) {
        String url_base = "http://api.cloudplay.pptv.com";
        String path = "/fsvc/2/file/{fid}/action/uploadrange?";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The value is URL-encoded here and then encoded again by URLEncodedUtils.format. An '='
        // in the feature therefore reaches the server as %253D.
        nvps.add(new BasicNameValuePair("feature_pplive", URLEncoder.encode(feature_pplive)));// 必选参数
        if (segs > 0) {
            nvps.add(new BasicNameValuePair("segs", String.valueOf(segs)));
        }
        nvps.add(new BasicNameValuePair("fromcp", "ppcloud"));
        nvps.add(new BasicNameValuePair("inner", Boolean.FALSE.toString()));
        StringBuffer sBuf = new StringBuffer(url_base);
        sBuf.append(path);
        sBuf.append(URLEncodedUtils.format(nvps, "UTF-8"));
        String url = sBuf.toString().replace("{fid}", String.valueOf(fid));

        LogBabyShow.d(TAG + "url = " + url);
        String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url); // GET
        String responseStr = httpResult[0];
        String statusCode = httpResult[1];

        LogBabyShow.d(TAG + "responseStr = " + responseStr);
        LogBabyShow.d(TAG + "statusCode = " + statusCode);
        // An UploadRangeBean is built even when the body is null or empty; the status code is not
        // consulted.
        UploadRangeBean urb = new UploadRangeBean(responseStr, fid);
        return urb;
    }

    /**
     * Posts the file's MD5 for fid. With an empty md5 it returns false and sends nothing.
     * Otherwise it returns true only when the response JSON has err == 0.
     */
    public boolean commitMD5(long fid, String feature_pplive, String md5) {
        String url_base = "http://api.cloudplay.pptv.com";
        String path = "/fsvc/1/file/{fid}/md5?";

        boolean rlt = false;

        if (TextUtils.isEmpty(md5)) {
            return rlt;
        } else {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("feature_pplive", URLEncoder.encode(feature_pplive)));// 必选参数

            nvps.add(new BasicNameValuePair("md5", URLEncoder.encode(md5)));
            StringBuffer sbuf = new StringBuffer(url_base);
            sbuf.append(path);
            // 将参数通过 HTTP 标准 URL 规则编码
            sbuf.append(URLEncodedUtils.format(nvps, "UTF-8"));
            // 将路径参数替换为对应的值
            String url = sbuf.toString().replace("{fid}", String.valueOf(fid));

            LogBabyShow.d(TAG + "url = " + url);
            String[] httpResult = NetworkHelper.getInstance().post(url); // POST
            String responseStr = httpResult[0];
            String statusCode = httpResult[1];

            LogBabyShow.d(TAG + "responseStr = " + responseStr);
            LogBabyShow.d(TAG + "statusCode = " + statusCode);
            // As in the other commit methods, success depends only on the body's "err" field,
            // never on the HTTP status.
            rlt = checkErrIsZero(responseStr);

        }

        return rlt;
    }

    /**
     * Computes the file's GCID and CID, then delegates to the four-argument overload. If either
     * hash throws, the error is printed and that value stays "". The overload then returns false
     * without any request.
     */
    public boolean commitXunleiFeature(long fid, String feature_pplive, String filepath) {
        String xunlei_gcid = "";
        try {
            xunlei_gcid = FeathureUtil.getXunleiGcid(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (DigestException e) {
            e.printStackTrace();
        }
        String xunlei_cid = "";
        try {
            xunlei_cid = FeathureUtil.getXunleiCid(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogBabyShow.d(TAG + "   xunleiGCID:" + xunlei_gcid + "  xunleiCID" + xunlei_cid);
        return commitXunleiFeature(fid, feature_pplive, xunlei_gcid, xunlei_cid);
    }

    /**
     * Sends both Xunlei hashes as a JSON body to the features endpoint. It needs fid greater than
     * 0 and a non-empty feature, GCID and CID; otherwise it returns false with no network call.
     */
    public boolean commitXunleiFeature(long fid, String feature_pplive, String xunlei_gcid, String xunlei_cid) {
        String url_base = "http://api.cloudplay.pptv.com";
        String path = "/fsvc/1/file/{fid}/features?";

        boolean rlt = false;
        if (fid > 0 && !TextUtils.isEmpty(feature_pplive) && !TextUtils.isEmpty(xunlei_gcid) && !TextUtils.isEmpty(xunlei_cid)) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("feature_pplive", URLEncoder.encode(feature_pplive)));// 必选参数
            StringBuffer sBuf = new StringBuffer(url_base);
            sBuf.append(path);
            // 将参数通过 HTTP 标准 URL 规则编码
            sBuf.append(URLEncodedUtils.format(nvps, "UTF-8"));
            // 将路径参数替换为对应的值
            String url = sBuf.toString().replace("{fid}", String.valueOf(fid));

            JSONObject jsonPostContent = new JSONObject();
            try {
                if (!TextUtils.isEmpty(xunlei_gcid)) {
                    jsonPostContent.put("feature_xunlei_gcid", URLEncoder.encode(xunlei_gcid));
                }
                if (!TextUtils.isEmpty(xunlei_cid)) {
                    jsonPostContent.put("feature_xunlei_cid", URLEncoder.encode(xunlei_cid));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogBabyShow.d(TAG + "url = " + url);
            LogBabyShow.d(TAG + "request body = " + jsonPostContent);

            String[] httpResult = NetworkHelper.getInstance().post(url, jsonPostContent); // POST
            String responseStr = httpResult[0];
            String statusCode = httpResult[1];
            LogBabyShow.d(TAG + "responseStr = " + responseStr);
            LogBabyShow.d(TAG + "statusCode = " + statusCode);

            rlt = checkErrIsZero(responseStr);
        }

        return rlt;
    }

    /**
     * 检查response是否含有err字段 如果含有，判断err字段是否为0
     *
     * @param responseStr json字符串
     * @return 是否在操作成功
     */
    public boolean checkErrIsZero(String responseStr) {
        // Examples: {"err":0} gives true, {"err":1} gives false, and {"data":{}} gives false
        // because "err" is missing. Malformed JSON is printed and also gives false.
        if (responseStr == null || responseStr.trim().equals("")) {
            return false;
        }

        try {
            JSONObject root = new JSONObject(responseStr);
            if (root.has("err")) {
                int errInt = root.getInt("err");
                if (errInt == 0) {// 返回0成功
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 when the body is blank, cannot be parsed or has no "err". executeUploadTask
     * treats -1 as none of its known cases, so that pass ends the loop.
     */
    public int getErr(String responseStr) {
        int errInt = -1;

        if (responseStr == null || responseStr.trim().equals("")) {
            return errInt;
        }
        try {
            JSONObject root = new JSONObject(responseStr);
            if (root.has("err")) {
                errInt = root.getInt("err");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errInt;
    }

    /**
     * A nested "data" object comes back as its JSON text. "" is returned for a blank body, a
     * missing field or a parse failure.
     */
    public String getData(String responseStr) {
        String dataStr = "";

        if (responseStr == null || responseStr.trim().equals("")) {
            return dataStr;
        }
        try {
            JSONObject root = new JSONObject(responseStr);
            if (root.has("data")) {
                dataStr = root.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * Returns {finished, total} for the file's upload progress, or {-1, -1} when the request
     * fails, err is not 0, parsing fails or the status is not one of 0, 50, 100 or 200. The
     * finished value is capped at the total. For example, fileSize 1000 with finished 400 gives
     * {400, 1000}, and finished 1200 gives {1000, 1000}.
     */
    public long[] getFinishedFileSize(long fid) {
        String url_base = "http://api.cloudplay.pptv.com";
        String path = "/fsvc/1/file/{fid}/uploading?";

        // 将路径参数替换为对应的值
        String url = url_base + path.replace("{fid}", String.valueOf(fid));
        LogBabyShow.d(TAG + "url = " + url);
        String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url); // GET
        String responseStr = httpResult[0];
        String statusCode = httpResult[1];
        LogBabyShow.d(TAG + "responseStr = " + responseStr);
        LogBabyShow.d(TAG + "statusCode = " + statusCode);

        // The array is returned only after both slots are filled, so callers never see the default
        // zeros.
        long[] ls = new long[2];
        if (checkErrIsZero(responseStr)) {

            try {
                JSONObject root = new JSONObject(responseStr);
                JSONObject dataJson = root.getJSONObject("data");
                statusInt = dataJson.getInt("status");// 必选
                if (statusInt == 0 || statusInt == 50 || statusInt == 100 || statusInt == 200) {
                    long fileTotalSize = dataJson.getLong("fileSize"); // 必选
                    long fileFinishedSize = dataJson.getLong("finished");// 必选
                    // For example, fileSize 0 with finished 0 goes to the else branch and yields
                    // {0, 0}.
                    if (fileTotalSize > 0 || fileFinishedSize >= 0) { // 增加当文件大小为零的时候，返回100%
                        if (fileFinishedSize < fileTotalSize) { // 保证百分比小于１００％
                            ls[0] = fileFinishedSize;
                            ls[1] = fileTotalSize;
                            return ls;
                        } else {
                            ls[0] = fileTotalSize;
                            ls[1] = fileTotalSize;
                            return ls;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        ls[0] = -1;
        ls[1] = -1;
        return ls;
    }

    /**
     * Tells the service that one range has arrived, passing the range MD5, the range's bid and the
     * upload id returned by the range upload. It returns false with no request when fid is 0 or
     * less or any string is empty.
     */
    public boolean commitRangeUploaded(long fid, String range_md5, String bid, String upload_id) {
        String url_base = "http://api.cloudplay.pptv.com";
        String path = "/fsvc/2/file/{fid}/action/uploaded?";

        boolean isRealUploaded = false;

        if (fid > 0 && !TextUtils.isEmpty(range_md5) && !TextUtils.isEmpty(bid) && !TextUtils.isEmpty(upload_id)) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("range_md5", URLEncoder.encode(range_md5)));// 必选参数
            nvps.add(new BasicNameValuePair("bid", URLEncoder.encode(bid)));
            nvps.add(new BasicNameValuePair("uploadid", URLEncoder.encode(upload_id)));

            StringBuffer sBuf = new StringBuffer(url_base);
            sBuf.append(path);
            sBuf.append(URLEncodedUtils.format(nvps, "UTF-8"));
            String url = sBuf.toString().replace("{fid}", String.valueOf(fid));

            String[] httpResult = NetworkHelper.getInstance().post(url); // POST
            String resp = httpResult[0];
            LogBabyShow.d(TAG + "resp = " + resp);
            isRealUploaded = checkErrIsZero(resp);
        }

        return isRealUploaded;
    }

    /**
     * Runs one whole upload as a blocking sequence of requests and returns how it ended. It
     * returns UPLOAD_CANCEL as soon as isCanceled is seen after a checkStatus call. It returns
     * UPLOAD_REQUEST_FAIL when no fid is available, a hash commit fails or the service returns an
     * err/status pair it does not recognise. UPLOAD_NO_NEED means err 0 with status 200, and
     * UPLOAD_SUC means a status of 100 or more, or a third pass with no valid ranges. Except for
     * UPLOAD_REQUEST_FAIL, each of these results is followed by the success broadcast.
     */
    public UploadResult executeUploadTask(long inputFid, String filePath, IProgressListener listener, UploadBean data, GetFileUrlResp.Data respdata, Handler handler, int type) {
        // 老版动态列表talktype:0，新版动态列表talktype：1
        talktype = type;
        UploadResult returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
        setDefaultCanceled(); //设置为默认“上传不取消”的状态
        long fid = 0;

        // data must be non-null. Its date and duration reach the client only through createFid.
        Long dateTakenTime = data.getDateTaken();
        int duration = data.getDuration();

        File mSelectFile = new File(filePath);

        ChannelBean channelBean = null;

        // The feature is computed once and reused for every request in this upload. It is null
        // when computing it failed.
        String feature_pplive = getPpFeature(filePath);
        long fileSize = mSelectFile.length();
        int reTryTime = 0;

        // A positive inputFid resumes an existing file. createFid is skipped, channelBean stays
        // null and addFileForClientJson keeps whatever an earlier createFid stored.
        if (inputFid > 0) {
            fid = inputFid;
        } else {

            channelBean = createFid(FileUtil.getFileNameNoEx(mSelectFile.getName()), "upload_test", fileSize, feature_pplive, respdata, dateTakenTime, duration);
            if (channelBean != null && channelBean.getfId() > 0) {
                fid = channelBean.getfId();
            }
        }

        // The listener gets a null bean when resuming or when channel creation failed.
        if (listener != null) {
            listener.setChannelBean(channelBean);
        }

        // Only the isCanceled flag is checked here. The Boolean result of checkStatus matters only
        // in the loop condition.
        checkStatus(handler);

        if (isCanceled) {
            return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
        }

        LogBabyShow.d(TAG + "3   fid:" + fid);
        if (fid > 0) {

            LogBabyShow.d(TAG + "4");
            boolean isRetryRequest = false;
            // Each pass asks for fresh ranges. isRetryRequest is cleared first, so any branch that
            // does not set it again ends the loop.
            do {
                LogBabyShow.d(TAG + "5");
                isRetryRequest = false;
                // computeBestSegs sets the requested segment count, for example 5 segments for a
                // 10 MB file.
                UploadRangeBean rangeBean = getUploadRanges(fid, feature_pplive, computeBestSegs(fileSize), fileSize);

                int errInt = getErr(rangeBean.getData());
                int statusInt = rangeBean.getStatus();
                checkStatus(handler);
                if (isCanceled) {
                    return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                }
                LogBabyShow.d(TAG + "5" + "getUploadRanges  errInt:" + errInt + "  statusInt:" + statusInt);

                // Branch order matters. err 0 with status 0, 50 or 100 uploads or retries, and err
                // 0 with status 200 needs no upload. Any other status of 100 or more counts as
                // success whatever err is. err 1 commits the hashes and retries. Anything else,
                // such as err -1 with status 0, ends the loop with the default
                // UPLOAD_REQUEST_FAIL.
                if (errInt == 0 && (statusInt == 0 || statusInt == 50 || statusInt == 100)) {
                    LogBabyShow.d(TAG + "6");
                    boolean resultMd5 = true;
                    // Here the MD5 always comes from getLargeFileMD5, unlike the err == 1 branch,
                    // which chooses by size.
                    if (rangeBean.isNeedMD5()) {// 没有md5
                        LogBabyShow.d(TAG + "7");
                        resultMd5 = commitMD5(fid, feature_pplive, MD5Util.getLargeFileMD5(mSelectFile));
                    }
                    if (!resultMd5) {
                        LogBabyShow.e(TAG + "resultMd5 is false");
                        returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
                        break;
                    }

                    LogBabyShow.d(TAG + "8");
                    checkStatus(handler);
                    if (isCanceled) {
                        return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                    }
                    boolean resultXunLei = true;
                    if (rangeBean.isNeedCID() || rangeBean.isNeedGCID()) {// 判断cid/gcid
                        // 的缺失
                        resultXunLei = commitXunleiFeature(fid, feature_pplive, mSelectFile.getAbsolutePath());
                    }
                    if (!resultXunLei) {
                        LogBabyShow.e(TAG + "resultXunLei is false");
                        returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
                        break;
                    }

                    LogBabyShow.d(TAG + "9");
                    checkStatus(handler);
                    if (isCanceled) {
                        return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                    }
                    if (rangeBean.containValidRanges()) {
                        LogBabyShow.d(TAG + "10");
                        List<PPYunRange> ranges = rangeBean.getRanges();

                        // Sorting by start uploads the ranges in file order.
                        Collections.sort(ranges, new Comparator<PPYunRange>() {
                            public int compare(PPYunRange lhs, PPYunRange rhs) {
                                return lhs.getStart() - rhs.getStart();
                            }
                        });

                        List<String> uploadIds = new ArrayList<String>();
                        // This takes the finished size from the first range's status query. It is
                        // then passed as the second progress argument for every later range.
                        long lastUploadFinishedSize = 0;

                        for (int i = 0; i < ranges.size(); i++) {
                            checkStatus(handler);
                            if (isCanceled) {
                                return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                            }
                            LogBabyShow.d(TAG + "11");
                            PPYunRange r = ranges.get(i);

                            // One status request is made per range before that range is sent, so
                            // the progress shown lags one range behind. A {-1, -1} result skips
                            // the progress call because uploadPercent[0] is not positive.
                            long[] uploadPercent = getFinishedFileSize(fid);
                            if (i == 0) {
                                lastUploadFinishedSize = uploadPercent[0];
                            }
                            if (i > 0 && uploadPercent[0] > 0) {
                                if (listener != null) {
                                    listener.progress(uploadPercent[0], lastUploadFinishedSize);
                                }
                            }

                            // When the upload id is null, the range is neither committed nor
                            // recorded. After this branch the loop always asks the service for
                            // ranges again.
                            String upload_id = HttpClientVideo.uploadRangeToAzureOnHttp(fid, r, mSelectFile.getAbsolutePath(), r.getUpload_url());
                            LogBabyShow.e(TAG + "uploadId is " + upload_id);
                            if (upload_id != null) {
                                // The commit result is only logged; whether the range counted
                                // shows up in the next getUploadRanges reply.
                                boolean isRealUploaded = commitRangeUploaded(fid, MD5Util.getFileMD5(mSelectFile, r.getStart(), r.getEnd()), r.getBid(), upload_id);
                                LogBabyShow.d(TAG + "range {start:" + r.getStart() + ", end:" + r.getEnd() + "} uploaded? " + isRealUploaded);
                                uploadIds.add(upload_id);
                            }
                        }
                        // 将上传过程中剩余的部分进行上传
                        isRetryRequest = true;
                    } else {
                        // With no valid ranges, full progress is reported first. A status of 100
                        // or more ends with success. Otherwise reTryTime counts such passes for
                        // the whole call, and the third one is also reported as UPLOAD_SUC. For
                        // example, status 50 with no ranges three times in a row ends with success
                        // on the third pass.
                        LogBabyShow.d(TAG + "12");
                        checkStatus(handler);
                        if (listener != null) {
                            listener.progress(mSelectFile.length(), mSelectFile.length());
                        }
                        if (statusInt >= 100) {
                            returnRlt = UploadResult.UPLOAD_SUC;
                            sendUploadSucBroadcast();
                            break;
                        } else {

                            reTryTime++;
                            if (reTryTime >= 3) {
                                returnRlt = UploadResult.UPLOAD_SUC;
                                sendUploadSucBroadcast();
                                break;
                            } else {
                                isRetryRequest = true;
                            }
                        }
                    }
                } else if (errInt == 0 && statusInt == 200) {
                    // 秒传，不需要上传
                    checkStatus(handler);
                    // Full progress is reported even though no bytes were sent in this call.
                    if (listener != null) {
                        listener.progress(mSelectFile.length(), mSelectFile.length());
                    }
                    LogBabyShow.d(TAG + "13");
                    returnRlt = UploadResult.UPLOAD_NO_NEED;
                    sendUploadSucBroadcast();
                    break;

                } else if (statusInt >= 100) {
                    // This covers a status of 100 or more that the earlier branches did not take,
                    // such as err -1 with status 100, or err 0 with status 300.
                    returnRlt = UploadResult.UPLOAD_SUC;
                    sendUploadSucBroadcast();
                    break;

                } else if (errInt == 1) {
                    // err 1 triggers a commit of the MD5 and the Xunlei features regardless of
                    // what the range bean asks for, and then a new pass. The hash method is chosen
                    // by a 104857600-byte (100 MiB) limit, so a 50 MB file uses getSmallFileMD5.
                    LogBabyShow.d(TAG + "19err");
                    checkStatus(handler);
                    LogBabyShow.d(TAG + "14");
                    String md5 = "";
                    if (fileSize > 104857600L) { // 100MB
                        md5 = MD5Util.getLargeFileMD5(mSelectFile);
                    } else {
                        md5 = MD5Util.getSmallFileMD5(mSelectFile);
                    }

                    boolean resultMd5 = commitMD5(fid, feature_pplive, md5);
                    if (!resultMd5) {
                        LogBabyShow.e(TAG + "resultMd5 is false");
                        returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
                        break;
                    }
                    // Tested before the feature commit so that a cancel raised during the MD5 work
                    // skips the feature hashing.
                    if (isCanceled) {
                        return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                    }
                    LogBabyShow.d(TAG + "15");
                    LogBabyShow.d(TAG + "16");
                    // 迅雷验证
                    boolean resultXunLei = commitXunleiFeature(fid, feature_pplive, mSelectFile.getAbsolutePath());
                    if (!resultXunLei) {
                        LogBabyShow.e(TAG + "resultXunLei is false");
                        returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
                        break;
                    }

                    checkStatus(handler);
                    if (isCanceled) {
                        return UploadResult.UPLOAD_CANCEL;// 返回取消的结果
                    }

                    LogBabyShow.d(TAG + "17");
                    if (!resultMd5 || !resultXunLei) {
                        returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
                        break;
                    }
                    // 提交md5之后重新进行请求
                    isRetryRequest = true;
                    LogBabyShow.d(TAG + "18");
                }
            } while (isRetryRequest && checkStatus(handler));
        } else {
            // fid stays 0 when channel creation failed or returned an id of 0 or less.
            returnRlt = UploadResult.UPLOAD_REQUEST_FAIL;
        }

        return returnRlt;
    }

    /**
     * 检查是否需要暂停 或者 取消
     */
    private Boolean checkStatus(Handler handler) {
        // 检查是否删除单个照片
        if (TalkTaskList.getSingleCancel()) {
            // The single-cancel flag is cleared first so that one request removes exactly one
            // queued task. The removed task's size and count are subtracted before the update
            // broadcast. If a global cancel is also set, the list is cleared and saved, message 5
            // is sent and false is returned without setting isCanceled. Otherwise message 12 is
            // sent. handler must be non-null in every branch that sends a message.
            TalkTaskList.setSingleCancel(false);
            UploadBean removeBean = TalkTaskList.removeFirstTask();
            if (removeBean != null) {
                TalkTaskList.totalSize -= removeBean.getOrgSize();
                TalkTaskList.photoTotal--;
                sendUploadBroadcast("update", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
            }
            if (TalkTaskList.getCancel()) {
                sendUploadBroadcast("cancel", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                TalkTaskList.clear();
                TalkTaskList.save();
                handler.sendEmptyMessage(5);
                return false;
            } else {
                handler.sendEmptyMessage(12);
            }
        } else if (TalkTaskList.getPause()) {
            // Pause sets isCanceled, so executeUploadTask reports it as UPLOAD_CANCEL. The handler
            // tells pause and cancel apart only by message 2 versus 5.
            isCanceled = true;
            handler.sendEmptyMessage(2);
            return false;
        } else if (TalkTaskList.getCancel()) {
            // In this global cancel path the list is cleared and message 5 is sent, but save is
            // not called here.
            isCanceled = true;
            sendUploadBroadcast("cancel", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
            TalkTaskList.clear();
            handler.sendEmptyMessage(5);
            return false;
        }
        return true;
    }

    /**
     * talktype chooses the action, and the extra keys must match what the receivers read.
     * setPackage limits delivery to this app's own package.
     */
    private void sendUploadBroadcast(String type, long total, long current, int totalPics, int uploadPics) {
        final String STATUS = "uploadTalkstatus";
        Intent broadcastIntent = new Intent();
        Context context = MainApplication.getInstance().getApplicationContext();
        if (talktype == 0) {
            //老版动态列表talktype:0
            broadcastIntent.setAction("talk_broadcast_upload");
        } else {
            //新版动态列表talktype：1
            broadcastIntent.setAction("talkdetail_broadcast_upload");
        }
        broadcastIntent.putExtra(STATUS, type);
        broadcastIntent.putExtra("totalsize", total);
        broadcastIntent.putExtra("crrentsize", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        broadcastIntent.setPackage(context.getPackageName());

        context.sendBroadcast(broadcastIntent);
    }

    /**
     * 上传成功 发送广播
     */
    private void sendUploadSucBroadcast() {
        // addFileForClientJson must be non-null here; it stays null until a createFid call in this
        // process gets as far as building it.
        Intent i = new Intent();
        i.putExtra("JSON", addFileForClientJson.toString());
        i.setAction("Talk.PPYun.Upload.Succuss.Broadcast");
        Context context = MainApplication.getInstance().getApplicationContext(); // 应用上下文
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public enum UploadResult {
        UPLOAD_SUC, // 上传成功
        UPLOAD_FAIL, // 上传失败
        UPLOAD_CANCEL, // 上传被用户取消
        UPLOAD_NO_NEED, // 秒传，不需要上传
        /**
         * executeUploadTask also returns this for a missing fid, a failed MD5 or feature commit,
         * and an unrecognised err/status pair, not only for connection problems.
         */
        UPLOAD_REQUEST_FAIL
        // 由于连接问题
    }

    /**
     * During range uploads progress gets (finished bytes now, finished bytes at the first range).
     * Once the upload is complete it gets (file length, file length). setChannelBean is called
     * once per executeUploadTask, before any range is sent, and may receive null.
     */
    public interface IProgressListener {
        void progress(long total, long uploaded);

        void setChannelBean(ChannelBean channelBean);
    }

    // 根据文件大小计算需要分割的分片
    private int computeBestSegs(long fileSize) {
        // The limits use strict less-than. 3 MB gives 1 segment, 10 MB gives 5, and exactly 20 MB
        // (20971520 bytes) gives 10.
        int segInt = 1;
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
     * Returns null for a null path or when computing the feature throws. createFid then sees an
     * empty ppfeature and returns null, so a new upload ends with UPLOAD_REQUEST_FAIL.
     */
    public static String getPpFeature(String filePath) {
        String feature_pplive = null;
        if (filePath == null) {
            return feature_pplive;
        }
        try {
            feature_pplive = FeathureUtil.getPPFeature(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return feature_pplive;
    }

}
