/*
 * Static bridge that Unity scripts call to read, list and request display refresh rates for
 * UnityPlayer.currentActivity. The read methods return a fallback, 60 Hz or an empty string, when
 * there is no activity or a call throws. setRefreshRate reports success or failure back through
 * UnitySendMessage to the GameObject chosen with setUnityCallback.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class RefreshRatePlugin {
    private static final String TAG = "RefreshRatePlugin";
    /**
     * This is the default receiver. setUnityCallback can replace it, but the callback method name
     * stays fixed.
     */
    private static String unityCallbackObject = "RefreshRateManager";
    private static String unityCallbackMethod = "OnRefreshRateChanged";

    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * 设置Unity回调对象
     * @param objectName Unity中的GameObject名称
     */
    public static void setUnityCallback(String objectName) {
        // Null or empty names are ignored, so the previous target is kept.
        if (objectName != null && !objectName.isEmpty()) {
            unityCallbackObject = objectName;
        }
    }

    /**
     * 获取当前屏幕刷新率
     * @return 当前刷新率(Hz)
     */
    public static float getRefreshRate() {
        Activity activity = getActivity();
        // 60 Hz is the default returned when there is no activity, and again on any exception.
        if (activity == null) return 60.0f;

        try {
            Window window = activity.getWindow();
            Display display = activity.getWindowManager().getDefaultDisplay();

            // On API 30 and above, the active display mode's rate is returned, and any preferred
            // rate set on the window is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用Display.getMode()
                return display.getMode().getRefreshRate();
            } else {
                // Android 11以下使用Window和Display的刷新率
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Below API 30, a window preference wins: after setRefreshRate(90) this returns 90
                // even on a 60 Hz display. A value of 0 means no preference was set, so the
                // display's rate is used.
                if (layoutParams.preferredRefreshRate > 0) {
                    return layoutParams.preferredRefreshRate;
                }
                return display.getRefreshRate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only this read path tells Unity about errors; getSupportedRefreshRates fails
            // silently with an empty string.
            sendMessageToUnity("Error: " + e.getMessage());
            return 60.0f;
        }
    }

    /**
     * 设置屏幕刷新率
     * @param refreshRate 目标刷新率(Hz)
     */
    public static void setRefreshRate(final float refreshRate) {
        final Activity activity = getActivity();
        if (activity == null) {
            sendMessageToUnity("Error: Activity is null");
            return;
        }

        // Window attributes must be changed on the UI thread, so the work is posted and this
        // method returns before it runs; the outcome reaches Unity later as a message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Android 11+
                        activity.getWindowManager().getDefaultDisplay();
                        layoutParams.preferredRefreshRate = refreshRate;
                    } else {
                        // Android 11以下
                        layoutParams.preferredRefreshRate = refreshRate;
                    }

                    // setAttributes applies the edited params. preferredRefreshRate is only a
                    // request to the system, so the success message confirms the request, not the
                    // rate actually in effect.
                    window.setAttributes(layoutParams);
                    sendMessageToUnity("Success: Refresh rate set to " + refreshRate);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessageToUnity("Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取支持的刷新率列表
     * @return 支持的刷新率列表(逗号分隔)
     */
    public static String getSupportedRefreshRates() {
        Activity activity = getActivity();
        if (activity == null) return "";

        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Each mode adds one entry, so a rate appears once for every mode that has it, and the
            // values print as floats, such as "60.0,90.0".
            Display.Mode[] supportedModes = display.getSupportedModes();
            StringBuilder rates = new StringBuilder();

            for (Display.Mode mode : supportedModes) {
                if (rates.length() > 0) {
                    rates.append(",");
                }
                rates.append(mode.getRefreshRate());
            }

            return rates.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception from the Unity call is printed and swallowed, so callers never fail because
     * reporting failed.
     */
    private static void sendMessageToUnity(String message) {
        try {
            UnityPlayer.UnitySendMessage(unityCallbackObject, unityCallbackMethod, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
