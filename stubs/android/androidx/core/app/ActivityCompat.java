// Stand-in for androidx.core's ActivityCompat (an AAR, not on Maven Central): hands on to the platform.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Calls the API 23 platform method directly; androidx also handles older versions itself.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
