// Stand-in for androidx.fragment's FragmentManager: hands each call on to the activity's platform
// FragmentManager.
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

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) platform.findFragmentByTag(tag);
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

    public void popBackStack(String name, int flags) {
        platform.popBackStack(name, flags);
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    /** The fragments added, in the order they were added. */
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
