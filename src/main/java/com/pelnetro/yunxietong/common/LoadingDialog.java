/*
 * Builds but does not show a dialog with a spinner and a message side by side; the caller must
 * call show and later dismiss.
 */
package com.pelnetro.yunxietong.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待框
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These are raw pixels, not dp, so the padding looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        // Back and taps outside cannot close it, so it stays until the code dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }
}
