/*
 * Hides the soft keyboard for the window the given view is attached to, then takes focus away from
 * the view.
 */
package com.pelnetro.yunxietong.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 隐藏软键盘并清除焦点
     */
    public static void hideSoftInputClearFocus(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }
}
