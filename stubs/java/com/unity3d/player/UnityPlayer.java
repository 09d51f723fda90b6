// Stand-in for Unity's UnityPlayer: the game's activity, and UnitySendMessage, which prints each message as one
// line "UnitySendMessage <gameObject>.<method> <msg>" and keeps it for the host (messages / clearMessages).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The game's activity; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    private static final List<String[]> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, msg});
            System.out.println("UnitySendMessage " + gameObject + "." + method + " " + msg);
        }
    }

    /** Host: every message sent so far, each {gameObject, method, msg}, oldest first. */
    public static List<String[]> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    /** Host: forgets the messages sent so far. */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
