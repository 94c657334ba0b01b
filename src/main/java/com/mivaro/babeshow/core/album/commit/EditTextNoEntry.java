/*
 * A text box that drops Enter and D-pad centre key events, so these keys never insert a line break
 * or trigger the editor action.
 */
package com.mivaro.babeshow.core.album.commit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 屏蔽回车键和确认键的输入框
 */
public class EditTextNoEntry extends EditText {

    public EditTextNoEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event handled without passing it on to super.
        switch(event.getKeyCode()){
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
