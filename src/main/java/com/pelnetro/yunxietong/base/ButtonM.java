/*
 * Button created in code. setBackColor replaces its background with a solid colour that has 8 dp
 * rounded corners.
 */
package com.pelnetro.yunxietong.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

/**
 * 圆角纯色按钮
 */
public class ButtonM extends Button {

    public ButtonM(Context context) {
        super(context);
    }

    public void setTextColori(int color) {
        setTextColor(color);
    }

    /**
     * @param color 背景色，如 #1E9FFF
     */
    public void setBackColor(String color) {
        GradientDrawable background = new GradientDrawable();
        // parseColor throws IllegalArgumentException for text it cannot read, such as a colour
        // without the leading '#'.
        background.setColor(Color.parseColor(color));
        // Multiplying by density converts 8 dp to pixels, e.g. 24 px at density 3.0.
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
