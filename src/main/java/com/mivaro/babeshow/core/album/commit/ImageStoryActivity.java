/*
 * Screen that edits one text field, either a diary entry or a picture's story, and submits it.
 * onCreate binds the views, then initData reads the intent extras and gets the matching ICommit
 * from CommitFactory. That commit supplies the title, the starting text and later the validation
 * and the request. On submit, the trimmed text is checked against the starting text and the
 * commit's rules. It is then either stored locally (local diaries) or sent to the server; on
 * success both paths broadcast the new content with index and fromAlbumItem and close the screen.
 */
package com.mivaro.babeshow.core.album.commit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import org.apache.http.Header;

public class ImageStoryActivity extends BaseActivity {
    /**
     * Kept as the Context used inside the anonymous listeners and the response handler.
     */
    private ImageStoryActivity mContext = this;
    public enum Type{
        DIARY,
        PICTURE
    }

    private View backBtn;
    private TextView titleText;
    private View submitBtn;
    private EditTextNoEntry contentEdit;
    private TextView contentSizeTV;
    private Type mType;
    private Diary diary;
    /**
     * Raw type because it holds either a diary or a picture commit, chosen by mType in initData.
     */
    private ICommit commitData;

    private boolean isFromAlbumItem;
    /**
     * 图片编辑的位置
     */
    private int index = 0;

    /**
     * Character limit for the edit box: 40 for pictures, 140 for diaries. It feeds both the length
     * filter and the count label.
     */
    private int MAX_COMMENT_SIZE;

    /**
     * The text the screen was opened with; submitting text that trims to this same string is
     * refused as unchanged.
     */
    private String proEditContent = "";

    /**
     * Only set for diaries; when true, submitting stores the text through
     * MainApplication.putString instead of calling the server.
     */
    private boolean isLocal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_story);
        // initView must run before initData, which writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back discards the typed text, turns off input and hides the keyboard if the
                // input manager is active, then closes the screen.
                contentEdit.setText("");
                contentEdit.setInputType(InputType.TYPE_NULL);
                InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                //得到InputMethodManager的实例
                boolean isOpen=imgr.isActive();
                if(isOpen){
                    imgr.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                }
                ImageStoryActivity.this.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);

        submitBtn = findViewById(R.id.submit);

        // The layout must declare the content view as EditTextNoEntry or this cast fails; below,
        // the box is focused and the keyboard forced open as soon as the screen is built.
        contentEdit = (EditTextNoEntry) findViewById(R.id.content);
        contentSizeTV = (TextView) findViewById(R.id.contentSize);
        // 获取焦点并弹出键盘
        contentEdit.requestFocus();
        //得到InputMethodManager的实例
        InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示输入框
        imgr.showSoftInput(contentEdit, 0);
        //InputMethodManager.SHOW_FORCED表示强制显示
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Reads the extras "type" (a Type) and "data" (a Diary or Picture to match), plus optional
        // "editcontent", "fromAlbumItem" and "index". A DIARY screen without a Diary fails on
        // isLocalData.
        mType = (Type) getIntent().getSerializableExtra("type");
        commitData = CommitFactory.genCommit(mType);
        if (mType == Type.DIARY) {
            diary = (Diary) getIntent().getSerializableExtra("data");
            commitData.setData(diary);
            isLocal = diary.isLocalData;
        }else if (mType == Type.PICTURE){
            commitData.setData(getIntent().getSerializableExtra("data"));
        }

        // A missing editcontent becomes the empty string, so the length and equality checks below
        // never see null.
        proEditContent = getIntent().getStringExtra("editcontent");
        isFromAlbumItem = getIntent().getBooleanExtra("fromAlbumItem", false);

        if (proEditContent == null) {
            proEditContent = "";
        }
        contentEdit.setText(proEditContent);

        titleText.setText(commitData.getTitle());
        submitBtn.setOnClickListener(new SubmitClick());
        // Runs after setText, so non-empty stored diary or picture text replaces editcontent in
        // the box; the count label below still uses editcontent's length.
        commitData.updateEditText(contentEdit);

        index = getIntent().getIntExtra("index", 0);

        // Mirrors the limits each commit checks: 40 for pictures, 140 for diaries.
        switch (mType){
            case PICTURE:
                MAX_COMMENT_SIZE = 40;
                break;
            case DIARY:
                MAX_COMMENT_SIZE = 140;
                break;
            default:
                MAX_COMMENT_SIZE = 140;
        }

        // The label shows used/limit; for example, a 12-character starting text on a diary reads
        // 12/140.
        if (proEditContent.length() > 0) {
            contentSizeTV.setText(proEditContent.length() + "/" + MAX_COMMENT_SIZE);
        } else {
            contentSizeTV.setText("0" + "/" + MAX_COMMENT_SIZE);
        }

        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Swallows editor actions that come from a hardware Enter key; other actions, or
                // ones with no key event, go through normally.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // Set after the starting text is already in place, so the limit governs edits from here
        // on.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COMMENT_SIZE)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // 去掉所有换行符
                for (int i = s.length(); i > 0; i--) {
                    // Scans from the end so each removal leaves the positions still to be checked
                    // unchanged. Enter keys are already blocked, so this catches line breaks
                    // arriving by other paths.
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }

                // Counts after the removal, so the label reflects the cleaned text.
                contentSizeTV.setText(s.length() + "/" + MAX_COMMENT_SIZE);
            }
        });
    }

    private final class SubmitClick implements View.OnClickListener {
        public void onClick(View v) {
            // Trimmed so surrounding spaces alone don't count as a change: opening with "hi" and
            // submitting "hi " is refused.
            String content = contentEdit.getText().toString().trim();
            if (content.equals(proEditContent)) {
                Toast.makeText(mContext, "您未做任何修改哦，请重试~", Toast.LENGTH_SHORT).show();
            } else if (commitData.commitDataCheck(content,proEditContent)) {

                // Local diaries skip the server. The text is stored under a key built from the
                // first list entry's family id and the diary date, so the diary must have at least
                // one list entry.
                if (isLocal && mType == Type.DIARY) {
                    String localDiary = "localDiary?familyId=" + diary.getList().get(0).getFamilyId() + "?diaryDate=" + diary.getDiaryDateString();
                    LogBabyShow.d(localDiary);
                    MainApplication.getInstance().putString(localDiary, content);
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm.isActive();
                    if (isOpen) {
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    }
                    // Same broadcast as a server success, always typed diary_update, so listeners
                    // can update the entry at index.
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("broadcast_update_image");
                    updateIntent.putExtra("type", "diary_update");
                    updateIntent.putExtra("index", index);
                    updateIntent.putExtra("content", content);
                    updateIntent.putExtra("updateName", MainApplication.getInstance().getUser_2().getName());
                    updateIntent.putExtra("fromAlbumItem", isFromAlbumItem);
                    mContext.sendBroadcast(updateIntent);
                    mContext.finish();
                } else {
                    sendSubmitContent(content);
                }
            } else {
                // Shows the reason commitDataCheck just stored in tips.
                Toast.makeText(mContext, commitData.getTips(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendSubmitContent(final String content) {
        // Builds the request from the commit, then sends a GET to the configured host plus the
        // commit's action path.
        RequestParams params = commitData.getParams(content);

        LogBabyShow.d(""+params);
        LogBabyShow.d(params+"7777"+commitData.getAction());
        NetClient.get(MainApplication.getInstance().getConfig().host + commitData.getAction(), params
                , new CustomHttpResponseHandler<SimpleWrapper>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
                        // Only an HTTP 200 whose parsed body has ret "0" counts as saved. A
                        // different ret shows the server's msg, and an unparseable body (null
                        // response) shows nothing.
                        if (statusCode == 200) {
                            if(null != response) {
                                if("0".equals(response.getRet())) {
                                    InputMethodManager imm = (InputMethodManager)getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    boolean isOpen = imm.isActive();
                                    if (isOpen) {
                                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                                    }
                                    
                                    Intent updateIntent = new Intent();
                                    updateIntent.setAction("broadcast_update_image");

                                    // Listeners tell picture stories from diaries by this type
                                    // extra.
                                    if (mType == Type.PICTURE) {
                                        updateIntent.putExtra("type","story_update");
                                    } else {
                                        updateIntent.putExtra("type","diary_update");
                                    }
                                    updateIntent.putExtra("index", index);
                                    updateIntent.putExtra("content", content);
                                    updateIntent.putExtra("updateName",MainApplication.getInstance().getUser_2().getName());
                                    updateIntent.putExtra("fromAlbumItem",isFromAlbumItem);
                                    mContext.sendBroadcast(updateIntent);
                                    contentEdit.setText("");
                                    Toast.makeText(mContext, R.string.diary_update_success, Toast.LENGTH_SHORT).show();

                                    mContext.finish();
                                }else {
                                    displayToast(response.getMsg());
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s) {
                        // Any transport or HTTP failure gets the same network-error toast and
                        // leaves the screen open.
                        Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public SimpleWrapper parseJson(String jsonData) {
                        // Returns null when the JSON cannot be parsed, which onSuccess treats as
                        // no response.
                        SimpleWrapper wrapper = null;
                        try {
                            Gson gson = new Gson();
                            wrapper = gson.fromJson(jsonData, SimpleWrapper.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return wrapper;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page label as onPause so the start and end events pair up.
        StatService.onPageStart(this, "编辑照片故事");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "编辑照片故事");
    }
}
