/*
 * Stand-in: the AppCompat activity class under the obfuscated name that SdkUtil looks for. No
 * package serves this name, so this plain Activity subclass takes its place: the static int d that
 * SdkUtil.getAppCompatActivityClass reads, and a support action bar whose title is the activity's.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class c_2 extends Activity {

    public static int d;

    public SupportActionBar getSupportActionBar() {
        return new SupportActionBar();
    }

    public class SupportActionBar {
        public CharSequence getTitle() {
            return c_2.this.getTitle();
        }
    }
}
