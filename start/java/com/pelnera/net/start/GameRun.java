package com.pelnera.net.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program run under Robolectric: starts the host (stub server, application, game activity) and
 * plays the script named by the system property {@link #SCRIPT_PROPERTY}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    static final String SCRIPT_PROPERTY = "pelnera.script";

    @Test
    public void play() throws Exception {
        Host host = Host.start();
        try {
            host.runScript(System.getProperty(SCRIPT_PROPERTY));
        } finally {
            host.close();
        }
    }
}
