/*
 * Drives the SDK's register, forgot-password and change-password pages through the host's exec,
 * tap and type commands, moving the main looper's clock between steps. Results are checked from
 * three places: the screen text, the stub server's mail outbox and accounts, and the messages sent
 * to Unity. The helpers tapLater, shows, submit and page are static so other tests can reuse them
 * with their own GameTestBase.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpExchange;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;

import android.os.Looper;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Register and forgot / change password: UserAccountChangeFrag and VerifyEmailFrag. */
public class AccountPagesTest extends GameTestBase {

    /** Taps after half a second of the looper's time: the pages' click guards drop quicker taps. */
    static void tapLater(GameTestBase t, String idOrText) {
        // Idling the main looper moves its clock forward 600 ms and runs whatever falls due in
        // that time, so the tap arrives after any delayed work already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        t.host.tap(idOrText);
    }

    /** Asserts that the screen shows text (once the answers it waits for are in). */
    static void shows(GameTestBase t, String text) {
        t.until(() -> t.host.screen().contains(text));
        // until gives up quietly after its limit. This assertion then fails with the whole screen
        // text as its message, so a failure shows what was actually displayed.
        assertTrue(t.host.screen(), t.host.screen().contains(text));
    }

    static int emailLogin(GameTestBase t, String email, String pw) throws Exception {
        // The password is hashed with MD5U.encrypt the way the login request carries it. The
        // server's numeric "code" is returned: these tests expect 0 when the login works and 1
        // once the old password is refused.
        return t.post("account/login/email?email=" + email + "&psw=" + MD5U.encrypt(pw)).get("code").getAsInt();
    }

    static String googleToken(String sub, String email) {
        // Builds "gid." plus the unpadded URL-safe Base64 of a JSON object with sub, email and
        // aud. The aud is the same client id that initParams passes in EXTEND.
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"aud\":\"stub-google-client-id\"}";
        return "gid." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens an account page with its link on the login page. */
    private void open(String link) {
        // When the link is not on screen, the login page is opened through the bridge's login
        // call.
        if (host.find(link) == null) {
            host.exec("MTSDKHelper.login");
        }
        // After login the screen shows either an announcement with a confirm button or the login
        // page itself. The announcement must be confirmed before the link can be tapped.
        until(() -> host.find("btn_mts_announce_make_sure") != null || host.find(link) != null);
        if (host.find("btn_mts_announce_make_sure") != null) {
            tapLater(this, "btn_mts_announce_make_sure");
            host.waitMs(300);
        }
        tapLater(this, link);
        host.waitMs(300);
    }

    static void submit(GameTestBase t, String email, String pw) {
        // A null email or password leaves that field untouched. The change-password page has no
        // email field, so its tests pass null for the email.
        if (email != null) {
            t.host.exec("type edt_mts_account " + email);
        }
        if (pw != null) {
            t.host.exec("type edt_mts_pw " + pw);
        }
        tapLater(t, "btn_mts_register_and_login");
        t.host.waitMs(300);
    }

    static Object page(GameTestBase t) {
        // Returns the fragment held in the SDK's container on the top activity, which tells which
        // account page is showing.
        return t.host.top().getFragmentManager().findFragmentById(SDKConfig.CONTAINER_ID);
    }

    /**
     * Registering sends an activation mail, and resending sends a second one, so the outbox holds
     * two. A login before the host's "open-mail" command is refused and sends no OnRegister. After
     * it, the login sends OnRegister once with the email, saves that user, turns the login state
     * on and returns to the game.
     */
    @Test
    public void registerThenTheMailsLinkThenLogInSendsOnRegister() throws Exception {
        initAndAccept("1");
        open("tv_mts_to_register");
        host.tap("ll_mts_is_agree_user_private");
        submit(this, "new@pelnera.net", "secret12");
        shows(this, "An activation mail has been sent to new@pelnera.net");
        host.tap("tv_mts_verify_email_resend");
        shows(this, "The email has been sent to new@pelnera.net again.");
        assertEquals(2, host.server().outbox().size());

        // Each message dialog sits over the page and is cancelled before the next tap.
        host.dialog().cancel();
        host.tap("btn_mts_verify_email_login");
        shows(this, "not activated yet");
        assertTrue(sent("OnRegister").isEmpty());

        host.dialog().cancel();
        host.exec("open-mail");
        // tapLater is used because the same button was tapped shortly before, and a quick second
        // tap would be dropped.
        tapLater(this, "btn_mts_verify_email_login");
        until(() -> host.top() instanceof XGameActivity);
        assertEquals(1, sent("OnRegister").size());
        assertTrue(sent("OnRegister").get(0).contains("new@pelnera.net"));
        assertEquals("new@pelnera.net", UserHelper.getInstance().getUser(host.gameActivity()).getEmail());
        assertTrue(UserHelper.getInstance().isOnLoginState());
        assertTrue(host.top() instanceof XGameActivity);
    }

    /**
     * The checks run in order: a bad email, a short password, then the unticked agreement. Each
     * shows its own warning and no mail goes out. A registered email then shows the server's
     * message, and the register page stays in place.
     */
    @Test
    public void badInputShowsItsWarningAndSendsNothingAndATakenEmailShowsTheServersMessage() throws Exception {
        initAndAccept("1");
        host.server().createEmailAccount("taken@pelnera.net", "secret12", true);
        open("tv_mts_to_register");
        host.exec("type edt_mts_account a@pelnera.net");
        // With only the email typed, the register button is not clickable.
        assertFalse(host.find("btn_mts_register_and_login").isClickable());
        submit(this, "not-an-email", "secret12");
        shows(this, "Please enter a valid email address.");
        submit(this, "a@pelnera.net", "no");
        shows(this, "Invalid password.");
        submit(this, "a@pelnera.net", "secret12");
        shows(this, "Please read and agree");
        assertEquals(0, host.server().outbox().size());

        host.dialog().cancel();
        host.tap("ll_mts_is_agree_user_private");
        submit(this, "taken@pelnera.net", "secret12");
        shows(this, "This email is already registered");
        assertTrue(page(this) instanceof UserAccountChangeFrag);
        assertEquals(0, host.server().outbox().size());
    }

    /**
     * A guest is saved as logged in, and the token-login route closes each connection without an
     * answer. Auto-login therefore fails with a network error and the login page stays reachable.
     * Registering then asks whether to bind or register apart, and registering apart mails an
     * activation.
     */
    @Test
    public void aLoggedInGuestMayBindOrRegisterApart() throws Exception {
        initAndAccept("1");
        logIn("login/guest?device_id=dev-1");
        // A logged-in player meets the login page when auto-login cannot reach the server.
        host.server().http().createContext("/account/login/token", HttpExchange::close);
        host.exec("MTSDKHelper.login");
        until(() -> host.find("btn_mts_announce_make_sure") != null);
        tapLater(this, "btn_mts_announce_make_sure");
        shows(this, "Network error");
        host.dialog().cancel();
        open("tv_mts_to_register");
        host.tap("ll_mts_is_agree_user_private");
        submit(this, "apart@pelnera.net", "secret12");
        shows(this, "You are playing as a guest");
        host.tap("btn_mts_rbg_register_apart");
        shows(this, "An activation mail");
        assertEquals("Activate your account", host.server().outbox().last().subject);
    }

    /**
     * Channel "5" puts a birthday page in front of the register form. A day that does not exist in
     * its month is refused with a warning. A recent birthday leaves the login page in place with
     * no account field, while an older one opens the form.
     */
    @Test
    public void theAgeCheckLetsOnlyThirteenAndOlderRegister() {
        initAndAccept("5");
        open("tv_mts_to_register");
        host.exec("type edt_mts_us_birthday 2020-02-30");
        host.tap("btn_mts_us_birthday_ok");
        shows(this, "Please enter a valid date");
        host.exec("type edt_mts_us_birthday 2020-01-01");
        host.tap("btn_mts_us_birthday_ok");
        host.waitMs(200);
        assertNull(host.find("edt_mts_account"));
        assertNotNull(host.find("tv_mts_to_register"));

        // The dialog shown after the refused birthday is cancelled before the page is opened
        // again.
        host.dialog().cancel();
        open("tv_mts_to_register");
        host.exec("type edt_mts_us_birthday 2000-01-01");
        host.tap("btn_mts_us_birthday_ok");
        host.waitMs(200);
        assertNull(host.find("edt_mts_us_birthday"));
        assertNotNull(host.find("edt_mts_account"));
    }

    /**
     * An unknown email gets the server's not-registered message. A known one gets a mail and the
     * RestPwEmailNoticeDialog, whose OK returns to the login page. The new password only takes
     * effect after "open-mail": until then the old one logs in with code 0, and afterwards it gets
     * 1.
     */
    @Test
    public void forgotPasswordMailsALinkThatSetsTheNewPassword() throws Exception {
        initAndAccept("1");
        host.server().createEmailAccount("me@pelnera.net", "oldpass1", true);
        open("tv_mts_forgot_psw");
        submit(this, "who@pelnera.net", "newpass1");
        shows(this, "This email is not registered");

        host.dialog().cancel();
        submit(this, "me@pelnera.net", "newpass1");
        shows(this, "sent to me@pelnera.net");
        assertTrue(host.dialog() instanceof RestPwEmailNoticeDialog);
        host.tap("OK");
        host.waitMs(200);
        assertNotNull(host.find("tv_mts_forgot_psw"));
        assertEquals(0, emailLogin(this, "me@pelnera.net", "oldpass1"));

        host.exec("open-mail");
        assertEquals(0, emailLogin(this, "me@pelnera.net", "newpass1"));
        assertEquals(1, emailLogin(this, "me@pelnera.net", "oldpass1"));
    }

    /** Logs in me@pelnera.net and opens the user center's change-password page. */
    private void openChangePasswordAsMe() throws Exception {
        // logIn saves the server's user and turns the login state on, which the user center needs
        // before its change-password button can be tapped.
        initAndAccept("1");
        host.server().createEmailAccount("me@pelnera.net", "oldpass1", true);
        logIn("login/email?email=me@pelnera.net&psw=" + MD5U.encrypt("oldpass1"));
        host.exec("MTSDKHelper.userCenter");
        host.tap("btn_mts_uc_change_psw");
        host.waitMs(100);
    }

    @Test
    public void changePasswordFromTheUserCenterMailsALinkForTheLoggedInEmail() throws Exception {
        openChangePasswordAsMe();
        // This page shows no email field, so submit gets a null email and the mail goes to the
        // logged-in account's email.
        assertNull(host.find("edt_mts_account"));
        submit(this, null, "newpass1");
        shows(this, "sent to me@pelnera.net");
        host.tap("OK");
        host.waitMs(200);
        assertTrue(host.top() instanceof XGameActivity);
        host.exec("open-mail");
        assertEquals(0, emailLogin(this, "me@pelnera.net", "newpass1"));
    }

    @Test
    public void aLoggedOutChangePasswordShowsTokenInvalidAndLogsOut() throws Exception {
        openChangePasswordAsMe();
        // Clearing the saved user after the page is open means the submit has no login to send
        // with.
        UserHelper.getInstance().clearUser(host.gameActivity());
        submit(this, null, "newpass1");
        shows(this, "Your login has expired");
        host.dialog().cancel();
        host.waitMs(100);
        assertEquals(1, sent("OnLogout").size());
        assertTrue(host.top() instanceof XGameActivity);
        assertEquals(0, host.server().outbox().size());
    }
}
