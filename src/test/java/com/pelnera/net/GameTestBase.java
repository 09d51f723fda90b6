package com.pelnera.net;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnera.net.start.Host;
import com.unity3d.player.UnityPlayer;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the program for each test as the start does (stub server, application, game activity), with
 * the SDK's singletons fresh: Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /** The SDK's singletons whose state a test must not inherit. */
    private static final String[] SINGLETONS = {
            "com.velvibex.overseas.micasdk.sdk.InterfaceImpl",
            "com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper",
            "com.velvibex.overseas.micasdk.ui.pay.PayHelper",
            "com.velvibex.overseas.micasdk.third.pay.GooglePlayBillingHelper",
            "com.velvibex.overseas.micasdk.third.login.GoogleLoginV1",
            "com.velvibex.overseas.micasdk.third.login.GoogleLoginV2",
            "com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper",
            "com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper",
            "com.velvibex.cs.sdk.CSLib",
    };

    protected Host host;

    @Before
    public void startProgram() throws Exception {
        for (String name : SINGLETONS) {
            resetSingleton(Class.forName(name));
        }
        UnityPlayer.clearMessages();
        host = Host.start();
    }

    /** Starts the program again on the same device (its stored data stays) and servers, as after a restart of the game. */
    protected void restart() throws Exception {
        for (String name : SINGLETONS) {
            resetSingleton(Class.forName(name));
        }
        UnityPlayer.clearMessages();
        host = Host.start(host.server());
    }

    @After
    public void stopProgram() {
        host.close();
    }

    /** Gives the singleton instance the field values of a newly made one. */
    static void resetSingleton(Class<?> cls) throws Exception {
        Object instance = cls.getMethod("getInstance").invoke(null);
        Constructor<?> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object fresh = ctor.newInstance();
        for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(fresh);
                // A final listener the instance made of its own class calls back into it: keep the singleton's.
                if (Modifier.isFinal(f.getModifiers()) && value != null && value.getClass().getEnclosingClass() == c) {
                    continue;
                }
                f.set(instance, value);
            }
        }
    }

    /** Calls a method the SDK keeps to itself (no argument). */
    protected static Object call(Object target, String method) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return m.invoke(target);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The init params a game passes, pointing at the stub server. */
    protected String initParams(String gameName, String channelId) {
        String base = host.server().baseUrl();
        return "{\"GAME_NAME\":\"" + gameName + "\",\"GAME_CHANNEL_ID\":\"" + channelId + "\",\"LANGUAGE_TYPE\":\"en\""
                + ",\"SDK_ACCOUNT_BASE_URL\":\"" + base + "account/\",\"SDK_OTHER_BASE_URL\":\"" + base + "other/\""
                + ",\"SDK_PAY_BASE_URL\":\"" + base + "pay/\",\"SDK_CONFIG_BASE_URL\":\"" + base + "config/\""
                + ",\"SDK_CS_BASE_URL\":\"" + base + "cs/\",\"SDK_CS_OSS_URL\":\"" + base + "oss/\""
                + ",\"SDK_STATIC_BASE_URL\":\"" + base + "static/\""
                + ",\"EXTEND\":\"{\\\"google_server_client_id\\\":\\\"stub-google-client-id\\\"}\"}";
    }

    /** Lets time pass until done holds (20 s at most: the first requests of a run may be slow). */
    protected void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.waitMs(100);
        }
    }

    /** Inits the SDK with good params and accepts the privacy page on a first run. */
    protected void initAndAccept() {
        initAndAccept("1");
    }

    protected void initAndAccept(String channelId) {
        host.exec("MTSDKHelper.init " + initParams("pelnera", channelId));
        until(() -> host.find("btn_mts_user_privacy_accept") != null);
        host.tap("btn_mts_user_privacy_accept");
        until(() -> !sent("OnInit").isEmpty());
    }

    /** A stub server call ("path?query"), as the SDK's clients make it. */
    protected JsonObject post(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server().baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs in as the login pages do after the server's answer (account/"path?query"): user saved, login state on. */
    protected User logIn(String pathAndQuery) throws Exception {
        User user = new Gson().fromJson(post("account/" + pathAndQuery).get("data"), User.class);
        UserHelper.getInstance().saveUser(host.gameActivity(), user);
        UserHelper.getInstance().setIsOnLoginState(true);
        return user;
    }

    /** The messages sent to Unity with that method name, oldest first. */
    protected static List<String> sent(String method) {
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            if (m[1].equals(method)) {
                list.add(m[2]);
            }
        }
        return list;
    }

    /** The page last handed to that WebView, read as a browser reads a data URL. */
    protected String page(String webViewId) {
        ShadowWebView.LoadData data = shadowOf((WebView) host.find(webViewId)).getLastLoadData();
        return "base64".equals(data.encoding)
                ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
    }
}
