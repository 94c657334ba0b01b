/*
 * Holds the string keys, URL path templates, status codes and bit flags used by the video upload
 * code. The path templates are relative, start with "/", contain a "{fid}" token and end in "?",
 * so query parameters can be appended right after them. REPLACE_FID is exactly that token, so a
 * string replace of it with a file id gives a concrete path. In the shown code, UploadRangeBean
 * reads "err", "data" and "status" as literals rather than through these constants.
 */
package com.mivaro.babeshow.core.photo.videoupload;

public class UploadConstant {
    /**
     * 一些常用的参数
     */
    public static final String PARAM_APITK = "apitk";
    public static final String PARAM_EXTENDS = "extend";

    public static final String PARAM_SEGS = "segs";
    public static final String PARAM_ASYNC_MD5 = "asyncMD5";

    public static final String PARAM_FEATURES = "features";
    public static final String PARAM_BID = "bid";
    public static final String PARAM_FEATURE_PPLIVE = "feature_pplive";
    public static final String PARAM_XUNLEI_GCID = "feature_xunlei_gcid";
    public static final String PARAM_XUNLEI_CID = "feature_xunlei_cid";
    public static final String PARAM_MD5 = "md5";

    public static final String PARAM_RANGE_MD5 = "range_md5";
    public static final String PARAM_FID = "fid";
    public static final String PARAM_PPFEATURE = "ppfeature";

    public static final String PARAM_VER = "ver";
    public static final String PARAM_FILENAME = "filename";
    public static final String PARAM_FILESIZE = "file_size";

    /**
     * Absolute base host; the "/fsvc/..." templates below carry no host and are relative to a base
     * like this one.
     */
    public static final String URL_BASE = "http://api.cloudplay.pptv.com";  //云空间-接口域名  

    /**
     * Unlike the templates, this is a complete URL on a separate host and contains no "{fid}"
     * token.
     */
    public static final String URL_CREATE_FID = "http://svc.pptvyun.com/svc/v1/api/channel/upload";

    public static final String PARAM_CATEGORYID = "categoryid";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_FILEPATH = "filepath";
    public static final String PARAM_INNER = "inner";
    public static final String PARAM_FROMCP = "fromcp";
    public static final String PARAM_UPLOADID = "uploadid";

    /**
     * Every template from here down keeps the "{fid}" token and the trailing "?", so replace the
     * token before adding parameters.
     */
    public static final String URL_GET_UPLOADING = "/fsvc/1/file/{fid}/uploading?";
    public static final String URL_GET_UPLOADED = "/fsvc/1/file/{fid}/action/uploaded?";
    public static final String URL_GET_UPLOADED_V2 = "/fsvc/2/file/{fid}/action/uploaded?";
    public static final String URL_COMMIT_MD5 = "/fsvc/1/file/{fid}/md5?";
    public static final String URL_COMMIT_FEATURE = "/fsvc/1/file/{fid}/features?";

    public static final String URL_COMMIT_EXTEND = "/fsvc/1/file/{fid}/extend?";

    public static final String URL_GETVER = "/fsvc/1/protocol/upload?";

    /**
     * The V1 and V2 variants differ only in the version segment of the path ("/1/" against "/2/").
     */
    public static final String URL_GETRANGE_V1 = "/fsvc/1/file/{fid}/action/uploadrange?";
    public static final String URL_GETRANGE_V2 = "/fsvc/2/file/{fid}/action/uploadrange?";
    public static final String URL_GETRANGE_V2_POST = "/fsvc/2/file/{fid}/action/postrange?";

    public static final String PARAM_LENGTH = "length";    //段长度
    public static final String PARAM_NAME = "name";    // 文件名
    public static final String PARAM_SUMMARY = "summary";    // 描述
    public static final String PARAM_DIRECTOR = "director";    // 导演
    public static final String PARAM_ACTOR = "actor";    // 主演
    public static final String PARAM_CONVERIMG = "converimg";    // 封面图

    public static final String JSON_DATA = "data";
    /**
     * JSON_FID is "fId" with a capital I, while PARAM_FID is "fid", so the two keys are not
     * interchangeable.
     */
    public static final String JSON_FID = "fId";
    public static final String JSON_ERR = "err";
    public static final String JSON_STATUS = "status";

    public static final String REPLACE_FID = "{fid}";

    /**
     * These error codes are separate values, not bits, even though 1 and 2 also appear among the
     * GET_UPLOAD_RANGE_NO_* flags below.
     */
    public static final int GET_UPLOAD_RANGE_ERR_CODE = 0x01;    //请求完毕有但err字样但是错误码不为0
    public static final int GET_UPLOAD_RANGE_PROTOCOL_MISMATCH_ERR_CODE = 0x02;    //协议版本不匹配

    public static final String TAG = "sxm";

    /*
     * 文件被删除的标识
     */
    public static final int DELETED = 301;
    // 刚刚添加上来的视频文件
    public static final int NEW_ADD_STATUS = 0;
    // 正在发送给OMS转码
    public static final int OMS_CODING_NOTIFIED_STATUS = 101;
    // 上传OK了，等待OMS转码结果中
    public static final int UPLOADING_STATUS = 50;
    // 云空间上传完毕
    public static final int UPLOADED_STATUS = 100;

    /**
     * The flags are distinct powers of two, so they can be OR'd into one int and tested with "&";
     * for example NO_MD5 | NO_XUNLEICID_FEATURE = 0x1 | 0x4 = 5.
     */
    public static final int GET_UPLOAD_RANGE_NO_MD5 = 0X1;
    public static final int GET_UPLOAD_RANGE_NO_BTFEATURE = 0X2;
    public static final int GET_UPLOAD_RANGE_NO_XUNLEICID_FEATURE = 0X4;
    public static final int GET_UPLOAD_RANGE_NO_XUNLEIGCID_FEATURE = 0X8;

    /**
     * 视频上传结束广播
     */
    public static final String TALK_PPYUN_UPLOAD_SUCC_BROADCAST = "Talk.PPYun.Upload.Succuss.Broadcast";

    /**
     * Receivers match these action strings exactly, so reuse the constants instead of retyping the
     * text.
     */
    public static final String PPYUN_UPLOAD_SUCC_BROADCAST = "PPYun.Upload.Succuss.Broadcast";
}
