package com.velvibex.baselib.base.app;

import android.app.Activity;
import android.os.Process;

import com.velvibex.baselib.utils.LogU;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities the SDK knows (the game's and its own pages), held weakly, so they can be finished
 * one by one or all at once when the player exits the app.
 */
public class SDKActivityCache {

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private SDKActivityCache() {
    }

    private static class SingleHolder {
        static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    public static SDKActivityCache getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Remembers the activity (once); activities already gone are dropped on the way.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity cached = it.next().get();
            if (cached == null || cached.isDestroyed()) {
                it.remove();
            } else if (cached == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Forgets the activity and finishes it.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            Iterator<WeakReference<Activity>> it = activities.iterator();
            while (it.hasNext()) {
                Activity cached = it.next().get();
                if (cached == null || cached == activity) {
                    it.remove();
                }
            }
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Exits the app: finishes every cached activity (newest first, the game's among them), then
     * ends the process.
     */
    public void exitApp() {
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i).get();
                if (activity != null) {
                    toFinish.add(activity);
                }
            }
            activities.clear();
        }
        for (Activity activity : toFinish) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
        LogU.d("SDKActivityCache exitApp: finished %s activities, ending the process", toFinish.size());
        Process.killProcess(Process.myPid());
    }
}
