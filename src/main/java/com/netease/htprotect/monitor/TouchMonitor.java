/*
 * Sets up a one-time background pipeline for touch positions and string payloads. start2 creates a
 * HandlerThread named YDHandler with an EventHandler on its looper, then has RegisterTask register
 * lifecycle callbacks on the main thread. Messages for that handler carry MSG_TOUCH, MSG_DATA or
 * MSG_LOG: touches are sampled and passed to MonitorManager.record, data strings are throttled and
 * batched five at a time for Reporter.acd, and log strings go straight to Reporter.wli. Static
 * fields hold the initialized flag, the thread and the callbacks, and start2, RegisterTask and
 * stop all share them.
 */
package com.netease.htprotect.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.netease.htprotect.poly.Reporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class TouchMonitor {

    /**
     * Set once by start2 and not cleared in this class, so every start2 call after the first
     * returns true without doing any setup.
     */
    private static volatile boolean initialized = false;

    private static HandlerThread handlerThread;
    public static final int MSG_TOUCH = 10001;
    public static final int MSG_DATA = 10002;
    public static final int MSG_LOG = 10003;
    /**
     * Written by RegisterTask on the main thread and read by stop, possibly from another thread;
     * volatile makes the new instance visible there.
     */
    static volatile LifecycleCallbacks lifecycleCallbacks;
    static volatile boolean registered;
    /**
     * Bound to the main looper; it both posts RegisterTask when start2 runs off the main thread
     * and delays each CleanupTask.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns false only for a null context. The method is synchronized on the class, so two
     * threads cannot both pass the initialized check and build two handler threads.
     */
    public static synchronized boolean start2(Context context) {
        if (context == null) {
            return false;
        }

        if (initialized) {
            return true;
        }

        // The flag is set before any setup work, so if a later step throws, future calls still
        // return true and nothing is retried.
        initialized = true;
        //当前进程下Application
        Application application = (Application) context.getApplicationContext();
        MonitorManager.getInstance().init(context);

        // 异步线程生成 EventHandler
        EventHandler eventHandler;
        synchronized (EventHandler.class) {
            handlerThread = new HandlerThread("YDHandler");
            handlerThread.start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the handler is bound to the background thread rather than to the caller's thread.
            eventHandler = new EventHandler(handlerThread.getLooper());
        }

        // 在主线程中注册 ActivityLifecycle
        Runnable registerTask = new RegisterTask(eventHandler, application);
        // Registration is done on the main thread: inline when already there, otherwise posted, in
        // which case start2 returns true before registration has happened.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            registerTask.run();
        } else {
            mainHandler.post(registerTask);
        }

        return true;
    }

    /**
     * Called by RegisterTask; posts a CleanupTask for the same handler, to run on the main thread
     * 60000 ms (one minute) later.
     */
    static void scheduleCleanup(Handler handler) {
        mainHandler.postDelayed(new CleanupTask(handler), 60000L);
    }

    private static void scheduleCleanupUnused(Handler handler) {
        mainHandler.postDelayed(new CleanupTask(handler), 60000L);
    }


    /**
     * Returns true only when a callbacks instance existed and was unregistered. It also ends the
     * background thread with quitSafely, which lets messages already due finish but drops delayed
     * ones.
     */
    private static boolean stop(Context context) {

        if (context == null) {
            return false;
        }

        if (!initialized) {
            return false;
        }

        Application application = (Application) context.getApplicationContext();
        // 解除 lifecycleCallbacks
        if (lifecycleCallbacks != null) {
            // The field is checked again under the class lock, which RegisterTask also holds while
            // registering, so it is not read half-way through a registration.
            synchronized (TouchMonitor.class) {
                if (lifecycleCallbacks != null) {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    if (handlerThread != null) {
                        handlerThread.quitSafely();
                        handlerThread = null;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs on the YDHandler thread; the time stamps and queue below are used only from there.
     */
    public static class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        private long lastTouchTime = 0;
        private long lastLogTime = 0;
        /**
         * Holds at most five pending data strings between reports.
         */
        private final ArrayBlockingQueue queue = new ArrayBlockingQueue(5);

        private void addToQueue(String jsonStr) {
            if (queue.remainingCapacity() > 0) {
                queue.offer(jsonStr);
            } else if (queue.size() > 0) {
                List<String> items = new ArrayList<>();
                boolean isFailed = false;
                try {
                    int count = queue.drainTo(items);
                    isFailed = true;
                    if (count <= 0) {
                        return;
                    }
                    if (items.size() > 0) {
                        String jsonArr = String.join(",", items);
                        Reporter.acd(jsonArr);
                    }
                } catch (Exception ignore) {
                } finally {
                    if (!isFailed) {
                        queue.clear();
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null) return;

            MonitorManager manager = MonitorManager.getInstance();
            if(msg.what == MSG_TOUCH) {
                // Touches are dropped unless monitoring is enabled overall and at least one of the
                // touch or data switches is on.
                if(!MonitorManager.isEnabled()) return;
                if(!manager.isTouchEnabled() && !manager.isDataEnabled()) return;
                try {
                    Object obj = msg.obj;
                    if(obj instanceof MotionEvent) {
                        long curTime = System.currentTimeMillis();
                        // Keeps at most one touch per 200 ms. For example, with events at 1000,
                        // 1150 and 1250 ms, 1000 is kept, 1150 is dropped (150 is not more than
                        // 200), and 1250 is kept (250 > 200).
                        if (curTime - lastTouchTime > 200) {
                            lastTouchTime = curTime;
                            MotionEvent event = (MotionEvent) obj;
                            // Each record is "x,y,millis", using float coordinates and wall-clock
                            // milliseconds.
                            String item = event.getX() + "," + event.getY() + "," + curTime;
                            manager.record(item);
                        }
                    }
                } catch (Exception ignore) {
                }

            }else if(msg.what == MSG_DATA) {
                try {
                    Object obj = msg.obj;
                    if(!(obj instanceof String)) return;
                    String jsonStr = (String) obj;
                    if(TextUtils.isEmpty(jsonStr)) return;
                    long curTime = System.currentTimeMillis();
                    // Strings arriving within 2000 ms of the last accepted one are discarded, not
                    // queued. One arriving exactly 2000 ms later is also dropped, because the test
                    // is <=.
                    if (curTime - lastLogTime <= 2000) {
                        return;
                    }
                    lastLogTime = curTime;

                    // Up to five strings wait in the queue. When it is full, they are drained,
                    // joined with commas and reported as one batch, and the new string starts the
                    // next batch.
                    if (queue.remainingCapacity() > 0) {
                        queue.offer(jsonStr);
                    } else if (queue.size() > 0) {
                        List<String> items = new ArrayList<>();
                        boolean isFailed = false;
                        try {
                            // drainTo moves all five strings into items and empties the queue, so
                            // five strings a to e are reported as "a,b,c,d,e".
                            int count = queue.drainTo(items);
                            isFailed = true;
                            if (count <= 0) {
                                return;
                            }
                            if (items.size() > 0) {
                                String jsonArr = String.join(",", items);
                                Reporter.acd(jsonArr);
                            }
                        } catch (Exception ignore) {
                        } finally {
                            if (!isFailed) {
                                queue.clear();
                            }
                        }
                        // Runs after the finally block whether or not Reporter.acd throws an
                        // Exception, because the drained queue has room again.
                        queue.offer(jsonStr);
                    }
                } catch (Exception ignore) {
                }

            } else if (msg.what == MSG_LOG) {
                try {
                    Object obj = msg.obj;
                    if (!(obj instanceof String)) return;
                    String log = (String) obj;
                    if (TextUtils.isEmpty(log)) return;
                    // Log strings skip both the throttle and the batching and are passed on one at
                    // a time.
                    Reporter.wli(log);
                } catch (Exception ignore) {
                }
            }
        }

    };

}
