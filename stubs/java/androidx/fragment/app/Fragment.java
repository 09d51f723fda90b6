// Stand-in for androidx.fragment.app.Fragment (androidx.fragment AAR); a small stand-in, not AndroidX's code.
// It is a platform android.app.Fragment, so the platform fragment manager runs its whole life cycle.
// getActivity() is the platform's (final there): it returns the hosting Activity, which is the
// FragmentActivity the fragment was added to.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
