package com.pelnera.net.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the game under Robolectric (the Android host here) with the stub SDK server, and
 * plays the host script given as the only argument (see README.md).
 */
public class GameStart {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: GameStart <script file>");
            System.exit(2);
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty(GameRun.SCRIPT_PROPERTY, args[0]);
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
