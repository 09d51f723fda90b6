// Stand-in for androidx.fragment's FragmentActivity: a plain Activity whose fragment manager hands each call
// on to the platform's (deprecated but present in SDK 35).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
