package com.velvibex.overseas.micasdk.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvibex.baselib.utils.LogU;

import java.util.List;

/**
 * The page stack of a BaseActivity: each page replaces the one shown in the container and is
 * tagged with its class's canonical name (newInstance methods find pages by it); back goes to the
 * page before and closes the activity after the last one.
 */
public class FragBackTool {

    private final BaseActivity activity;

    FragBackTool(BaseActivity activity) {
        this.activity = activity;
    }

    private boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Shows frag in the container.
     *
     * @param addToBackStack true: back comes back to the page shown before
     */
    public void show(int containerId, BaseFragment frag, boolean addToBackStack) {
        if (frag == null || isActivityGone()) {
            return;
        }
        if (frag.isAdded()) {
            LogU.d("fragBackTool show: " + frag.getClass().getSimpleName() + " is already shown");
            return;
        }
        String tag = frag.getClass().getCanonicalName();
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, frag, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back one page; on the last page the activity closes.
     */
    public void back() {
        back(1);
    }

    /**
     * Back count pages; when no page would be left the activity closes.
     */
    public void back(int count) {
        if (isActivityGone()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        executePending(fm);
        if (count >= fm.getBackStackEntryCount()) {
            activity.finishActNormal();
            return;
        }
        for (int i = 0; i < count; i++) {
            fm.popBackStack();
        }
    }

    /**
     * Removes every page; the activity stays for the next page to be shown.
     */
    public void clear() {
        if (isActivityGone()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        executePending(fm);
        // Pages shown without the back stack are still there.
        List<Fragment> left = fm.getFragments();
        if (!left.isEmpty()) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : left) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
            executePending(fm);
        }
    }

    private static void executePending(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called while the manager runs a transaction: the pending ones run right after it.
            LogU.w("fragBackTool executePendingTransactions: " + e.getMessage());
        }
    }
}
