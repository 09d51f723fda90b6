package com.pelnera.net.start;

import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The program run under Robolectric: starts the host (stub server, application, game activity) and
 * plays the script named by the system property {@link #SCRIPT_PROPERTY}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRun {

    static final String SCRIPT_PROPERTY = "pelnera.script";

    @Test
    public void play() throws Exception {
        // the device's display: 60 Hz now, 90 and 120 Hz supported
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 320, 470, 60f),
                new Display.Mode(2, 320, 470, 90f), new Display.Mode(3, 320, 470, 120f));
        Host host = Host.start();
        try {
            host.runScript(System.getProperty(SCRIPT_PROPERTY));
        } finally {
            host.close();
        }
    }
}
