// Stand-in for the support library's AppCompatActivity: the app calls only android.app.Activity's members.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the library class.
 */
public class AppCompatActivity extends Activity {
}
