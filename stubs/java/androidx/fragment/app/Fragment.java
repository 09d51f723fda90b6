// Stand-in for androidx.fragment's Fragment: a platform Fragment, so the platform's fragment manager runs its
// whole life cycle.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
