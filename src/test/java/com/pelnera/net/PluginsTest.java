/*
 * Drives the refresh-rate and logcat-capture bridge classes through host script lines. It checks
 * what they return, the window attribute they set, the messages they send to Unity and the file
 * the capture writes. The first test reads and sets the rate, changes the callback object between
 * calls, and also runs with no current activity. The second test covers clearing the log, stopping
 * when nothing runs, starting twice, stopping, and which device-log lines end up in the file. Both
 * tests use the inherited host and the messages UnityPlayer records.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The refresh-rate plug-in and the shader log capture. */
public class PluginsTest extends GameTestBase {

    /** Every message to Unity as "object.method message". */
    private static List<String> unity() {
        // Flattens each recorded message (object, method, text) into one string so the whole
        // ordered sequence can be checked with a single list equality.
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            list.add(m[0] + "." + m[1] + " " + m[2]);
        }
        return list;
    }

    @Test
    public void refreshRateIsReadAndSetOnTheGameWindow() {
        // the device's display: 60 Hz now, 90 and 120 Hz supported
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 320, 470, 60f),
                new Display.Mode(2, 320, 470, 90f), new Display.Mode(3, 320, 470, 120f));
        // The getter is expected to report the 60 Hz mode set above as a float, and the supported
        // rates joined by commas in mode order.
        assertEquals(60.0f, host.exec("RefreshRatePlugin.getRefreshRate"));
        assertEquals("60.0,90.0,120.0", host.exec("RefreshRatePlugin.getSupportedRefreshRates"));
        host.exec("RefreshRatePlugin.setRefreshRate 90");
        assertEquals(90.0f, host.gameActivity().getWindow().getAttributes().preferredRefreshRate, 0f);
        // An empty callback name keeps the earlier target: the expected list still sends the 120
        // Hz message to RefreshRateManager, the default object, and not to an empty name.
        host.exec("RefreshRatePlugin.setUnityCallback \"\"");
        host.exec("RefreshRatePlugin.setRefreshRate 120");
        host.exec("RefreshRatePlugin.setUnityCallback RatesObject");
        host.exec("RefreshRatePlugin.setRefreshRate 60");

        Activity game = UnityPlayer.currentActivity;
        // With no current activity the getter still returns 60, the supported list is empty, and
        // setting the rate sends an error message instead of throwing.
        UnityPlayer.currentActivity = null;
        try {
            assertEquals(60.0f, host.exec("RefreshRatePlugin.getRefreshRate"));
            assertEquals("", host.exec("RefreshRatePlugin.getSupportedRefreshRates"));
            host.exec("RefreshRatePlugin.setRefreshRate 90");
        } finally {
            // Put back in finally so that a failed assertion does not leave the shared static
            // activity null.
            UnityPlayer.currentActivity = game;
            host.exec("RefreshRatePlugin.setUnityCallback RefreshRateManager");
        }
        // Four messages in call order: 90 and 120 go to the default object and 60 goes to
        // RatesObject. The null-activity error also goes to RatesObject, because the callback is
        // reset only after that call.
        assertEquals(List.of("RefreshRateManager.OnRefreshRateChanged Success: Refresh rate set to 90.0",
                "RefreshRateManager.OnRefreshRateChanged Success: Refresh rate set to 120.0",
                "RatesObject.OnRefreshRateChanged Success: Refresh rate set to 60.0",
                "RatesObject.OnRefreshRateChanged Error: Activity is null"), unity());
    }

    /**
     * Counts the live child processes of the test JVM whose command line mentions logcat, so the
     * test can see the capture process start and end. A process with no readable command line does
     * not match.
     */
    private static long logcatProcesses() {
        return ProcessHandle.current().children().filter(p -> p.isAlive()
                && p.info().commandLine().orElse("").contains("logcat")).count();
    }

    @Test
    public void onlyUnityShaderLinesOfTheDeviceLogAreCapturedBetweenHeaderAndFooter() throws Exception {
        File log = new File(host.gameActivity().getFilesDir(), "shader/capture.log");
        // Written before the clear, so this line must not reach the capture; the final expected
        // list holds only lines written after the start.
        host.exec("devicelog D/Unity: Uploaded shader variant from an earlier run");
        // Clearing succeeds, and stopping when no capture is running returns false.
        assertEquals(true, host.exec("LogcatHelper.clearLogcatBuffer"));
        assertEquals(false, host.exec("LogcatHelper.stopCaptureLogs"));

        host.exec("LogcatHelper.initialize");
        assertEquals(true, host.exec("LogcatHelper.startCaptureLogs " + log.getPath() + " \"Pixel 9\" 1.2.3"));
        // A second start while one is running returns false, which is why exactly one logcat
        // process is expected below.
        assertEquals(false, host.exec("LogcatHelper.startCaptureLogs " + log.getPath() + " \"Pixel 9\" 1.2.3"));
        host.exec("devicelog D/Unity: Uploaded shader variant Standard, pass FORWARD");
        // Of these four lines, only the first and the last are expected in the file; the texture
        // line and the compiled line are dropped.
        host.exec("devicelog D/Unity: Texture grass not found.");
        host.exec("devicelog D/Unity: Shader Custom/Sky compiled");
        host.exec("devicelog W/Unity: Shader Custom/Water not found.");
        // Polls up to 50 times with a 100 ms wait (about five seconds) until the last written line
        // shows up, because the capture runs in a separate process.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(log.toPath())).contains("Water"); i++) {
            host.waitMs(100);
        }
        assertEquals(1, logcatProcesses());
        assertEquals(true, host.exec("LogcatHelper.stopCaptureLogs"));
        assertEquals(0, logcatProcesses());

        String text = new String(Files.readAllBytes(log.toPath()));
        // The header begins with a fixed banner and the package name; the device name and version
        // given to startCaptureLogs follow later.
        assertTrue(text.startsWith("=== Unity Shader Log Capture Started ===\nPackage: com.pelnera.net\n"));
        assertTrue(text.contains("\ndeviceName: Pixel 9\npackageVersion: 1.2.3\n"));
        List<String> captured = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.contains("/Unity")) {
                // Drops the leading MM-DD HH:MM:SS.mmm timestamp and turns the number in
                // parentheses into "()". For example, "( 1234)" becomes "()", so the comparison
                // does not depend on time or process id.
                captured.add(line.replaceAll("^\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ", "").replaceAll("\\(\\s*\\d+\\)", "()"));
            }
        }
        assertEquals(List.of("D/Unity   (): Uploaded shader variant Standard, pass FORWARD",
                "W/Unity   (): Shader Custom/Water not found."), captured);
        assertTrue(text.contains("=== Logcat Capture Stopped ==="));
    }
}
