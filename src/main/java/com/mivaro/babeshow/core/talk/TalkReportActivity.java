/*
 * Lets the user report a topic. onCreate reads the topicId and picType extras and wires the report
 * and back views. A click on the report view sends both values, with the typed text, to the report
 * endpoint. ReportHandler turns the JSON reply into a ReportBean and shows a toast: a ret of "0"
 * closes the screen, and any other ret shows the server's message.
 */
package com.mivaro.babeshow.core.talk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import org.apache.http.Header;

public class TalkReportActivity extends BaseActivity implements View.OnClickListener{
    private TextView mtalkreport;
    private ImageView mtalkBack;
    private EditText mtalkcontent;
    private String topicId;
    private String picType;

    /**
     * Ends page tracking under the same page name that onResume starts, so the two statistics
     * events pair up for this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "话题举报页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "话题举报页面");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_report);
        mtalkreport= (TextView) findViewById(R.id.talk_report);
        mtalkBack= (ImageView) findViewById(R.id.talk_back);
        mtalkcontent= (EditText) findViewById(R.id.talk_report_content);
        // Either extra is null when the caller did not set it; the value is passed into the
        // request unchanged.
        topicId=getIntent().getStringExtra("topicId");
        picType=getIntent().getStringExtra("picType");
        mtalkreport.setOnClickListener(this);
        mtalkBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * One listener serves both views, so each id this screen should react to needs its own case;
     * clicks from other views fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.talk_report:
                sendReportRequest();
                break;
            case R.id.talk_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The URL is the configured host string with "report/addReport.do" appended directly, so the
     * host value must supply any separator. The text is read at click time, so a repeated click
     * sends whatever the field holds then.
     */
    private void sendReportRequest() {
        RequestParams params = new RequestParams();
        params.put("picId", topicId);
        params.put("picType", picType);
        params.put("picCont", mtalkcontent.getText());
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "report/addReport.do", params,
                new ReportHandler());

    }

    private final class ReportHandler extends
            CustomHttpResponseHandler<ReportBean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              ReportBean bean) {
            LogBabyShow.d("get onSuccess sendCheckRegiste= ");
            // Only status 200 with a non-null bean gives feedback; any other status, or a null
            // bean, leaves the screen open with no toast.
            if (statusCode == 200) {
                if (bean != null) {
                    String ret = bean.getRet();
                    String msg = bean.getMsg();
                    if ("0".equals(ret)) {
                        displayToast("举报成功");
                        finish();
                    }
                    else{
                        // One specific server message is replaced with a different wording; every
                        // other message is shown exactly as received.
                        if("该图片已经被举报".equals(msg)){
                            msg="您已举报过该资源";
                        }
                        displayToast(msg);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String errorResponse) {
            LogBabyShow.d("get onFailure Report= ");
            displayToast("请求失败");
        }

        /**
         * Any Gson exception is printed and swallowed, so malformed content yields null instead of
         * an exception.
         */
        @Override
        public ReportBean parseJson(String content) {
            LogBabyShow.d("get parseJson Report= " + content);
            ReportBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(content, ReportBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

    }
}
