/*
 * Deletes accounts from the user center end to end: the agreement, the code mailed by the stub
 * server, the confirmation, and the logout that follows. The helpers run in a fixed order:
 * agreeAndGoOn opens and accepts the agreement, code reads the mailed code, and confirmWith enters
 * it. After a deletion, the tests log in again with the same path to check the server's answer.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.android.gms.auth.api.signin.DeviceGoogleAccounts;
import com.pelnera.stub.server.Outbox;
import com.pelnera.stub.server.StubServer;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import org.junit.Test;

import java.time.Duration;

/** Delete the account from the user center: agreement, mailed code, confirmation -> logged out. */
public class DeleteAccountTest extends GameTestBase {

    /**
     * The same path serves both to log in before deletion and, through account, to try again
     * afterwards.
     */
    private static final String EMAIL_LOGIN = "login/email?email=del@example.com&psw=" + MD5U.encrypt("secret1");

    @Test
    public void anEmailAccountIsDeletedWithTheMailedCodeAndThenCannotLogIn() throws Exception {
        initAndAccept();
        host.server().createEmailAccount("del@example.com", "secret1", true);
        // The id is kept so time_check can be asked about it after the deletion.
        long pelneraId = logIn(EMAIL_LOGIN).getPelneraId();
        agreeAndGoOn();
        Outbox.Mail mail = host.server().outbox().last();
        assertEquals("del@example.com", mail.to);
        confirmWith(code(mail));

        assertEquals(1, sent("OnLogout").size());
        assertTrue(host.top() instanceof XGameActivity);
        // The deleted account's login answers with the deletion message, and time_check reports a
        // deletion already pending.
        assertEquals("This account has been deleted", account(EMAIL_LOGIN).get("msg").getAsString());
        JsonObject check = post("other/delete/time_check?pelnera_id=" + pelneraId);
        assertEquals("A deletion of this account is already pending", check.get("msg").getAsString());
    }

    /**
     * An account with no email gets no mail from the agreement, so the outbox's last mail is null.
     * The code is sent to the contact email typed on the next page.
     */
    @Test
    public void anUnboundGoogleAccountGetsTheCodeAtItsContactEmailAndThenCannotLogIn() throws Exception {
        initAndAccept();
        String google = "login/google?id_token="
                + DeviceGoogleAccounts.idToken("g-77", "g77@gmail.com", StubServer.DEFAULT_GOOGLE_CLIENT_ID);
        logIn(google);
        agreeAndGoOn();
        assertNull(host.server().outbox().last());
        host.exec("type edt_mts_contact_email contact@example.com");
        host.tap("btn_mts_send_delete_code");
        waitWhileLoading();
        confirmWith(code(host.server().outbox().lastTo("contact@example.com")));

        assertEquals(1, sent("OnLogout").size());
        assertTrue(host.top() instanceof XGameActivity);
        assertEquals("This account has been deleted", account(google).get("msg").getAsString());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndKeepsTheAccount() throws Exception {
        initAndAccept();
        host.server().createEmailAccount("del@example.com", "secret1", true);
        logIn(EMAIL_LOGIN);
        agreeAndGoOn();
        String code = code(host.server().outbox().last());
        // Changing only the first digit always gives a different code: one starting with 1 gets a
        // 2, any other gets a 1. For example 482913 becomes 182913.
        confirmWith((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));

        assertTrue(host.screen().contains("The verification code is wrong"));
        assertNotNull(host.find("btn_mts_delete_account_confirm"));
        assertTrue(sent("OnLogout").isEmpty());
        // Login code 0 shows the account still exists.
        assertEquals(0, account(EMAIL_LOGIN).get("code").getAsInt());
    }

    /** Cancel leaves the SDK page; next step waits for the tick, then the time check and the mail. */
    private void agreeAndGoOn() {
        // Cancel leaves the SDK page for the game. On the reopened agreement, the web view must
        // show the config's delete notice run through HtmlAdaptU.adapt. Next step without the tick
        // opens nothing and keeps the page, and only after the tick does it go on.
        openAgreement();
        host.tap("btn_mts_close_account_cancel");
        host.waitMs(100);
        assertTrue(host.top() instanceof XGameActivity);

        openAgreement();
        assertEquals(HtmlAdaptU.adapt(ConfigsHelper.getInstance().getDeleteNotice(), null),
                page("wv_mts_close_account_agreement_detail"));
        host.tap("btn_mts_close_account_next_step");
        // Idling for the click guard's interval lets the later taps count as separate clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnceClickListener.MIN_CLICK_INTERVAL_MS));
        assertNull(host.dialog());
        assertNotNull(host.find("btn_mts_close_account_next_step"));
        host.tap("ll_mts__agree_clost_account_agreement");
        host.tap("btn_mts_close_account_next_step");
        waitWhileLoading();
    }

    /** Lets time pass until the page's requests are answered (the loading dialog is gone). */
    private void waitWhileLoading() {
        // This waits at most 50 × 100 ms, that is 5 s. It stops as soon as no LoadingDialog is on
        // top and never fails by itself.
        for (int i = 0; i < 50 && host.dialog() instanceof LoadingDialog; i++) {
            host.waitMs(100);
        }
    }

    /** Opens the agreement with the user center's delete-account button. */
    private void openAgreement() {
        host.waitMs(1100); // the SDK drops a second bridge call within a second
        host.exec("MTSDKHelper.userCenter");
        host.waitMs(300);
        host.tap("btn_mts_uc_delete_account");
        host.waitMs(300);
    }

    private void confirmWith(String code) {
        host.exec("type edt_mts_delete_verify_code " + code);
        host.tap("btn_mts_delete_account_confirm");
        waitWhileLoading();
    }

    private static String code(Outbox.Mail mail) {
        // The leading greedy .* makes the last standalone six-digit number in the body win. For
        // example "Your code 123456." gives "123456". With no such number, the body comes back
        // unchanged.
        return mail.body.replaceAll("(?s).*\\b(\\d{6})\\b.*", "$1");
    }

    private JsonObject account(String path) throws Exception {
        // The path is posted under account/ exactly as logIn does, so it repeats the test's own
        // login request.
        return post("account/" + path);
    }
}
