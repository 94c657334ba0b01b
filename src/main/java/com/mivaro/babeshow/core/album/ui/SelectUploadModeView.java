/*
 * Two-segment switch between original and speed upload, with the setting itself stored in
 * MainApplication. A click anywhere on the view flips the stored setting, then changeUI reads it
 * back and restyles both labels, so each repaint reflects the application's value.
 */
package com.mivaro.babeshow.core.album.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;

public class SelectUploadModeView extends LinearLayout {

    private TextView originText;
    private TextView speedText;
    /**
     * Read here and again in init and changeUI; the field only caches the application setting.
     */
    private boolean isOrigin = MainApplication.getInstance().isOriginUpload();

    public SelectUploadModeView(Context context) {
        super(context);
        init(context);
    }

    public SelectUploadModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        isOrigin = MainApplication.getInstance().isOriginUpload();// 判断当前上传模式
        // Inflated with attachToRoot true, so v is this view and the labels are found among its
        // children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_select_upload_mode, this, true);
        originText = (TextView) v.findViewById(R.id.select_mode_origin);
        speedText = (TextView) v.findViewById(R.id.select_mode_speed);
        changeUI();
        this.setOnClickListener(new ChangeStatusClick());
    }

    private final class ChangeStatusClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            toggle();
        }

    }

    private void toggle() {// 修改上传模式
        // The setting is written first because changeUI reads it back and would otherwise undo the
        // flip.
        MainApplication.getInstance().setOriginUpload(!isOrigin);
        isOrigin = !isOrigin;
        changeUI();
    }

    public void changeUI() {// 修改界面
        // Re-reading here lets an outside call pick up a setting changed elsewhere.
        isOrigin = MainApplication.getInstance().isOriginUpload();// 判断当前上传模式

        if (isOrigin) {
            originText.setTextColor(Color.WHITE);
            originText.setBackgroundResource(R.drawable.select_upload_mode_black_left);
            speedText.setTextColor(Color.GRAY);
            speedText.setBackgroundResource(R.drawable.select_upload_mode_white_right);
        } else {
            originText.setTextColor(Color.GRAY);
            originText.setBackgroundResource(R.drawable.select_upload_mode_white_left);
            speedText.setTextColor(Color.WHITE);
            speedText.setBackgroundResource(R.drawable.select_upload_mode_black_right);
        }
    }

    /**
     * Returns the value cached at the last toggle or changeUI, not a fresh read.
     */
    public boolean getUploadMode() {
        return isOrigin;
    }
}
