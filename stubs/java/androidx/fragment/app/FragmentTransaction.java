// Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment AAR); a small stand-in, not
// AndroidX's code. Hands each call on to a platform android.app.FragmentTransaction.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        platform.show(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        platform.hide(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commit() {
        return platform.commit();
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
