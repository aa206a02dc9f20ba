package com.pelnetro.yunxietong.utils.common;

import android.os.SystemClock;

public class ClickUtils {

    public interface OnClick2ExitListener {
        void onRetry();

        void onExit();
    }

    /**
     * Shared by every caller; 0 means no first press is waiting.
     */
    private static long lastClickTime;

    /**
     * 间隔interval毫秒内按两次才退出
     */
    public static void exitBy2Click(long interval, OnClick2ExitListener listener) {
        long now = SystemClock.uptimeMillis();
        // With interval 2000, presses at 10000 and 11500 ms exit. Presses at 10000 and 12500 do
        // not; the later one counts as a new first press.
        if (lastClickTime > 0 && now - lastClickTime < interval) {
            // Reset so a third quick press starts over instead of exiting again.
            lastClickTime = 0;
            listener.onExit();
        } else {
            lastClickTime = now;
            listener.onRetry();
        }
    }
}
