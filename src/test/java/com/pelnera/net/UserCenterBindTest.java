/*
 * Walks the user center and email binding through the real activity flow that the host drives.
 * Each test logs in as an email, guest or Google account, opens the center, taps its buttons and
 * submits forms. It then checks the Unity messages, the saved user and the server's answer.
 * Helpers come from AccountPagesTest; initAndAccept, logIn, sent, post and until are inherited
 * from GameTestBase. Bridge calls are spaced more than a second apart, because a second call
 * within a second is dropped.
 */
package com.pelnera.net;

import static com.pelnera.net.AccountPagesTest.googleToken;
import static com.pelnera.net.AccountPagesTest.shows;
import static com.pelnera.net.AccountPagesTest.submit;
import static com.pelnera.net.AccountPagesTest.tapLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import org.junit.Test;

/** The user center and binding an email to a guest or a third-party account. */
public class UserCenterBindTest extends GameTestBase {

    private void userCenter() {
        // Waits past the one-second window so this call is not lost after an earlier bridge call,
        // then gives the center 100 ms to appear.
        host.waitMs(1100); // the SDK drops a second bridge call within a second
        host.exec("MTSDKHelper.userCenter");
        host.waitMs(100);
    }

    private void verifyAndLogIn() {
        // Opens the link in the last mail as the player would, taps the verify-and-login button,
        // and waits until the game activity is back on top.
        host.exec("open-mail");
        tapLater(this, "btn_mts_verify_email_login");
        until(() -> host.top() instanceof XGameActivity);
    }

    @Test
    public void theUserCenterShowsTheActionsOfEachAccountKind() throws Exception {
        initAndAccept("1");
        host.server().createEmailAccount("me@pelnera.net", "secret12", true);
        // The password goes into the query hashed by MD5U.encrypt, not in plain text.
        logIn("login/email?email=me@pelnera.net&psw=" + MD5U.encrypt("secret12"));
        userCenter();
        shows(this, "Email account\n    me@pelnera.net");
        // An email account offers a password change and account deletion but no email binding; the
        // guest account below shows the reverse of the first two.
        assertNotNull(host.find("btn_mts_uc_change_psw"));
        assertNull(host.find("btn_mts_uc_bind_email"));
        assertNotNull(host.find("btn_mts_uc_delete_account"));
        // Logging out sends one OnLogout, clears the saved user and returns to the game activity.
        host.tap("btn_mts_uc_logout");
        host.waitMs(100);
        assertEquals(1, sent("OnLogout").size());
        assertNull(UserHelper.getInstance().getUser(host.gameActivity()));
        assertTrue(host.top() instanceof XGameActivity);

        User guest = logIn("login/guest?device_id=dev-1");
        userCenter();
        shows(this, "Guest account\n    ID " + guest.getOpenId());
        assertNotNull(host.find("btn_mts_uc_bind_email"));
        assertNull(host.find("btn_mts_uc_change_psw"));
        // Waits past the one-second window again before switching accounts.
        host.waitMs(1100);
        host.tap("btn_mts_uc_switch_account");
        host.waitMs(1000);
        assertEquals(2, sent("OnLogout").size());
        // Switching accounts counts as a second logout and opens the login flow, which is closed
        // here so the game activity is on top again.
        assertTrue(host.top() instanceof FoundationActivity); // the login flow again
        host.top().finish();

        userCenter();
        // With no user logged in, the center shows an expired-login dialog; cancelling it sends a
        // third OnLogout.
        shows(this, "Your login has expired");
        host.dialog().cancel();
        host.waitMs(100);
        assertEquals(3, sent("OnLogout").size());
        assertTrue(host.top() instanceof XGameActivity);
    }

    @Test
    public void aGuestBindsANewEmailAndKeepsItsOpenId() throws Exception {
        initAndAccept("1");
        host.server().createEmailAccount("taken@pelnera.net", "secret12", true);
        User guest = logIn("login/guest?device_id=dev-1");
        userCenter();
        host.tap("btn_mts_uc_bind_email");
        host.waitMs(100);
        submit(this, "taken@pelnera.net", "secret12");
        // An email that already has an account gets an error dialog, which must be cancelled
        // before the retry.
        shows(this, "This email is already registered");

        host.dialog().cancel();
        submit(this, "bound@pelnera.net", "secret12");
        shows(this, "A confirmation mail has been sent to bound@pelnera.net");
        verifyAndLogIn();
        // After verification the guest gets exactly one OnGuestBindPhoneSwitch that names its open
        // id and the new email.
        assertEquals(1, sent("OnGuestBindPhoneSwitch").size());
        String event = sent("OnGuestBindPhoneSwitch").get(0);
        assertTrue(event.contains(guest.getOpenId()) && event.contains("bound@pelnera.net"));
        assertTrue(host.top() instanceof XGameActivity);
        // Logging in with the bound email returns the guest's open id, so binding kept the account
        // instead of creating a new one.
        assertEquals(guest.getOpenId(), post("account/login/email?email=bound@pelnera.net&psw="
                + MD5U.encrypt("secret12")).getAsJsonObject("data").get("open_id").getAsString());
    }

    @Test
    public void aGuestBindsAnExistingAccountWithItsEmailAlone() throws Exception {
        initAndAccept("1");
        String openId = host.server().createEmailAccount("old@pelnera.net", "secret12", true);
        logIn("login/guest?device_id=dev-1");
        userCenter();
        host.tap("btn_mts_uc_bind_email");
        host.waitMs(100);
        host.tap("tv_mts_bind_a_exist_account");
        host.waitMs(400);
        // Choosing an existing account hides the password field; typing only the email makes the
        // submit button clickable.
        assertNull(host.find("edt_mts_pw"));
        host.exec("type edt_mts_account old@pelnera.net");
        assertTrue(host.find("btn_mts_register_and_login").isClickable());
        submit(this, null, null);
        shows(this, "A confirmation mail has been sent to old@pelnera.net");
        // The confirmation mail goes to the existing address. After verification the saved open id
        // is that account's, not the guest's.
        assertEquals("old@pelnera.net", host.server().outbox().last().to);
        verifyAndLogIn();
        assertTrue(sent("OnGuestBindPhoneSwitch").get(0).contains(openId));
        assertEquals(openId, UserHelper.getInstance().getUserOpenId(host.gameActivity()));
    }

    @Test
    public void aGoogleAccountBindsAnEmailAndTheGameGetsTheRefreshedAccount() throws Exception {
        initAndAccept("1");
        User google = logIn("login/google?id_token=" + googleToken("g-1", "g@gmail.com")
                + "&client_id=stub-google-client-id");
        userCenter();
        shows(this, "Google account\n    g@gmail.com");
        host.tap("btn_mts_uc_bind_email");
        host.waitMs(100);
        submit(this, "mail@pelnera.net", "secret12");
        host.tap("btn_mts_verify_email_login");
        // Tapping verify before the mail link is opened shows a not-verified message instead of
        // logging in.
        shows(this, "not verified yet");

        host.dialog().cancel();
        verifyAndLogIn();
        // A Google account gets OnAccountInfoRefresh with its own open id and the new email, not
        // the guest switch event.
        assertEquals(1, sent("OnAccountInfoRefresh").size());
        String event = sent("OnAccountInfoRefresh").get(0);
        assertTrue(event.contains(google.getOpenId()) && event.contains("mail@pelnera.net"));
        assertTrue(host.top() instanceof XGameActivity);
    }
}
