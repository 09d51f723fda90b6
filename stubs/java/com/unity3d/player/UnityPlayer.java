// Stand-in for com.unity3d.player.UnityPlayer from Unity's classes.jar (a small stand-in, not Unity's code).
// Only what the project calls: the current activity and UnitySendMessage. Each message is printed as one
// line "UnitySendMessage <obj>.<method> <msg>" on System.out and kept for the host (messages / clearMessages).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The game's activity; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    private static final List<String[]> MESSAGES = new ArrayList<>();

    private UnityPlayer() {
    }

    /** What Unity's engine would route to GameObject obj's method with the string msg. */
    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{obj, method, msg});
            System.out.println("UnitySendMessage " + obj + "." + method + " " + msg);
        }
    }

    /** Host side: a copy of every message sent so far, each {obj, method, msg}, oldest first. */
    public static List<String[]> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    /** Host side: forgets the messages kept so far. */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
