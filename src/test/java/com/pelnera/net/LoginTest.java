/*
 * Exercises the SDK's guest, email, Google and Facebook logins, the announcement page, login by a
 * saved token, account switch and logout, all through the test host. Before each test the device
 * account lists are cleared, init is accepted and the notice config removed, so login opens on the
 * login fragment unless a test sets a notice again. Each SDK call is spaced out, and the UI is
 * given time after each tap. Checks read the host's screen dump, which names the current fragment,
 * and the JSON the game receives. A session's token is read back by asking the SDK for it and
 * taking the newest OnGetUserToken reply.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.DeviceFacebookAccounts;
import com.google.android.gms.auth.api.signin.DeviceGoogleAccounts;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnera.stub.server.StubServer;
import com.velvibex.baselib.utils.HtmlAdaptU;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Login, logout / switch and the user token. */
public class LoginTest extends GameTestBase {

    @Before
    public void ready() {
        DeviceGoogleAccounts.clear();
        DeviceFacebookAccounts.clear();
        initAndAccept();
        // The notice is removed only after init, and login reads it again. Any test that wants the
        // announcement must set the notice before its own login call.
        host.server().removeConfig("pelnera", 1, "notice");
    }

    /** A guarded game call (InterfaceImpl drops calls less than a second apart). */
    private void game(String call) {
        host.waitMs(1100);
        host.exec("MTSDKHelper." + call);
        // The 600 ms after the call lets the page or message it triggers appear before the test
        // looks.
        host.waitMs(600);
    }

    private void tap(String id) {
        host.tap(id);
        host.waitMs(600);
    }

    private boolean shows(String text) {
        return host.screen().contains(text);
    }

    private JsonObject lastLogin() {
        List<String> all = sent("OnLogin");
        // Takes the newest OnLogin. It throws if none was sent, because index size-1 is then -1.
        return JsonParser.parseString(all.get(all.size() - 1)).getAsJsonObject();
    }

    private String token() {
        // The reply is read right after exec, so the token request must answer before exec
        // returns. Tests expect "" when no user is logged in.
        host.exec("MTSDKHelper.getUserToken");
        List<String> all = sent("OnGetUserToken");
        return all.get(all.size() - 1);
    }

    @Test
    public void guestLoginSendsOnLoginWithTheUserAndClosesTheSdkPage() {
        game("login");
        assertTrue(shows("fragment: LoginPreFrag"));
        tap("btn_mts_guest_login");
        JsonObject user = lastLogin();
        assertEquals("guest", user.get("ACCOUNT_TYPE").getAsString());
        assertFalse(user.get("TOKEN").getAsString().isEmpty());
        assertTrue(host.top() instanceof XGameActivity);
        // The token the SDK reports on request must equal the TOKEN sent in OnLogin.
        assertEquals(user.get("TOKEN").getAsString(), token());
    }

    @Test
    public void emailLoginNeedsBothFieldsAndAWrongPasswordShowsTheServersMessage() {
        host.server().createEmailAccount("mia@pelnera.test", "secret1", true);
        game("login");
        // The login button stays disabled until both the email and password fields hold text.
        assertFalse(host.find("btn_mts_login").isEnabled());
        host.exec("type edt_mts_login_email mia@pelnera.test");
        assertFalse(host.find("btn_mts_login").isEnabled());
        host.exec("type edt_mts_login_psw wrong12");
        tap("btn_mts_login");
        assertTrue(shows("Wrong email or password"));
        assertTrue(sent("OnLogin").isEmpty());

        // Cancels the error dialog so the next tap reaches the login button instead of the dialog.
        host.dialog().cancel();
        host.exec("type edt_mts_login_psw secret1");
        host.waitMs(600);
        tap("btn_mts_login");
        assertEquals("mia@pelnera.test", lastLogin().get("EMAIL").getAsString());
        assertTrue(host.top() instanceof XGameActivity);
    }

    @Test
    public void theNextLoginUsesTheSavedTokenAndATokenTheServerForgotFallsBackToTheLoginPage() throws Exception {
        game("login");
        tap("btn_mts_guest_login");
        String token = token();
        restart();
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1"));
        host.waitMs(500);
        game("login");
        // After restart, login answers at once with the saved token and stays in the game without
        // showing the login page.
        assertEquals(token, lastLogin().get("TOKEN").getAsString());
        assertTrue(host.top() instanceof XGameActivity);

        // the server restarts and forgets its tokens
        int port = Integer.parseInt(host.server().baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        host.server().stop();
        StubServer again = StubServer.start(port);
        try {
            again.removeConfig("pelnera", 1, "notice");
            game("login");
            assertTrue(shows("fragment: LoginPreFrag"));
            assertTrue(shows("Your login has expired"));
            // The login with the forgotten token adds no OnLogin. It shows the expiry message on
            // the login page and clears the stored token, so the token reads "".
            assertEquals(1, sent("OnLogin").size());
            assertEquals("", token());
        } finally {
            again.stop();
        }
    }

    @Test
    public void theAnnouncementShowsUntilTickedForTodayAndAgainWhenANewerOneComes() {
        String notice = "<p style=\"color:#336699\">News</p>";
        // The notice is set with an update time of 100, which the tick-for-today choice below is
        // compared against.
        host.server().setConfig("pelnera", 1, "notice", notice, 100L);
        game("login");
        assertTrue(shows("fragment: AnnounceFrag"));
        // The web view must hold the notice HTML exactly as HtmlAdaptU.adapt turns it.
        assertEquals(HtmlAdaptU.adapt(notice, null), page("wv_mts_announce_detail"));
        tap("btn_mts_announce_make_sure");
        assertTrue(shows("fragment: LoginPreFrag"));
        tap("tv_mts_login_close");
        // Closing the login page sends OnSDKClosed with an empty string.
        assertEquals(List.of(""), sent("OnSDKClosed"));
        assertTrue(host.top() instanceof XGameActivity);

        game("login");
        assertTrue(shows("fragment: AnnounceFrag"));
        // Ticking "no notice today" before confirming suppresses this notice, so the next login
        // opens straight on LoginPreFrag.
        tap("ll_mts_to_click_today_no_notice");
        tap("btn_mts_announce_make_sure");
        tap("tv_mts_login_close");
        game("login");
        assertTrue(shows("fragment: LoginPreFrag"));
        host.exec("back");
        // The three closes are the close tap after the first login, the close tap after the tick,
        // and this back press.
        assertEquals(3, sent("OnSDKClosed").size());

        // A notice with a newer update time (200) shows again despite today's tick, and backing
        // out of it counts as a fourth close.
        host.server().setConfig("pelnera", 1, "notice", "<p>More news</p>", 200L);
        game("login");
        assertTrue(shows("fragment: AnnounceFrag"));
        host.exec("back");
        assertEquals(4, sent("OnSDKClosed").size());
        assertTrue(host.top() instanceof XGameActivity);
    }

    @Test
    public void googleLoginGoesThroughCredentialManagerWithAnAccountOnTheDevice() {
        host.exec("google-account g-100 ann@gmail.test");
        game("login");
        tap("btn_mts_google_login");
        JsonObject user = lastLogin();
        assertEquals("google", user.get("ACCOUNT_TYPE").getAsString());
        assertEquals("ann@gmail.test", user.get("ACCOUNT_NAME").getAsString());
        // With an account already on the device, Google login finishes without launching any
        // external activity.
        assertTrue(host.externalIntents().isEmpty());
    }

    @Test
    public void withoutAGoogleAccountLoginFallsBackToThePickerWhenTheConfigsSaySo() {
        // With no device account and google_login_retry 0, tapping Google launches nothing.
        host.server().setConfig("pelnera", 1, "google_login_retry", 0);
        game("login");
        tap("btn_mts_google_login");
        assertTrue(host.externalIntents().isEmpty());
        tap("tv_mts_login_close");

        host.server().setConfig("pelnera", 1, "google_login_retry", 1);
        game("login");
        tap("btn_mts_google_login");
        // With google_login_retry 1 and no device account, the tap launches the GoogleSignIn
        // sign-in intent.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, host.externalIntents().get(0).getAction());
        // A result code of 0, which is Activity.RESULT_CANCELED, returns to the login page and
        // sends no OnLogin.
        host.exec("result 0");
        assertTrue(shows("fragment: LoginPreFrag"));
        assertTrue(sent("OnLogin").isEmpty());

        tap("btn_mts_google_login");
        host.exec("google-pick g-200 bob@gmail.test");
        host.waitMs(600);
        assertEquals("bob@gmail.test", lastLogin().get("ACCOUNT_NAME").getAsString());

        game("logout");
        // Logout also signs out of Google, so no last signed-in account remains.
        assertNull(GoogleSignIn.getLastSignedInAccount(host.top()));
    }

    @Test
    public void facebookLoginIsOfferedByTheConfigsAndLogsInWithTheDevicesAccount() {
        host.server().setConfig("pelnera", 1, "fb_android_switch", 0);
        game("login");
        // With fb_android_switch 0, the Facebook button is absent, so find returns null.
        assertNull(host.find("btn_mts_facebook_login"));
        tap("tv_mts_login_close");

        host.server().setConfig("pelnera", 1, "fb_android_switch", 1);
        game("login");
        // Without a Facebook account on the device, the tap leaves the user on the login page.
        tap("btn_mts_facebook_login");
        assertTrue(shows("fragment: LoginPreFrag"));
        host.exec("facebook-account f-300 Fay Lee");
        tap("btn_mts_facebook_login");
        JsonObject user = lastLogin();
        assertEquals("facebook", user.get("ACCOUNT_TYPE").getAsString());
        assertEquals("Fay Lee", user.get("ACCOUNT_NAME").getAsString());

        game("logout");
        // Logout clears the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void switchAndLogoutSendOnLogoutAndForgetTheTokenAndQuickRepeatsAreDropped() {
        game("login");
        tap("btn_mts_guest_login");
        String loggedIn = lastLogin().get("TOKEN").getAsString();
        game("accountSwitch");
        host.waitMs(800);
        // Switching accounts sends OnLogout with the old token as {"TOKEN":...}, clears the stored
        // token and reopens the login page.
        assertEquals(List.of("{\"TOKEN\":\"" + loggedIn + "\"}"), sent("OnLogout"));
        assertEquals("", token());
        assertTrue(shows("fragment: LoginPreFrag"));
        tap("btn_mts_guest_login");
        assertEquals(2, sent("OnLogin").size());

        game("logout");
        // This call comes straight after the guarded logout, under a second apart, so it is
        // dropped and OnLogout stays at two.
        host.exec("MTSDKHelper.logout");
        assertEquals(2, sent("OnLogout").size());
        assertEquals("", token());
        // Once the second has passed, logout sends OnLogout again even though no user is logged
        // in.
        game("logout");
        assertEquals(3, sent("OnLogout").size());
    }
}
