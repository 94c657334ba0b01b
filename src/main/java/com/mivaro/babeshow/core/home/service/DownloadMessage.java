/*
 * Fetches push messages from the server on a background thread and turns them into status-bar
 * notifications that open WelcomeActivity. On execute, doInBackground POSTs an empty request to
 * the configured host's msg/getMsgList.do. It hands the body, or an empty string on any failure,
 * to onPostExecute on the UI thread, which parses it and posts a fixed-text notification. A second
 * path takes message maps, checks the target client version, drops ids stored in shared
 * preferences by the previous batch, stores the new batch's ids and posts one notification per
 * remaining message. Every post reuses the Notification built in the constructor under one id, so
 * each new post replaces the last.
 */
package com.mivaro.babeshow.core.home.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.model.MessageList;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;
import com.mivaro.babeshow.loginnetwork.NetUtils;
import com.mivaro.babeshow.loginnetwork.ZLNetworkUtil;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings({ "deprecation", "deprecation", "deprecation" })
public class DownloadMessage extends AsyncTask<String, String, String>
{
    // Context used for system services, resources and the notification Intents; it is held for the
    // task's whole life.
    private Context mContext;
    private MessageList messagebean;
    // Created once in initMessage and changed before each post: its content view and tap intent
    // are overwritten, while icon, ticker, sound and timestamp stay as set at construction.
    private Notification mMessageNotification = null;
    private NotificationManager mMessagerNotificationManager = null;
    // Fixed id for every post from this task, so a new notification replaces the one already shown
    // rather than stacking.
    private int mMessageNotificationID = 1000;
    // Cleared by showNotification when a message with content is posted. This class never sets it
    // back to true, and being static it is shared by every instance.
    public static boolean showUpdateVerion = true;

    // initMessage runs here so the notification and its manager exist before execute() can reach
    // serviceRespon or showNotification.
    public DownloadMessage(Context context)
    {
        mContext = context;
        initMessage();
    }

    private void initMessage()
    {
        mMessageNotification = new Notification(R.drawable.icon, "红孩子相册新消息", System.currentTimeMillis());
        mMessageNotification.defaults = Notification.DEFAULT_SOUND;
        mMessageNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mMessagerNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Runs off the UI thread. The arguments are ignored, and the request takes no parameters.
    protected String doInBackground(String... agrs)
    {
        return serviceRequest();
    }

    // Runs on the UI thread after doInBackground, so building and posting the notification happens
    // there.
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        serviceRespon(result);
    }

    @SuppressWarnings("unchecked")
    private void dealNotificationData(List<Map<String, String>> list)
    {
        List<String> tempList = new ArrayList<String>();
        Map<String, HashMap<String, String>> msgIdMap = new HashMap<String, HashMap<String, String>>();
        StringBuffer sb = new StringBuffer();

        // When the version check fails, nothing is filtered, stored or posted, and the ids stored
        // by the previous batch remain.
        if (checkSysVersion(list))
        {
            for (int i = 0, j = list.size(); i < j; i++)
            {
                String msgId = list.get(i).get("messageId");
                tempList.add(msgId);
                msgIdMap.put(msgId, (HashMap<String, String>) list.get(i));
                // Builds the batch's ids as a comma list with a trailing comma, e.g. ids 7 and 9
                // give "7,9,". A later split(",") drops the trailing empty piece, giving [7, 9].
                sb.append(msgId).append(",");
            }

            // Removes already-seen ids from tempList in place and replaces the stored ids with
            // this whole batch, so the next call compares only against this batch.
            filterOldIds(tempList, sb);

            // show notification
            for (int m = 0, n = tempList.size(); m < n; m++)
            {
                String idStr = tempList.get(m);
                HashMap<String, String> tempMap = msgIdMap.get(idStr);

                // Each call posts under the same notification id, so with several new messages
                // only the last one stays visible.
                showNotification(tempMap);
            }
            tempList.clear();
        }

    }

    // Returns true when the first message's clientVersion is "all", matches the running app's
    // version name, is empty or null, or is the text "null"; any other value returns false.
    // Example: with app version "2.1", clientVersion "2.0" gives false and "2.1" gives true. Only
    // the first element is checked, and an empty list throws IndexOutOfBoundsException.
    private boolean checkSysVersion(List<Map<String, String>> list)
    {
        boolean flag;
        String verName = list.get(0).get("clientVersion");
        String tempVerName = FunctionUtil.getCurrentAppVersionName(mContext);
        if (!"all".equals(verName) && (!tempVerName.equals(verName)) && !TextUtils.isEmpty(verName)
                && !"null".equals(verName))
        {
            flag = false;
        }
        else
        {
            flag = true;
        }
        return flag;
    }

    private void showNotification(HashMap<String, String> map)
    {
        // Null or empty maps are skipped without posting or touching showUpdateVerion.
        if (null != map && map.size() > 0)
        {
            String messageId = map.get("messageId");
            String messageContent = map.get("messageContent");
            String adId = map.get("adId");
            String adTypeCode = map.get("adTypeCode");
            String activityTitle = map.get("activityTitle");
            String activityPictureUrl = map.get("activityPictureUrl");
            String activityRule = map.get("activityRule");
            LogBabyShow.e(DownloadMessage.this, "messageId: " + messageId + " messageContent: " + messageContent
                    + " adId: " + adId + " adTypeCode: " + adTypeCode + " activityTitle: " + activityTitle
                    + " activityPictureUrl: " + activityPictureUrl + " activityRule: " + activityRule);

            // Messages with empty content are logged but not posted.
            if (!TextUtils.isEmpty(messageContent))
            {
                showUpdateVerion = false;
                Intent messageIntent = new Intent(mContext, WelcomeActivity.class);
                // The whole HashMap travels as a Serializable extra under "pushmsg" for
                // WelcomeActivity to read.
                messageIntent.putExtra("pushmsg", map);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so a tap carries the map of the most recently posted message.
                PendingIntent messagePendingIntent = PendingIntent.getActivity(mContext, 0, messageIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification_view_layout);
                try
                {
                    // Encodes to GBK and decodes back, so characters GBK cannot represent come
                    // back as replacement characters, then widens half-width characters. If the
                    // charset is unsupported, the content is shown unchanged.
                    messageContent = half2Fullchange(new String(messageContent.getBytes("GBK"), "GBK"));
                }
                catch (UnsupportedEncodingException e)
                {
                    LogBabyShow.e(DownloadMessage.this, e.toString());
                }
                rv.setTextViewText(R.id.textView2, messageContent);
                mMessageNotification.contentView = rv;
                mMessageNotification.contentIntent = messagePendingIntent;
                // Cancelling first removes any notification already under this id before the new
                // one is posted.
                mMessagerNotificationManager.cancel(mMessageNotificationID);
                mMessagerNotificationManager.notify(mMessageNotificationID, mMessageNotification);
            }
        }
    }

    // Example: stored "3,5," with tempList [3, 4, 5] leaves tempList [4] and stores the incoming
    // batch text, e.g. "3,4,5,". When nothing is stored, no id is removed.
    private void filterOldIds(List<String> tempList, StringBuffer sb)
    {
        LogBabyShow.e(DownloadMessage.this, "tempList: " + tempList + " \r\n StringBuffer: " + sb.toString());
        String idmsg = MainApplication.getInstance().getPrefs().getString("push_message_nitificationid", "");

        if (!TextUtils.isEmpty(idmsg))
        {
            String[] idArr = idmsg.split(",");
            // walk backwards so removing an entry does not shift the ones still to check
            for (int i = tempList.size() - 1; i >= 0; i--)
            {
                for (int j = 0, arrLen = idArr.length; j < arrLen; j++)
                {
                    if (idArr[j].equals(tempList.get(i)))
                    {
                        tempList.remove(i);
                        break;
                    }
                }
            }
        }

        // commit() writes synchronously, so the new batch is saved before any of its notifications
        // are posted.
        MainApplication.getInstance().getPrefs().edit().putString("push_message_nitificationid", sb.toString())
                .commit();
    }

    // Returns the response body as a string. A null response, a status other than 200 or any
    // exception yields the empty string, which serviceRespon treats as nothing to show.
    private String serviceRequest()
    {
        String strResult = "";
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 200000;
        // Both timeouts are 200000 ms, i.e. 200 seconds, so a stalled connection can hold the
        // background thread that long.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 200000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        // 如果从目录转移 是否执行自动转换
        HttpClientParams.setRedirecting(httpParameters, true);
        // 设置 UA
        HttpProtocolParams.setUserAgent(httpParameters, ZLNetworkUtil.getUserAgent());
        String netType = NetUtils.getNetType(mContext);
        String proxyStr = NetUtils.getProxyStr(netType);
        HttpHost proxy = null;
        // A proxy host from NetUtils is used on port 80. When it returns null, DEFAULT_PROXY is
        // set to null and the request goes direct.
        if (proxyStr != null)
        {
            proxy = new HttpHost(proxyStr, 80);
        }
        httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        long t = 0;
        long t1 = 0;
        long t2 = 0;
        long t3 = 0;
        long t4 = 0;
        long t5 = 0;

        try
        {
            String url = new StringBuilder().toString();
            url = MainApplication.getInstance().getConfig().host + "msg/getMsgList.do";
            LogBabyShow.e(DownloadMessage.this, "pushMsgUrl: " + url);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpRequest = new HttpPost(url);
            // The t values only feed timing logs. t is taken just before execute, so it stays 0 if
            // creating the client or request throws.
            t = System.currentTimeMillis();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            t2 = System.currentTimeMillis();
            if (httpResponse != null)
            {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    t3 = System.currentTimeMillis();
                    LogBabyShow.d(DownloadMessage.this, "e-c" + (t3 - t2));
                    HttpEntity httpEntity = httpResponse.getEntity();
                    t4 = System.currentTimeMillis();
                    LogBabyShow.d(DownloadMessage.this, "f-e" + (t4 - t3));
                    // Decodes with the charset the entity declares, falling back to HttpClient's
                    // default ISO-8859-1 when none is given.
                    strResult = EntityUtils.toString(httpEntity);
                    t5 = System.currentTimeMillis();
                    LogBabyShow.d(DownloadMessage.this, "g-f" + (t5 - t4));
                }
            }
            t1 = System.currentTimeMillis();
            LogBabyShow.e(DownloadMessage.this, "d-c: " + (t1 - t2));
        }
        catch (Exception e)
        {
            LogBabyShow.e(DownloadMessage.this, e.toString());
        }
        // Logged whether or not the request succeeded; "b-a" is the time from just before execute
        // to here.
        t3 = System.currentTimeMillis();
        LogBabyShow.e(DownloadMessage.this, "b-a: " + (t3 - t));
        LogBabyShow.e(DownloadMessage.this, "strResult: " + strResult);
        return strResult;
    }

    // Parses the result, then posts a fixed-text notification that opens WelcomeActivity without
    // extras. An empty result or an exception from parsing or posting skips it; the parsed bean is
    // not checked first.
    private void serviceRespon(String result)
    {
        // An empty string from a failed request ends here without posting.
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        try
        {
            Gson gson;
            gson = new Gson();
            messagebean = gson.fromJson(result, MessageList.class);
            Intent messageIntent = new Intent(mContext, WelcomeActivity.class);
            PendingIntent messagePendingIntent = PendingIntent.getActivity(mContext, 0, messageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification_view_layout);
            rv.setTextViewText(R.id.textView2, "红孩子相册来消息了");
            mMessageNotification.contentView = rv;
            mMessageNotification.contentIntent = messagePendingIntent;
            mMessagerNotificationManager.cancel(mMessageNotificationID);
            mMessagerNotificationManager.notify(mMessageNotificationID, mMessageNotification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Maps half-width characters to full-width one char at a time. Spaces stay unchanged rather
    // than becoming the ideographic space. Relies on the "unicode" bytes being a two-byte BOM
    // followed by the high byte, then the low byte. Example: 'A' (0x41) gives low byte 0x41 - 32 =
    // 0x21 and high byte 0xFF, i.e. U+FF21 'Ａ'. Characters whose high byte is non-zero pass
    // through.
    public static final String half2Fullchange(final String QJstr) throws UnsupportedEncodingException
    {
        final StringBuffer outStrBuf = new StringBuffer("");
        String Tstr = "";
        byte[] b = null;
        for (int i = 0; i < QJstr.length(); i++)
        {
            Tstr = QJstr.substring(i, i + 1);
            if (Tstr.equals(" "))
            {
                outStrBuf.append(Tstr);
                continue;
            }

            // Java's "unicode" charset writes a big-endian byte order mark first, so a single BMP
            // char yields four bytes and b[2] is its high byte.
            b = Tstr.getBytes("unicode");
            // Any char below U+0100 takes this path, not only printable ASCII: a tab 0x09 becomes
            // low byte 0xE9 after subtracting 32, giving U+FFE9.
            if (b[2] == 0)
            {
                b[3] -= 32;
                b[2] = (byte) 255;
                outStrBuf.append(new String(b, "unicode"));
            }
            else
            {
                outStrBuf.append(Tstr);
            }
        }
        return outStrBuf.toString();
    }
}
