/*
 * Covers the SDK calls beyond login and pay: game resource URLs, collect-resource lookups with
 * audit server switching, manual server switching, exit, runtime permissions, language, the log
 * switches and event tracking. Most tests accept init first, then poll with until() for the
 * message the game should receive and compare the newest one. Extra stub servers are started on
 * port 0, read back through baseUrl(), and stopped in finally blocks. The SDK keeps configs and
 * base URLs in singletons such as ConfigsHelper and InterfaceImpl, and the tests read them
 * directly to confirm a switch took effect.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.pelnera.stub.server.StubServer;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

import java.util.List;

/** Resource URLs, collect resources, server switch, exit, permissions, language, log, track. */
public class MiscJobsTest extends GameTestBase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;

    private void logIn() throws Exception {
        host.server().createEmailAccount("tom+1@pelnera.net", "secret1", true);
        // The '+' in the email is written as %2B in the query, and the password is sent as its
        // MD5U.encrypt digest.
        logIn("login/email?email=tom%2B1@pelnera.net&psw=" + MD5U.encrypt("secret1"));
    }

    private static String last(String method) {
        List<String> list = sent(method);
        // Returns null when nothing was sent, so a missing reply fails the comparison instead of
        // throwing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private String switchJson(String base) {
        return "{\"SDK_ACCOUNT_BASE_URL\":\"" + base + "account/\",\"SDK_OTHER_BASE_URL\":\"" + base + "other/\""
                + ",\"SDK_PAY_BASE_URL\":\"" + base + "pay/\",\"SDK_CONFIG_BASE_URL\":\"" + base + "config/\""
                + ",\"SDK_CS_BASE_URL\":\"" + base + "cs/\"}";
    }

    @Test
    public void gameResUrlsCarryChannelAndAccountNameAfterInitOnly() throws Exception {
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        // Before the privacy page is accepted, the resource call answers at once with "".
        host.exec("MTSDKHelper.getGameResUrls 1");
        assertEquals(List.of(""), sent("OnGetGameResUrls"));

        until(() -> host.find("btn_mts_user_privacy_accept") != null);
        host.exec("tap btn_mts_user_privacy_accept");
        until(() -> !sent("OnInit").isEmpty());
        logIn();
        host.exec("MTSDKHelper.getGameResUrls 1");
        String staticBase = host.server().baseUrl() + "static/";
        // Each URL gains the channel, the type and the account name, percent-encoded, so '+'
        // becomes %2B and '@' becomes %40.
        String query = "?game_channel_id=1&type_id=1&u=tom%2B1%40pelnera.net";
        assertEquals("{\"faq\":\"" + staticBase + "faq.html" + query + "\",\"event\":\"" + staticBase + "event.html" + query + "\"}",
                last("OnGetGameResUrls"));

        // With game_resource removed and init run again, the stored list empties and the call
        // answers "".
        host.server().removeConfig("pelnera", 1, "game_resource");
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        until(() -> ConfigsHelper.getInstance().getGameResJa().size() == 0);
        host.exec("MTSDKHelper.getGameResUrls 1");
        assertEquals("", last("OnGetGameResUrls"));
    }

    @Test
    public void collectResAnswersAndAnAuditSwitchesServersFirst() throws Exception {
        initAndAccept();
        host.exec("MTSDKHelper.getCollectRes u1");
        until(() -> !sent("OnGetCollectRes").isEmpty());
        // Both sides are parsed before comparing, so the key order of the reply does not matter.
        assertEquals(JsonParser.parseString("{\"is_audit\":0,\"game_channel_id\":1,\"uid\":\"u1\"}"),
                JsonParser.parseString(last("OnGetCollectRes")));

        host.server().setAudit(1, true);
        // In audit mode with empty audit URLs, the lookup answers "".
        host.server().setAuditUrls("", "", "");
        host.exec("MTSDKHelper.getCollectRes u1");
        until(() -> sent("OnGetCollectRes").size() == 2);
        assertEquals("", last("OnGetCollectRes"));

        StubServer audit = StubServer.start(0);
        try {
            String auditBase = audit.baseUrl();
            // With real audit URLs, the reply reports is_audit 1 and the SDK moves its base URLs
            // to the audit server.
            host.server().setAuditUrls(auditBase + "account/", auditBase + "other/", auditBase + "pay/");
            host.exec("MTSDKHelper.getCollectRes u1");
            until(() -> sent("OnGetCollectRes").size() == 3);
            assertEquals(JsonParser.parseString("{\"is_audit\":1,\"game_channel_id\":1,\"uid\":\"u1\"}"),
                    JsonParser.parseString(last("OnGetCollectRes")));
            assertEquals(auditBase + "pay/", InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL));
            // The config base URL takes the audit account URL, not a separate config path.
            assertEquals(auditBase + "account/", InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL));
        } finally {
            audit.stop();
        }
    }

    @Test
    public void changeServerFetchesTheNewServersConfigsOrFails() throws Exception {
        initAndAccept();
        StubServer x = StubServer.start(0);
        try {
            // The new server serves a single resource entry, "x", so a successful switch shows up
            // in getGameResUrls.
            x.setConfig("pelnera", 1, "game_resource", JsonParser.parseString("[{\"k\":\"x\",\"v\":\"http://x/res\"}]"));
            host.exec("MTSDKHelper.changeSDKServerForX " + switchJson(x.baseUrl()));
            until(() -> !sent("OnChangeSDKServerForX").isEmpty());
            assertEquals(List.of("1"), sent("OnChangeSDKServerForX"));
            // The CS library takes its base URL from SDK_CS_BASE_URL in the switch JSON.
            assertEquals(x.baseUrl() + "cs/", CSLib.getInstance().getCsBaseUrl());
            host.exec("MTSDKHelper.getGameResUrls 1");
            // This URL has no u parameter, because no account logs in during this test.
            assertEquals("{\"x\":\"http://x/res?game_channel_id=1&type_id=1\"}", last("OnGetGameResUrls"));

            x.setConfig("pelnera", 1, "notice", "<p>no update_time</p>");
            host.exec("MTSDKHelper.changeSDKServerForX " + switchJson(x.baseUrl()));
            until(() -> sent("OnChangeSDKServerForX").size() == 2);
            // The extra wait after the second reply makes sure no third message follows a failed
            // switch before the whole list is compared.
            host.waitMs(300);
            assertEquals(List.of("1", "0"), sent("OnChangeSDKServerForX"));

            // When the server no longer knows the channel, the switch also answers "0".
            x.removeChannel("pelnera", 1);
            host.exec("MTSDKHelper.changeSDKServerForX " + switchJson(x.baseUrl()));
            until(() -> sent("OnChangeSDKServerForX").size() == 3);
            assertEquals("0", last("OnChangeSDKServerForX"));
        } finally {
            x.stop();
        }
    }

    @Test
    public void exitGameAsksAndOnlyConfirmFinishesTheGame() throws Exception {
        initAndAccept();
        Activity game = host.gameActivity();
        host.exec("MTSDKHelper.exitGame");
        assertTrue(host.screen().contains("Are you sure you want to exit the game?"));
        host.exec("tap Cancel");
        // Cancel leaves the game running. Only Confirm destroys the activity.
        assertFalse(game.isFinishing());
        host.exec("MTSDKHelper.exitGame");
        host.exec("tap Confirm");
        assertTrue(game.isDestroyed());
    }

    @Test
    public void permissionsGrantedRefusedOptionalAndRefusedNecessaryThroughTheSettings() throws Exception {
        initAndAccept();
        host.exec("MTSDKHelper.requestPermissionsNecessary");
        host.exec("MTSDKHelper.requestPermissionsOptional");
        // The two helper calls answer at once with all-success, marked "1" for necessary and "0"
        // for optional.
        assertEquals(List.of("{\"PERMISSION_IS_NECESSARY\":\"1\"}", "{\"PERMISSION_IS_NECESSARY\":\"0\"}"),
                sent("OnPermissionAllSuccess"));

        MicaSDK.getInstance().requestPermissions(new String[]{CAMERA}, false);
        host.exec("permission grant " + CAMERA);
        assertEquals(3, sent("OnPermissionAllSuccess").size());

        // Camera granted and microphone denied gives OnPermissionPartFail, with success and
        // failure arrays and the necessary flag "0".
        MicaSDK.getInstance().requestPermissions(new String[]{CAMERA, MIC}, false);
        host.exec("permission deny " + MIC);
        String part = "{\"PERMISSION_IS_NECESSARY\":\"%s\",\"PERMISSION_SUCCESS_ARR\":[\"" + CAMERA
                + "\"],\"PERMISSION_FAILED_ARR\":[\"" + MIC + "\"]}";
        assertEquals(List.of(String.format(part, "0")), sent("OnPermissionPartFail"));

        MicaSDK.getInstance().requestPermissions(new String[]{CAMERA, MIC}, true);
        host.exec("permission deny " + MIC);
        // When the request is necessary, a denial first shows a dialog naming the missing
        // permission. Cancel then sends the part-fail with flag "1".
        assertTrue(host.screen().contains("needs these permissions to run: RECORD_AUDIO"));
        host.exec("tap Cancel");
        assertEquals(String.format(part, "1"), last("OnPermissionPartFail"));

        MicaSDK.getInstance().requestPermissions(new String[]{MIC}, true);
        host.exec("permission deny " + MIC);
        // Settings opens the app's details page. Granting there and returning with result 0 counts
        // as all-success, with no extra part-fail.
        host.exec("tap Settings");
        List<android.content.Intent> started = host.externalIntents();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.get(started.size() - 1).getAction());
        host.exec("permission grant " + MIC);
        host.exec("result 0");
        assertEquals(4, sent("OnPermissionAllSuccess").size());
        assertEquals(2, sent("OnPermissionPartFail").size());
    }

    @Test
    public void changeLanguageSwitchesTheLocaleAndStoresTheCode() throws Exception {
        initAndAccept();
        host.exec("MTSDKHelper.changeSDKLanguage ja");
        assertEquals("ja", ConfigsHelper.getInstance().getLanguageCode(host.gameActivity()));
        // Both the stored language code and the activity's first locale become "ja".
        assertEquals("ja", host.gameActivity().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void openLogcatTurnsTheSdkLogsOn() throws Exception {
        // The log flags are static, so they are cleared before and after the test, and other tests
        // never see logging left on.
        LogU.isOpenLog = false;
        LogCatU.isOpenLog = false;
        host.exec("MTSDKHelper.openLogcat");
        assertTrue(LogU.isOpenLog && LogCatU.isOpenLog);
        LogU.isOpenLog = false;
        LogCatU.isOpenLog = false;
    }

    @Test
    public void trackEventsAreParsedAndMalformedJsonThrowsToTheCaller() throws Exception {
        MTSDKHelper.trackRoleCreate("{\"role_id\":\"r1\",\"role_name\":\"Tom\"}");
        MTSDKHelper.trackRoleEnterGame("{\"role_id\":\"r1\"}");
        MTSDKHelper.trackRoleLevelUp("{\"role_id\":\"r1\",\"level\":\"2\"}");
        MTSDKHelper.track("first_pay", "{\"amount\":\"4.99\"}");
        // The track calls parse their JSON in the caller's thread. A truncated object or an array
        // instead of an object throws JsonSyntaxException out of MTSDKHelper.
        assertThrows(JsonSyntaxException.class, () -> MTSDKHelper.trackRoleLevelUp("{\"level\":"));
        assertThrows(JsonSyntaxException.class, () -> MTSDKHelper.track("e", "[1,2]"));
    }
}
