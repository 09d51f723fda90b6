package com.velvibex.overseas.micasdk.repository.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava scheduler that runs its work on Android's main thread (posted to a main-looper Handler),
 * so request results reach the callers' observers on the UI thread.
 */
final class MainThreadScheduler {

    private MainThreadScheduler() {
    }

    private static class SingleHolder {
        static final Scheduler INSTANCE = Schedulers.from(new MainLooperExecutor());
    }

    static Scheduler get() {
        return SingleHolder.INSTANCE;
    }

    private static final class MainLooperExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
