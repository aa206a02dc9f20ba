// Stand-in for the JPush push SDK (not on Maven Central; a push service is not rebuilt): it only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Never starts push, unlike JPush; it logs only after setDebugMode(true).
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPush", "stand-in: push not started for " + context.getPackageName());
        }
    }
}
