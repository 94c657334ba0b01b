/*
 * Parses the JSON reply of an upload range query into a list of PPYunRange segments, a status and
 * three need-flags. All parsing happens in the constructor; the getters only read the fields it
 * filled. If the reply can't be parsed, or its "err" is missing or nonzero, the defaults stay: an
 * empty range list, status -1 and all flags false. The raw reply text is always kept in data. The
 * fid is carried along unchanged.
 */
package com.mivaro.babeshow.core.photo.videoupload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRangeBean implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * The list starts empty rather than null, so it can be iterated after a failed parse;
     * setRanges can still store null, which containValidRanges allows for.
     */
    private List<PPYunRange> ranges = new ArrayList<PPYunRange>();
    /**
     * -1 means no "status" was read, either because it was absent or because parsing stopped
     * early.
     */
    private int status = -1;
    private String data = "";
    private boolean needMD5 = false;
    private boolean needGCID = false;
    private boolean needCID = false;
    /**
     * Only passed through; it stays 0 when the one-argument constructor is used.
     */
    private long fid = 0;

    public UploadRangeBean(String responseStr) {
        this(responseStr, 0);
    }

    public UploadRangeBean(String responseStr, long fid) {
        // The raw text is stored before parsing, so getData returns it even when the JSON is
        // invalid.
        data = responseStr;
        this.fid = fid;
        JSONObject jsonRoot;
        try {
            jsonRoot = new JSONObject(responseStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Malformed JSON ends construction here with every field at its default.
            return;
        }
        try {
            if (jsonRoot.has("err")) {
                int errCode = jsonRoot.getInt("err");
                // Only err == 0 leads to the payload being read; a missing or nonzero err leaves
                // the same defaults as an empty payload, and only the raw text tells them apart.
                if (errCode == 0) {
                    if (jsonRoot.has("data")) {
                        JSONObject jsonData = jsonRoot.getJSONObject("data");

                        if (jsonData.has("ranges")) {
                            JSONArray list = jsonData.getJSONArray("ranges");
                            // A missing key in any item throws to the outer catch. Items already
                            // added stay, and status and the flags are left unread. For example,
                            // with three items where the second lacks "bid", ranges holds one
                            // entry and status stays -1.
                            for (int i = 0; i < list.length(); i++) {

                                JSONObject j = list.getJSONObject(i);
                                PPYunRange r = new PPYunRange(j.getInt("start"), j.getInt("end")
                                        , j.getString("bid"), j.getString("upload_url"));
                                ranges.add(r);
                            }
                        }

                        if (jsonData.has("status")) {
                            status = jsonData.getInt("status");
                        }

                        if (jsonData.has("needMD5")) {
                            needMD5 = jsonData.getBoolean("needMD5");
                        }

                        if (jsonData.has("needGCID")) {
                            needGCID = jsonData.getBoolean("needGCID");
                        }

                        if (jsonData.has("needCID")) {
                            needCID = jsonData.getBoolean("needCID");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the list is non-null and has at least one entry.
     */
    public boolean containValidRanges() {
        return (ranges != null && ranges.size() > 0);
    }

    public List<PPYunRange> getRanges() {
        return ranges;
    }

    public void setRanges(List<PPYunRange> ranges) {
        this.ranges = ranges;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isNeedMD5() {
        return needMD5;
    }

    public void setNeedMD5(boolean needMD5) {
        this.needMD5 = needMD5;
    }

    public boolean isNeedGCID() {
        return needGCID;
    }

    public void setNeedGCID(boolean needGCID) {
        this.needGCID = needGCID;
    }

    public boolean isNeedCID() {
        return needCID;
    }

    public void setNeedCID(boolean needCID) {
        this.needCID = needCID;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }
}
