// Stand-in for androidx.appcompat's AppCompatActivity (an AAR, not on Maven Central): the platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly here, while androidx's AppCompatActivity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
