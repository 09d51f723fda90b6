/*
 * Runs the SDK's pay call against the stub server, with BillingTestSwitch deciding whether the
 * billing flow completes. Tests check the OnPayFinish codes, dialogs and the orders the server
 * records. Each test inits and logs in as a guest first, then starts a purchase and polls until
 * the count of OnPayFinish messages reaches a target. The switch is reset after every test so a
 * paid run cannot carry into the next. Successful tests expect "0" with a consumed server order,
 * and unpaid or failed ones expect "-1" with no order.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingTestSwitch;
import com.pelnera.stub.server.Store;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** MTSDKHelper.pay, the pay check, Play Billing, the order and its consumption. */
public class PayTest extends GameTestBase {

    private static final String GEM300 = "{\"PRODUCT_ID\":\"com.pelnera.net.gem300\"}";

    private User initAndLogIn() throws Exception {
        initAndAccept();
        return logIn("login/guest?device_id=pay-device");
    }

    /** pays and waits for OnPayFinish number n */
    private void pay(String json, int n) {
        host.exec("MTSDKHelper.pay " + json);
        // n counts every OnPayFinish so far, so a second purchase in one test passes 2.
        until(() -> sent("OnPayFinish").size() >= n);
    }

    @After
    public void unpaid() {
        BillingTestSwitch.paid(false);
    }

    @Test
    public void aCatalogProductLeftUnpaidEndsWithPayFinishMinusOne() throws Exception {
        initAndLogIn();
        pay(GEM300, 1);
        assertEquals(List.of("-1"), sent("OnPayFinish"));
        // An unpaid purchase ends with "-1" and creates no order on the server.
        assertTrue(host.server().orders().isEmpty());
    }

    @Test
    public void anUnknownProductFailsAndAnEmptyProductIdIsDropped() throws Exception {
        initAndLogIn();
        pay("{\"PRODUCT_ID\":\"com.pelnera.net.nothing\"}", 1);
        assertEquals(List.of("-1"), sent("OnPayFinish"));
        assertTrue(host.screen().contains("Payment failed"));
        host.dialog().dismiss();

        // Waits past the one-second guard so the empty-id call is not dropped for timing alone.
        host.waitMs(1000);
        host.exec("MTSDKHelper.pay {\"PRODUCT_ID\":\"\"}");
        host.waitMs(1500);
        // An empty PRODUCT_ID sends no OnPayFinish and shows no dialog.
        assertEquals(1, sent("OnPayFinish").size());
        assertEquals(null, host.dialog());
    }

    @Test
    public void withoutAValidUserTheTokenDialogShowsThenTheUserIsLoggedOut() throws Exception {
        initAndLogIn();
        // With no saved user, pay shows the expiry dialog and logs out, sending OnLogout.
        UserHelper.getInstance().clearUser(host.gameActivity());
        host.exec("MTSDKHelper.pay " + GEM300);
        assertTrue(host.dialog() instanceof MsgDialog);
        assertTrue(host.screen().contains("Your login has expired"));
        until(() -> !sent("OnLogout").isEmpty());

        // A saved user whose token the server does not know ends the same way, and the saved user
        // is cleared.
        User stale = new User();
        stale.setToken("expired-token");
        UserHelper.getInstance().saveUser(host.gameActivity(), stale);
        host.exec("MTSDKHelper.pay " + GEM300);
        until(() -> host.screen().contains("Your login has expired"));
        until(() -> sent("OnLogout").size() == 2);
        assertEquals(null, UserHelper.getInstance().getUser(host.gameActivity()));
        assertTrue(sent("OnPayFinish").isEmpty());
    }

    @Test
    public void inJapaneseTheBirthdayPageComesFirstThenThePayGoesOn() throws Exception {
        User user = initAndLogIn();
        // With Japanese set, pay first opens the birthday page in FoundationActivity.
        host.exec("MTSDKHelper.changeSDKLanguage ja");
        host.exec("MTSDKHelper.pay " + GEM300);
        until(() -> host.screen().contains("PayJapanBirthdayFrag"));
        assertTrue(host.top() instanceof FoundationActivity);

        // A birth year of 2999 is rejected with a prompt, and the purchase does not go on.
        host.exec("type edt_mts_pay_birthday_year 2999");
        host.exec("type edt_mts_pay_birthday_month 1");
        host.exec("type edt_mts_pay_birthday_day 1");
        host.tap("btn_mts_pay_birthday_confirm");
        until(() -> host.screen().contains("Please enter a valid birthday"));
        host.dialog().dismiss();

        // Only the year is retyped, so the birthday becomes 1990-01-01, which the server stores on
        // the account.
        host.exec("type edt_mts_pay_birthday_year 1990");
        host.waitMs(600);
        host.tap("btn_mts_pay_birthday_confirm");
        until(() -> !sent("OnPayFinish").isEmpty());
        assertTrue(host.top() instanceof XGameActivity);
        assertEquals("1990-01-01", host.server().store().accountForToken(user.getToken()).getBirthday());
        // The billing switch is off here, so after the birthday step the purchase still ends with
        // "-1".
        assertEquals(List.of("-1"), sent("OnPayFinish"));
    }

    @Test
    public void paidTheOrderIsCreatedAtTheCatalogPriceAndThePurchaseConsumed() throws Exception {
        BillingTestSwitch.paid(true);
        User user = initAndLogIn();
        pay(GEM300, 1);
        // Waits until the server both has the order and has marked it consumed.
        until(() -> !host.server().orders().isEmpty() && host.server().orders().get(0).isConsumed());
        assertEquals(List.of("0"), sent("OnPayFinish"));
        Store.Order order = host.server().orders().get(0);
        assertEquals("com.pelnera.net.gem300", order.productId);
        // The order takes the catalog price, 4.99 USD, and the user's openId as platUserId.
        assertEquals("4.99", order.priceAmount);
        assertEquals("USD", order.priceCurrencyCode);
        assertEquals(user.getOpenId(), order.platUserId);

        // consumed: the same product can be bought again (not "already owned")
        host.waitMs(1000);
        pay(GEM300, 2);
        assertEquals(List.of("0", "0"), sent("OnPayFinish"));
        until(() -> host.server().orders().size() == 2 && host.server().orders().get(1).isConsumed());
        assertTrue(host.server().orders().get(1).isConsumed());
    }

    @Test
    public void aFailedOrderCreationIsRetriedThreeTimesAtMostAndAgainWhenTheGameResumes() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Every order-creation request now gets code 1, so each attempt fails and is counted.
        host.server().http().createContext("/pay/order/create", ex -> {
            tries.incrementAndGet();
            byte[] body = "{\"code\":1,\"msg\":\"down\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        BillingTestSwitch.paid(true);
        initAndLogIn();
        pay(GEM300, 1);
        // Four tries means the first attempt plus three retries.
        until(() -> tries.get() == 4);
        // The four-second wait checks that no fifth attempt follows on its own.
        host.waitMs(4000);
        assertEquals(4, tries.get());
        assertTrue(host.server().orders().isEmpty());

        // Removing the failing handler lets the next attempt reach the server's own order
        // creation.
        host.server().http().removeContext("/pay/order/create");
        // Opening the user center and backing out returns to the game, which triggers another
        // order attempt. That attempt succeeds and consumes the purchase.
        host.exec("MTSDKHelper.userCenter");
        host.exec("back");
        until(() -> !host.server().orders().isEmpty() && host.server().orders().get(0).isConsumed());
        assertTrue(host.server().orders().get(0).isConsumed());
    }
}
