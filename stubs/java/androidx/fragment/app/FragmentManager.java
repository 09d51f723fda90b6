// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment AAR); a small stand-in, not
// AndroidX's code. Hands each call on to the hosting activity's platform android.app.FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** The fragment added with this tag, or null (also null for a platform fragment that is not a support one). */
    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = platform.findFragmentByTag(tag);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return platform.executePendingTransactions();
    }

    public void popBackStack() {
        platform.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return platform.popBackStackImmediate();
    }

    public void popBackStack(String name, int flags) {
        platform.popBackStack(name, flags);
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    /** The support fragments currently added, in the order they were added. */
    public List<Fragment> getFragments() {
        List<Fragment> out = new ArrayList<>();
        for (android.app.Fragment f : platform.getFragments()) {
            if (f instanceof Fragment) {
                out.add((Fragment) f);
            }
        }
        return out;
    }
}
