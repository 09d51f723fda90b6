/*
 * Drives the SDK's init call through the test host and checks which screen or dialog ends up on
 * top and what the game receives as OnInit. Each test runs init with initParams for a game name
 * and channel, waits fixed delays for the UI to settle, then taps views by id or text and reads
 * the sent messages. Stored state lasts across restart(), so consent given once lets a later run
 * skip the privacy page. Configs set on the stub server before init decide success. Failing cases
 * expect an empty OnInit string, and successful ones expect a non-empty JSON object.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.pelnera.stub.server.StubServer;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;

import org.junit.Test;

import java.util.List;

/** MTSDKHelper.init, the privacy consent and the configs from the server. */
public class InitTest extends GameTestBase {

    @Test
    public void firstRunShowsThePrivacyPageAndAcceptingGivesOnInitWithData() {
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        assertTrue(host.top() instanceof UserPrivacyProtocolActVer2);
        // The privacy page holds init back, so no OnInit may reach the game before the user
        // accepts.
        assertTrue(sent("OnInit").isEmpty());

        host.tap("btn_mts_user_privacy_accept");
        host.waitMs(500);
        assertTrue(host.top() instanceof XGameActivity);
        List<String> onInit = sent("OnInit");
        assertEquals(1, onInit.size());
        // Parsing checks that the payload is a real JSON object with at least one entry, not just
        // non-empty text.
        assertTrue(JsonParser.parseString(onInit.get(0)).isJsonObject());
        assertFalse(JsonParser.parseString(onInit.get(0)).getAsJsonObject().entrySet().isEmpty());
    }

    @Test
    public void theProtocolLinksOpenTheAccountServersPages() {
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        // Follows the clickable text labelled "User Agreement" inside the intro view rather than
        // tapping a separate view id.
        host.link("tv_mts_agree_intro_detail", "User Agreement");
        host.waitMs(600);
        assertTrue(host.top() instanceof FullScreenWebViewAct);
        assertNull(host.dialog());
        WebView web = host.top().findViewById(com.velvibex.overseas.micasdk.R.id.wv_mts_full_web_content);
        // The page URL is the stub server's base plus account/agreement/user, so the agreement
        // links are built from the server base URL the SDK was given.
        assertEquals(host.server().baseUrl() + "account/agreement/user", shadowOf(web).getLastLoadedUrl());
        host.tap("ll_mts_full_web_title_back");
        host.waitMs(300);
        assertTrue(host.top() instanceof UserPrivacyProtocolActVer2);
        host.link("tv_mts_agree_intro_detail", "Privacy Policy");
        host.waitMs(600);
        assertNull(host.dialog());
        web = host.top().findViewById(com.velvibex.overseas.micasdk.R.id.wv_mts_full_web_content);
        assertEquals(host.server().baseUrl() + "account/agreement/privacy", shadowOf(web).getLastLoadedUrl());
        // Back closes the privacy web page. Accepting afterwards must still give exactly one
        // OnInit, so leaving and returning does not start init twice.
        host.exec("back");
        host.waitMs(300);
        host.tap("btn_mts_user_privacy_accept");
        host.waitMs(500);
        assertEquals(1, sent("OnInit").size());
    }

    @Test
    public void aSecondRunSkipsThePrivacyPageAndInitSuccessReachesTheGameOnce() throws Exception {
        initAndAccept();
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        assertEquals(1, sent("OnInit").size());

        // restart() keeps the stored consent, so the init that follows goes straight to the game
        // activity with no privacy page.
        restart();
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        assertTrue(host.top() instanceof XGameActivity);
        assertEquals(1, sent("OnInit").size());
        assertFalse(sent("OnInit").get(0).isEmpty());
    }

    @Test
    public void channelThreeShowsTheFirstPrivacyPageAndItsAcceptAlsoInits() {
        // Channel "3" shows UserPrivacyProtocolAct instead of the Ver2 page that channel "1"
        // shows, and its accept button has the same id.
        host.exec("MTSDKHelper.init " + initParams("pelnera", "3"));
        host.waitMs(500);
        assertTrue(host.top() instanceof UserPrivacyProtocolAct);
        assertTrue(host.screen().contains("User Agreement"));
        host.tap("btn_mts_user_privacy_accept");
        host.waitMs(500);
        assertEquals(1, sent("OnInit").size());
        assertFalse(sent("OnInit").get(0).isEmpty());
    }

    @Test
    public void refusingThePrivacyPageAsksToExit() {
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        host.tap("btn_mts_user_privacy_refuse");
        host.waitMs(100);
        // Refusing asks for confirmation in a two-button dialog. Cancel leaves the user on the
        // privacy page, with init still pending.
        assertTrue(host.dialog() instanceof TwoBtnNoticeDialog);
        host.tap("Cancel");
        host.waitMs(100);
        assertTrue(host.top() instanceof UserPrivacyProtocolActVer2);
        assertTrue(sent("OnInit").isEmpty());
    }

    @Test
    public void badParamsShowTheRetryDialogAndSendAnEmptyOnInit() {
        // An empty first parameter fails at once: the retry dialog shows, and the game gets one
        // empty OnInit.
        host.exec("MTSDKHelper.init " + initParams("", "1"));
        host.waitMs(300);
        assertTrue(host.dialog() instanceof OneBtnNoticeSmallBtnDialog);
        assertEquals(List.of(""), sent("OnInit"));
        // Dismissing the first dialog lets the second check see the dialog raised by the next
        // call, not this one.
        host.dialog().dismiss();

        // A channel that is not a number ("one") fails the same way, and each failure appends its
        // own empty OnInit.
        host.exec("MTSDKHelper.init " + initParams("pelnera", "one"));
        host.waitMs(300);
        assertTrue(host.dialog() instanceof OneBtnNoticeSmallBtnDialog);
        assertEquals(List.of("", ""), sent("OnInit"));
    }

    @Test
    public void onAFirstRunWithTheServerDownInitFailsAndRetryAfterItIsUpSendsTheDeviceId() throws Exception {
        String params = initParams("pelnera", "1");
        int port = Integer.parseInt(host.server().baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        // The server is stopped before init, so the config fetch on a first run cannot succeed.
        host.server().stop();
        host.exec("MTSDKHelper.init " + params);
        host.waitMs(800);
        // The privacy page still appears without the server. Only after accepting does the fetch
        // fail, raising the retry dialog and an empty OnInit.
        host.tap("btn_mts_user_privacy_accept");
        host.waitMs(800);
        assertTrue(host.dialog() instanceof OneBtnNoticeSmallBtnDialog);
        assertEquals(List.of(""), sent("OnInit"));

        // The new server listens on the same port, so Retry reaches it through the base URL the
        // SDK already holds.
        StubServer again = StubServer.start(port);
        try {
            // With no notice config, the later login opens straight on the login page, where the
            // guest button is, and skips the announcement.
            again.removeConfig("pelnera", 1, "notice");
            host.tap("Retry");
            host.waitMs(800);
            List<String> onInit = sent("OnInit");
            assertEquals(2, onInit.size());
            // The second OnInit, sent by the successful retry, carries a non-empty DEVICE_ID.
            assertFalse(JsonParser.parseString(onInit.get(1)).getAsJsonObject().get("DEVICE_ID").getAsString().isEmpty());
            // Waits more than a second so the login call is not dropped as too close to the
            // previous SDK call.
            host.waitMs(1100);
            host.exec("MTSDKHelper.login");
            host.waitMs(600);
            host.tap("btn_mts_guest_login");
            host.waitMs(600);
            assertEquals(1, sent("OnLogin").size());
        } finally {
            again.stop();
        }
    }

    @Test
    public void configsKeepTheirDefaultsForMissingKeysAndABrokenEntryFailsInitOnly() throws Exception {
        // Removing fb_android_switch lets its default, which reads as on, survive. Setting
        // is_check_age to 1 makes isCheckAge true.
        host.server().removeConfig("pelnera", 1, "fb_android_switch");
        host.server().setConfig("pelnera", 1, "is_check_age", 1);
        initAndAccept();
        assertTrue(ConfigsHelper.getInstance().isFbAndroidSwitchOn());
        assertTrue(ConfigsHelper.getInstance().isCheckAge());
        assertEquals(1, sent("OnInit").size());

        restart();
        // A notice given with no update time breaks config parsing. Init then fails with an empty
        // OnInit and the retry dialog, while the earlier keys stay as they were.
        host.server().setConfig("pelnera", 1, "notice", "<p>no update_time</p>");
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        assertEquals(List.of(""), sent("OnInit"));
        assertTrue(host.dialog() instanceof OneBtnNoticeSmallBtnDialog);
    }
}
