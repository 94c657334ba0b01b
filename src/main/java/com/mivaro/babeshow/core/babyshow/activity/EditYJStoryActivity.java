/*
 * Lets the user edit the story text of one album entry and hands it back to the screen that opened
 * this one. initView reads the text and its position ("storyindex") from the launching intent,
 * fills the editor and wires the listeners. A text watcher keeps a counter against a 40-character
 * limit. SubmitClick accepts trimmed text of 1 to 40 characters and returns it, with the unchanged
 * index, as an activity result with code 50. Tapping the parent view hides the keyboard, and
 * onResume/onPause bracket the page statistics under one page label.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;

public class EditYJStoryActivity extends BaseActivity implements View.OnClickListener {
    private View mParentView, backBtn;
    private LayoutInflater mInflater;
    private TextView submit;
    private EditText mEdStorytxt;
    /**
     * Position taken from the "storyindex" extra, 0 when the extra is absent; it is sent back
     * unchanged so the caller knows which entry to update.
     */
    private int index = 0;
    private String storytxt;
    private Dialog dialog;
    private EditYJStoryActivity context;
    private TextView txtnumview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_yjstory);

        initService();
        initView();
    }

    private void initService() {
        mInflater = LayoutInflater.from(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The label must match the one given to onPageEnd in onPause so the statistics service can
        // pair the start and end of the page view.
        StatService.onPageStart(this, "编辑影集故事页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "编辑影集故事页");
    }

    private View headView;

    private void initView() {
        context = this;
        // May be null, which is why SubmitClick checks it before showing.
        dialog = getLoadingDialog(context);
        mEdStorytxt = (EditText) findViewById(R.id.ed_storytxt);
        index = this.getIntent().getIntExtra("storyindex", 0);
        storytxt = this.getIntent().getStringExtra("storytxt");
        backBtn = findViewById(R.id.back_btn);
        submit = (TextView) findViewById(R.id.tv_postalbum);
        txtnumview = (TextView) findViewById(R.id.tv_num);
        mParentView = findViewById(R.id.parent_view);
        if (!TextUtils.isEmpty(storytxt)) {
            mEdStorytxt.setText(storytxt);
            // Puts the cursor after the existing text; a 12-character story gives selection 12 and
            // counter "12/40".
            mEdStorytxt.setSelection(storytxt.length());
            txtnumview.setText(storytxt.length() + "/40");
        } else {
            mEdStorytxt.setHint("你可以添加描述哦~");
        }
        mEdStorytxt.requestFocus();
        submit.setOnClickListener(new SubmitClick());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditYJStoryActivity.this.finish();
            }
        });
        mParentView.setOnClickListener(this);
        mEdStorytxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only warns once the trimmed text passes 40 characters and does not block typing;
                // SubmitClick enforces the limit.
                String input = s.toString().trim();
                if (input.length() > 40) {
                    displayToast("最多支持40个字哦~");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable etable) {
                // Counts the raw text including spaces, so "  ab  " shows "6/40" although submit
                // would see a length of 2 after trimming.
                String temp = mEdStorytxt.getText().toString();
                txtnumview.setText(temp.length() + "/40");
            }
        });
    }

    private void backToCreatYJ() {

    }


    /**
     * Trims the text, then shows a toast and stays open if it is over 40 or empty.
     */
    private final class SubmitClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String story = mEdStorytxt.getText().toString().trim();
            if (story.length() > 40) {
                displayToast("最多支持40个字哦~");
            } else if (story.length() == 0) {
                displayToast("请输入1~40字的影集故事");
            } else {
                if (dialog != null) {
                    dialog.show();
                }
                // Disabling the button blocks a second tap from returning the result again before
                // finish completes.
                submit.setEnabled(false);
                Intent intent = new Intent();
                intent.putExtra("storytxt", story);
                intent.putExtra("storyindex", index);
                // The caller must look for code 50 and read both the "storytxt" and "storyindex"
                // extras.
                setResult(50, intent);
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_view:
                closeKeyboard();
                break;
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
                    .getWindowToken(), 0);
    }

}
