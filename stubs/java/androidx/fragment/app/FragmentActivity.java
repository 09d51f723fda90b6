// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment AAR); a small stand-in, not
// AndroidX's code. A plain android.app.Activity whose support fragment manager hands every call on to the
// platform's android.app.FragmentManager (deprecated but present in SDK 35).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
