/*
 * Plays Android's activity manager, Unity's C# caller and the player for a game running under
 * Robolectric, one script line at a time. exec fills in placeholders and runs the line as a player
 * action, a StubServer call or a reflective static bridge call, then calls settle. settle idles
 * the main looper, launches what the top activity started and closes what finished, passing
 * results back to callers. stack holds the program's own activities, with the game activity at
 * index 0. Intents that resolve to no class in this app go to externalIntents; those wanting a
 * result wait in external for a result or google-pick line.
 */
package com.pelnera.net.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.DeviceFacebookAccounts;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.DeviceGoogleAccounts;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnera.net.XGameActivity;
import com.pelnera.stub.server.Outbox;
import com.pelnera.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host's part under Robolectric: Android's activity manager (it launches the activities the
 * program starts, delivers their results and lifecycle), Unity's C# scripts (bridge calls) and the
 * player (taps, typing, back, activity results, links opened from the mail outbox).
 * The script language is described in README.md.
 */
public class Host {

    /** The Unity bridge classes C# calls, by the simple name a script uses. */
    private static final Map<String, String> BRIDGES = new LinkedHashMap<>();

    static {
        // Keys are the part before the dot in a script command such as
        // RefreshRatePlugin.getRefreshRate. Each class is loaded with Class.forName only when
        // called, so a class that cannot be loaded shows up as a printed exception during the
        // script.
        BRIDGES.put("MTSDKHelper", "com.velvibex.sdk.helper.MTSDKHelper");
        BRIDGES.put("MTOverseaShareHelper", "com.velvibex.sdk.oversea.share.MTOverseaShareHelper");
        BRIDGES.put("RefreshRatePlugin", "com.unity3d.player.RefreshRatePlugin");
        BRIDGES.put("LogcatHelper", "com.lanmera.logcat.LogcatHelper");
    }

    /** One running activity, and who started it for which result. */
    private static final class Running {
        /**
         * Null for an entry in external, since no activity is created for it.
         */
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        /**
         * Where callOnActivityResult delivers the result; -1 for the game activity and for plain
         * starts, which get none.
         */
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The program's activities in start order: index 0 is the game activity, and the last entry is
     * the top one that receives taps and whose starts settle launches.
     */
    private final List<Running> stack = new ArrayList<>();
    /** Activities started outside the program (pickers, share targets), waiting for a result. */
    private final List<Running> external = new ArrayList<>();
    /**
     * Every intent sent outside the program, with or without a result request, in order; tests
     * read the last one.
     */
    private final List<Intent> externalIntents = new ArrayList<>();
    private final StubServer server;
    /**
     * A copy of every print() line, returned by output().
     */
    private final StringBuilder out = new StringBuilder();
    /** The permission prompt answered last. */
    private ShadowActivity.PermissionsRequest answeredPermissions;

    private Host(StubServer server) {
        this.server = server;
    }

    /** Starts the stub server and the game as Android and Unity would: application, then the game activity. */
    public static Host start() {
        // exec later substitutes server.baseUrl() for ${server}.
        return start(StubServer.start(0));
    }

    /** Starts the game against a server already running (a restart of the game keeps its servers). */
    public static Host start(StubServer server) {
        Host host = new Host(server);
        // Android starts the Facebook SDK with the application (the SDK's own start-up on a device).
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // No caller and request code -1, so the game activity sits at the bottom of the stack and
        // never receives a result.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), XGameActivity.class), null, -1);
        // Launches whatever the game started while starting up.
        host.settle();
        return host;
    }

    public StubServer server() {
        return server;
    }

    public Activity gameActivity() {
        // Throws once the stack is empty, which happens after the game activity finishes and
        // closeActivity removes it.
        return stack.get(0).controller.get();
    }

    public Activity top() {
        // Null once every activity has been closed; callers such as find check for this.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Intent> externalIntents() {
        return externalIntents;
    }

    public void close() {
        server.stop();
    }

    // ---------------------------------------------------------------- activity manager

    private void launch(Intent intent, Activity caller, int requestCode) {
        // An intent resolve cannot map to a class in this app is treated as external. It is
        // printed and recorded, and queued only when a result was requested. No activity is
        // created for it.
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            // a chooser shows the intent it offers; its extras are what the other app gets (e.g. a shared file's URI)
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            print("external activity: " + intent + (shown != intent ? " with " + shown : "") + " " + shown.getExtras());
            externalIntents.add(intent);
            // requestCode -1 means a plain start with no result, so nothing waits for an answer.
            if (requestCode >= 0) {
                external.add(new Running(null, caller, requestCode));
            }
            return;
        }
        if (caller != null) {
            // Follows Android's order: the caller pauses before the new activity is created, and
            // stops only after setup has resumed the new one.
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Running(controller, caller, requestCode));
        controller.setup();
        if (caller != null) {
            // After the add, index size-2 is the caller just below the new top.
            stack.get(stack.size() - 2).controller.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        String name = null;
        if (component != null && app.getPackageName().equals(component.getPackageName())) {
            name = component.getClassName();
        } else if (component == null && intent.getPackage() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the main looper, launches what was started and closes what finished, until nothing changes. */
    public void settle() {
        // Each round makes at most one change after idling the looper: it either launches one
        // pending start of the top activity or closes the topmost finishing or destroyed activity.
        // Example: if the game starts A and A finishes at once, round 1 launches A, round 2 closes
        // it and delivers its result, and round 3 finds nothing. The 50-round cap stops activities
        // that keep starting each other.
        boolean changed = true;
        int rounds = 0;
        while (changed && rounds++ < 50) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            if (top != null) {
                // Only the top activity's starts are taken, and each is consumed on read. continue
                // gives the new activity a fresh idle before any closing is checked.
                ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
                if (started != null) {
                    launch(started.intent, top, started.requestCode);
                    changed = true;
                    continue;
                }
            }
            // Searches from the top down and closes only one activity per round, so activities
            // finished together close top first.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Running r = stack.get(i);
                if (r.controller.get().isFinishing() || r.controller.get().isDestroyed()) {
                    closeActivity(i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private void closeActivity(int index) {
        // Removes the entry, and drives an activity not yet destroyed through pause, stop and
        // destroy. It then gives the result to a caller that still exists, and restarts and
        // resumes the new top only if the removed one was on top.
        Running r = stack.remove(index);
        Activity finished = r.controller.get();
        // Checked after the removal. Example: with 3 entries, closing index 2 leaves size 2, so it
        // was the top.
        boolean wasTop = index == stack.size();
        if (!finished.isDestroyed()) {
            r.controller.pause().stop().destroy();
        }
        // Closing the game activity gives no result and resumes nothing beneath it.
        if (index == 0) {
            print("game activity finished");
            return;
        }
        // A plain start (requestCode -1) or a caller already destroyed gets no result.
        if (r.caller != null && r.requestCode >= 0 && !r.caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(r.caller).callOnActivityResult(r.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** Lets time pass: the main looper's clock and the real one (for the network) move together. */
    public void waitMs(long ms) {
        // The looper clock never runs ahead of real time. Each pass moves it by the real time
        // elapsed since the last pass, capped at ms, so server replies on other threads have real
        // time to arrive. Example: if 35 ms have really passed, the looper idles 35 ms; the loop
        // ends once simulated reaches ms.
        long start = System.currentTimeMillis();
        long simulated = 0;
        while (true) {
            settle();
            long target = Math.min(ms, System.currentTimeMillis() - start);
            if (target > simulated) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target - simulated));
                simulated = target;
            }
            if (simulated >= ms) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns early, skipping the final settle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        settle();
    }

    // ---------------------------------------------------------------- the script

    public void runScript(String path) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        for (String line : lines) {
            String trimmed = line.trim();
            // Blank lines and # comments are skipped. Every other line is echoed with "> " and
            // run, and the first exception ends the script.
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            System.out.println("> " + trimmed);
            exec(trimmed);
        }
    }

    /** Runs one script line; returns what a bridge call returned (or null). */
    public Object exec(String line) {
        // Placeholders are replaced before the line is split, so they work anywhere in it.
        // ${files} and ${mail-code} are worked out only when present, because mailCode throws when
        // the last mail has no code.
        line = line.replace("${server}", server.baseUrl());
        if (line.contains("${files}")) {
            line = line.replace("${files}", gameActivity().getFilesDir().getPath());
        }
        if (line.contains("${mail-code}")) {
            line = line.replace("${mail-code}", mailCode());
        }
        // The first word picks the command; the trimmed remainder, or "" if there is none, goes to
        // it.
        String[] head = line.split("\\s+", 2);
        String cmd = head[0];
        String rest = head.length > 1 ? head[1].trim() : "";
        Object result = null;
        switch (cmd) {
            case "wait":
                // wait with no number waits one second.
                waitMs(rest.isEmpty() ? 1000 : Long.parseLong(rest));
                break;
            case "screen":
                System.out.print(screen());
                break;
            case "tap":
                tap(rest);
                break;
            case "link": {
                // link needs a view and the words after it; with only one word p[1] throws an
                // index error.
                String[] p = rest.split("\\s+", 2);
                link(p[0], p[1]);
                break;
            }
            case "type": {
                String[] p = rest.split("\\s+", 2);
                View v = find(p[0]);
                if (!(v instanceof EditText)) {
                    throw new IllegalStateException("no text field " + p[0]);
                }
                ((EditText) v).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "back":
                // Back goes to the dialog open over the top activity first.
                Dialog open = dialog();
                if (open != null) {
                    open.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "result":
                result(rest);
                break;
            case "google-account": {
                // Splits on all whitespace and uses only the first two words, whereas
                // facebook-account keeps everything after the first word as its second value.
                String[] p = rest.split("\\s+");
                DeviceGoogleAccounts.addAccount(p[0], p[1]);
                break;
            }
            case "facebook-account": {
                String[] p = rest.split("\\s+", 2);
                DeviceFacebookAccounts.addAccount(p[0], p[1]);
                break;
            }
            case "google-pick": {
                String[] p = rest.split("\\s+");
                // Answers the oldest waiting external activity with RESULT_OK and a sign-in result
                // for that account.
                answer(Activity.RESULT_OK, GoogleSignIn.resultIntentFor(p[0], p[1]));
                break;
            }
            case "install":
                install(rest);
                break;
            case "screenshot":
                screenshot(rest);
                break;
            case "open-mail":
                // With no index, -1 is used, which openMail reads as the last mail.
                result = openMail(rest.isEmpty() ? -1 : Integer.parseInt(rest));
                break;
            case "devicelog":
                deviceLog(rest);
                break;
            case "server":
                result = invokeServer(rest);
                break;
            case "permission":
                permission(rest);
                break;
            default:
                // Any other command must be Bridge.method followed by its arguments.
                result = bridge(cmd, rest);
        }
        // Every command ends with settle, so the activities it started or finished are handled
        // before the next line runs.
        settle();
        if (result != null) {
            print("returned " + result);
        }
        return result;
    }

    private void print(String s) {
        System.out.println(s);
        out.append(s).append('\n');
    }

    // ---------------------------------------------------------------- bridge calls (Unity's C#)

    private Object bridge(String call, String rest) {
        // Takes the first public static method with the right name whose count of non-Context
        // parameters equals the number of tokens. Each Context parameter gets the game activity,
        // so a script never passes one. Example: a method taking (Activity, String) called with
        // one token gets the game activity and that token.
        int dot = call.indexOf('.');
        if (dot < 0 || !BRIDGES.containsKey(call.substring(0, dot))) {
            throw new IllegalArgumentException("unknown command " + call);
        }
        List<String> args = tokens(rest);
        try {
            Class<?> cls = Class.forName(BRIDGES.get(call.substring(0, dot)));
            String name = call.substring(dot + 1);
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                long plain = Arrays.stream(types).filter(t -> !android.content.Context.class.isAssignableFrom(t)).count();
                if (plain != args.size()) {
                    continue;
                }
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    if (android.content.Context.class.isAssignableFrom(types[i])) {
                        values[i] = gameActivity();
                    } else {
                        values[i] = convert(args.get(next++), types[i]);
                    }
                }
                // Exceptions thrown inside the method arrive wrapped as InvocationTargetException.
                // These and other reflective failures are printed with their cause, and the call
                // returns null instead of stopping the script.
                return m.invoke(null, values);
            }
            // Thrown inside the try but not caught there, because it is not a reflective
            // exception, so it stops the script.
            throw new IllegalArgumentException("no method " + call + " with " + args.size() + " arguments");
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            print("threw " + cause);
            return null;
        }
    }

    /**
     * Parses a token for the primitive parameter types. Any other type gets the token as a String,
     * with the word null meaning a null reference. A bad number throws NumberFormatException,
     * which bridge does not catch. For booleans, anything other than "true" in any case becomes
     * false.
     */
    private static Object convert(String s, Class<?> type) {
        if (type == float.class) {
            return Float.parseFloat(s);
        } else if (type == int.class) {
            return Integer.parseInt(s);
        } else if (type == long.class) {
            return Long.parseLong(s);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(s);
        }
        return "null".equals(s) ? null : s;
    }

    /** Splits arguments: a JSON object or array, a "quoted string" or a plain word each. */
    static List<String> tokens(String s) {
        List<String> list = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            // A JSON value runs to the bracket that closes its first one. Braces and brackets are
            // counted together, and any inside quoted strings are ignored, with escaped characters
            // skipped. An unclosed value takes the rest of the line. Example: {"a":"}"} x gives
            // {"a":"}"} and x.
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                for (; i < s.length(); i++) {
                    char d = s.charAt(i);
                    if (quoted) {
                        if (d == '\\') {
                            i++;
                        } else if (d == '"') {
                            quoted = false;
                        }
                    } else if (d == '"') {
                        quoted = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if ((d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
                list.add(s.substring(start, i));
            } else if (c == '"') {
                i++;
                StringBuilder sb = new StringBuilder();
                for (; i < s.length() && s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    sb.append(s.charAt(i));
                }
                i++;
                list.add(sb.toString());
            } else {
                // A plain word runs to the next whitespace.
                while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                list.add(s.substring(start, i));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- the player

    /** The open dialog over the top activity (a lower activity's dialog stays behind the top one). */
    public Dialog dialog() {
        // Robolectric's latest dialog is used if it is over the top activity; otherwise the shown
        // dialogs are searched from the end of the list.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (isOver(latest)) {
            return latest;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (isOver(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Unwraps ContextWrappers until an Activity or a non-wrapper is reached. A dialog whose
     * context leads to no activity counts as over the top; otherwise its activity must be the top
     * one.
     */
    private boolean isOver(Dialog d) {
        if (d == null || !d.isShowing()) {
            return false;
        }
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    /** Finds a view by its id name or its text: in the open dialog first, then in the top activity. */
    public View find(String idOrText) {
        // Dialog views come first, so a name that exists both there and in the activity finds the
        // dialog's view.
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View v = find(d.getWindow().getDecorView(), idOrText);
            if (v != null) {
                return v;
            }
        }
        return top() == null ? null : find(top().getWindow().getDecorView(), idOrText);
    }

    private View find(View root, String idOrText) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when no id has that name, and then only text is searched. An id
        // whose view is missing or hidden also falls back to a text search.
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return findText(root, idOrText);
    }

    /**
     * Depth-first and skips hidden subtrees. The view's trimmed text is compared ignoring case, so
     * "ok" finds a button showing " OK ".
     */
    private View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String idOrText) {
        // A missing view throws, but a refused tap below only prints, so a script can check that a
        // tap is refused without stopping.
        View v = find(idOrText);
        if (v == null) {
            throw new IllegalStateException("nothing to tap: " + idOrText);
        }
        // A tap on a view without its own listener reaches the parent that has one (a row, a check area).
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // A player can't tap a disabled or unclickable view, nor one behind an open dialog.
        Dialog d = dialog();
        // A view counts as behind an open dialog when its root is not that dialog's decor view, so
        // while a dialog is open only its own views can be tapped.
        if (!v.isEnabled() || !v.isClickable() || d != null && v.getRootView() != d.getWindow().getDecorView()) {
            print("can't tap " + idOrText);
            return;
        }
        v.performClick();
    }

    /** Taps the link (a clickable span) that covers the given words in a text view. */
    public void link(String idOrText, String words) {
        View v = find(idOrText);
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof android.text.Spanned)) {
            throw new IllegalStateException("no text with links: " + idOrText);
        }
        android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
        // Uses the first clickable span over the first place the words occur. If the words are
        // absent, at is -1 and the check below throws before any span is used.
        int at = text.toString().indexOf(words);
        android.text.style.ClickableSpan[] spans = text.getSpans(at, at + words.length(), android.text.style.ClickableSpan.class);
        if (at < 0 || spans.length == 0) {
            throw new IllegalStateException("no link on: " + words);
        }
        spans[0].onClick(v);
    }

    /** result CODE [JSON extras]: answers the oldest activity started outside the program for a result. */
    private void result(String rest) {
        // The first token is the result code. An optional second token must be a JSON object, and
        // each value is put into the data intent as a string. Example: result -1 {"k":"v"} answers
        // with RESULT_OK and extra k = "v".
        List<String> p = tokens(rest);
        Intent data = null;
        if (p.size() > 1) {
            data = new Intent();
            JsonObject extras = JsonParser.parseString(p.get(1)).getAsJsonObject();
            for (String key : extras.keySet()) {
                data.putExtra(key, extras.get(key).getAsString());
            }
        }
        answer(Integer.parseInt(p.get(0)), data);
    }

    private void answer(int resultCode, Intent data) {
        if (external.isEmpty()) {
            throw new IllegalStateException("no activity waits for a result");
        }
        // First in, first out: the oldest waiting request gets the answer, delivered straight to
        // its caller with no lifecycle change.
        Running r = external.remove(0);
        shadowOf(r.caller).callOnActivityResult(r.requestCode, resultCode, data);
    }

    /**
     * permission grant|deny NAME...: the player grants or denies those permissions (in the system's
     * permission prompt or the app's settings page); a prompt the top activity opened is answered.
     */
    private void permission(String rest) {
        // Changes the app-wide grant state first. If the top activity's last request has not been
        // answered, it then calls onRequestPermissionsResult with each requested permission's
        // current state. So a permission not named on this line reports whatever state it had
        // before.
        List<String> p = tokens(rest);
        String[] names = p.subList(1, p.size()).toArray(new String[0]);
        if ("grant".equals(p.get(0))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != answeredPermissions) {
            answeredPermissions = request;
            Activity asking = top();
            // If the prompt was queued as an external activity, it is removed here so a later
            // result line does not answer it.
            external.removeIf(r -> r.caller == asking && r.requestCode == request.requestCode);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = top().checkSelfPermission(request.requestedPermissions[i]);
            }
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Installs an app (by package name) on the device. */
    public void install(String packageName) {
        // Registers a package record with its application info and one activity named packageName
        // plus ".MainActivity". The share test relies on this to make the Facebook app count as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".MainActivity";
        info.activities = new ActivityInfo[]{activity};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Reads a mail in the stub server's outbox and opens its link (if it has one), as the player would in a browser. */
    public String openMail(int index) {
        List<Outbox.Mail> mails = server.outbox().all();
        // A negative index counts from the end, so -1 is the last mail.
        Outbox.Mail mail = mails.get(index < 0 ? mails.size() + index : index);
        print("mail to " + mail.to + ": " + mail.subject + "\n  " + mail.body);
        if (mail.link == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(mail.link).openConnection();
            // The link is fetched with a plain GET. The error stream is read for status 400 and
            // above, because getInputStream throws there. The result is the status code followed
            // by the trimmed body.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code in the last mail of the outbox (what the player reads for ${mail-code}). */
    private String mailCode() {
        Outbox.Mail mail = server.outbox().last();
        // Takes the first six-digit number that stands alone as a word in the last mail's body.
        // With no mail the text is empty and it throws too. Example: "Your code is 482913." gives
        // 482913.
        Matcher m = Pattern.compile("\\b\\d{6}\\b").matcher(mail == null ? "" : mail.body);
        if (!m.find()) {
            throw new IllegalStateException("no code in the last mail");
        }
        return m.group();
    }

    /** Writes a PNG of the game screen to path, as Unity's screen capture does before the game shares it. */
    private void screenshot(String path) {
        View screen = gameActivity().getWindow().getDecorView();
        // A view not yet laid out has zero width or height, which createBitmap rejects, so each
        // size is at least 1.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends a line to the device log that the logcat stand-in prints. */
    private void deviceLog(String line) {
        // The file path comes from the LOGCAT_DEVICE_LOG environment variable. Lines are appended,
        // so lines written earlier in the run stay in the file.
        String path = System.getenv("LOGCAT_DEVICE_LOG");
        if (path == null) {
            throw new IllegalStateException("LOGCAT_DEVICE_LOG is not set");
        }
        try (FileWriter w = new FileWriter(new File(path), true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** server METHOD ARGS: a host-side call on the stub server (e.g. a config change). */
    private Object invokeServer(String rest) {
        // Picks the first public StubServer method with that name and argument count, converting
        // each token by its parameter type. Unlike bridge calls, a failure inside the method stops
        // the script.
        List<String> p = tokens(rest);
        for (Method m : StubServer.class.getMethods()) {
            if (m.getName().equals(p.get(0)) && m.getParameterCount() == p.size() - 1) {
                Object[] values = new Object[m.getParameterCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(p.get(i + 1), m.getParameterTypes()[i]);
                }
                try {
                    return m.invoke(server, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no server method " + p.get(0));
    }

    // ---------------------------------------------------------------- what the screen shows

    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        // The top activity's class name, or "-" when no activity is left.
        sb.append("screen: ").append(top == null ? "-" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            List<Fragment> fragments = top.getFragmentManager().getFragments();
            for (Fragment f : fragments) {
                // Only framework fragments that are added and not hidden are listed.
                if (f.isAdded() && !f.isHidden()) {
                    sb.append("  fragment: ").append(f.getClass().getSimpleName()).append('\n');
                }
            }
            texts(top.getWindow().getDecorView(), sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("  dialog: ").append(d.getClass().getSimpleName()).append('\n');
            if (d.getWindow() != null) {
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        // Hidden views and everything under them are left out.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            // A web view shows its last loaded URL, or (html) when no URL was loaded.
            sb.append("    [web] ").append(url == null ? "(html)" : url).append('\n');
        } else if (v instanceof TextView) {
            // Whitespace runs become single spaces and empty texts are skipped; editable fields
            // are marked [edit].
            String text = ((TextView) v).getText().toString().replaceAll("\\s+", " ").trim();
            if (!text.isEmpty()) {
                sb.append("    ").append(v instanceof EditText ? "[edit] " : "").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Everything the host printed, for tests. */
    public String output() {
        return out.toString();
    }
}
