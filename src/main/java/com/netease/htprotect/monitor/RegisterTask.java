/*
 * Runnable that stores a fresh LifecycleCallbacks built around the given handler in TouchMonitor,
 * registers it on the application under the TouchMonitor class lock, then asks TouchMonitor to
 * schedule its delayed CleanupTask; start2 either runs it directly on the main thread or posts it
 * there.
 */
package com.netease.htprotect.monitor;

import android.app.Application;

final class RegisterTask implements Runnable {

    final TouchMonitor.EventHandler handler;
    final Application application;

    RegisterTask(TouchMonitor.EventHandler handler, Application application) {
        this.handler = handler;
        this.application = application;
    }

    @Override public final void run() {
        // The static field is written before registration so that stop can later find and
        // unregister this same instance.
        TouchMonitor.lifecycleCallbacks = new LifecycleCallbacks(handler);
        synchronized(TouchMonitor.class) {
            application.unregisterActivityLifecycleCallbacks(TouchMonitor.lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(TouchMonitor.lifecycleCallbacks);
        }

        TouchMonitor.scheduleCleanup(handler);
    }
}
