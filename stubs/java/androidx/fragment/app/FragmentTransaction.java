// Stand-in for androidx.fragment's FragmentTransaction: hands each call on to a platform FragmentTransaction.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
