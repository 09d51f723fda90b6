// Stand-in for the SDK's servers (stub SDK server): accounts, tokens, mailed links and codes, orders.
package com.pelnera.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The account, other and pay servers' rules and state, in memory. Passwords are kept as the MD5 the
 * client sends; an unknown token is answered 10004.
 */
public final class Store {

    /** One account: type "email", "guest", "google" or "facebook". */
    public static final class Account {
        final long pelneraId;
        final String openId;
        String type;
        /** the registered or bound email, verified or not */
        String email;
        String psw;
        boolean verified;
        String deviceId;
        String thirdId;
        String thirdName;
        String birthday;
        boolean deleted;
        String deleteCode;
        /** a guest linked to an existing account: its tokens belong to that account */
        Account mergedInto;

        Account(long pelneraId, String type) {
            this.pelneraId = pelneraId;
            this.openId = "op" + pelneraId;
            this.type = type;
        }

        public String getBirthday() {
            return birthday;
        }

        boolean emailBound() {
            return email != null && verified;
        }
    }

    /** One order (pay server). */
    public static final class Order {
        final String orderId;
        final String purchaseToken;
        public final String productId;
        public final String platUserId;
        public final String priceCurrencyCode;
        public final String priceAmount;
        volatile boolean consumed;

        Order(String orderId, Map<String, String> p) {
            this.orderId = orderId;
            this.purchaseToken = p.get("purchase_token");
            this.productId = p.get("product_id");
            this.platUserId = p.get("plat_user_id");
            this.priceCurrencyCode = p.get("price_currency_code");
            this.priceAmount = p.get("price_amount");
        }

        public boolean isConsumed() {
            return consumed;
        }
    }

    private enum LinkKind {ACTIVATE, RESET_PSW, BIND_GUEST_NEW, BIND_GUEST_EXIST, BIND_THIRD_NEW}

    /** What a mailed link does when opened. */
    private record Link(LinkKind kind, Account account, String email, String psw, Account target) {
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, Order> ordersByPurchaseToken = new LinkedHashMap<>();

    Store(StubServer server) {
        this.server = server;
    }

    private Account newAccount(String type) {
        Account a = new Account(10000001L + accounts.size(), type);
        accounts.add(a);
        return a;
    }

    private JsonObject logIn(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return Http.ok(userJson(a, token));
    }

    /** the live account of a token: a linked guest's is its target; null if unknown or deleted */
    private Account byToken(String token) {
        Account a = tokens.get(token);
        while (a != null && a.mergedInto != null) {
            a = a.mergedInto;
        }
        return a == null || a.deleted ? null : a;
    }

    /** the account (deleted ones too, linked guests not) holding this email */
    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.mergedInto == null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject userJson(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("open_id", a.openId);
        o.addProperty("account_name", a.emailBound() || "email".equals(a.type) ? a.email
                : a.thirdName == null ? "" : a.thirdName);
        o.addProperty("email", a.emailBound() ? a.email : "");
        o.addProperty("pelnera_id", a.pelneraId);
        o.addProperty("account_type", a.type);
        o.addProperty("email_bound", a.emailBound());
        return o;
    }

    private static JsonObject emailData(String email) {
        JsonObject o = new JsonObject();
        o.addProperty("email", email);
        return o;
    }

    private static JsonObject invalidUser() {
        return Http.fail(Http.USER_INVALID, "user invalid");
    }

    private static JsonObject refused(String msg) {
        return Http.fail(Http.FAIL, msg);
    }

    /** Mails a link that does link's work when opened; answers the mail's address. */
    private JsonObject mailLink(String to, String subject, Link link) {
        String key = UUID.randomUUID().toString();
        String url = server.baseUrl() + "other/mail/confirm?key=" + key;
        links.put(key, link);
        server.outbox().send(to, subject, "Open this link: " + url, url);
        return Http.ok(emailData(to));
    }

    /** The JSON claims of a stand-in's token (prefix + base64url JSON), null if it is none. */
    private static JsonObject claims(String token, String prefix) {
        try {
            return !token.startsWith(prefix) ? null : Http.GSON.fromJson(new String(
                    Base64.getUrlDecoder().decode(token.substring(prefix.length())), StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- host side

    /** open id of a live token, null if unknown */
    public synchronized String accountIdForToken(String token) {
        Account a = byToken(token);
        return a == null ? null : a.openId;
    }

    public synchronized Account accountForToken(String token) {
        return byToken(token);
    }

    /** Makes an email account directly, as if registered (activated when verified); answers its open id. */
    public synchronized String createEmailAccount(String email, String plainPassword, boolean verified) {
        Account a = newAccount("email");
        a.email = email;
        a.psw = md5(plainPassword);
        a.verified = verified;
        return a.openId;
    }

    private static String md5(String plain) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(plain.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(ordersByPurchaseToken.values());
    }

    // ---------------------------------------------------------------- account server

    synchronized JsonObject register(String email, String psw) {
        if (byEmail(email) != null) {
            return refused("This email is already registered");
        }
        Account a = newAccount("email");
        a.email = email;
        a.psw = psw;
        return resendActivation(email);
    }

    synchronized JsonObject resendActivation(String email) {
        Account a = byEmail(email);
        return a == null ? refused("This email is not registered")
                : mailLink(email, "Activate your account", new Link(LinkKind.ACTIVATE, a, null, null, null));
    }

    synchronized JsonObject loginByEmail(String email, String psw) {
        Account a = byEmail(email);
        if (a == null || !a.psw.equalsIgnoreCase(psw)) {
            return refused("Wrong email or password");
        }
        if (a.deleted) {
            return refused("This account has been deleted");
        }
        return a.verified ? logIn(a) : refused("This account is not activated yet: please open the link in its mail");
    }

    synchronized JsonObject loginByGuest(String deviceId) {
        for (Account a : accounts) {
            if (a.mergedInto == null && !a.deleted && "guest".equals(a.type) && deviceId.equals(a.deviceId)) {
                return logIn(a);
            }
        }
        Account guest = newAccount("guest");
        guest.deviceId = deviceId;
        return logIn(guest);
    }

    synchronized JsonObject loginByGoogle(String idToken) {
        // The claims are decoded straight from the token that the Google sign-in stub issues. A
        // real Google id token is a JWT signed by Google.
        JsonObject c = claims(idToken, "gid.");
        if (c == null || !StubServer.DEFAULT_GOOGLE_CLIENT_ID.equals(c.get("aud").getAsString())) {
            return refused("Google sign-in failed");
        }
        return thirdLogin("google", c.get("sub").getAsString(), c.get("email").getAsString());
    }

    synchronized JsonObject loginByFacebook(String accessToken) {
        // A real Facebook access token carries no readable claims. Here the id and name are
        // decoded from the token that the Facebook stub issues.
        JsonObject c = claims(accessToken, "fb.");
        return c == null ? refused("Facebook log-in failed")
                : thirdLogin("facebook", c.get("id").getAsString(), c.get("name").getAsString());
    }

    private JsonObject thirdLogin(String type, String thirdId, String name) {
        for (Account a : accounts) {
            if (type.equals(a.type) && thirdId.equals(a.thirdId)) {
                return a.deleted ? refused("This account has been deleted") : logIn(a);
            }
        }
        Account a = newAccount(type);
        a.thirdId = thirdId;
        a.thirdName = name;
        return logIn(a);
    }

    /** token log-in and user info: the token's user data now */
    synchronized JsonObject userInfo(String token) {
        Account a = byToken(token);
        return a == null ? invalidUser() : Http.ok(userJson(a, token));
    }

    synchronized JsonObject guestBindNew(String token, String email, String psw) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        return byEmail(email) != null ? refused("This email is already registered")
                : mailLink(email, "Confirm your email", new Link(LinkKind.BIND_GUEST_NEW, a, email, psw, null));
    }

    synchronized JsonObject guestBindExist(String token, String email) {
        Account a = byToken(token);
        Account target = byEmail(email);
        if (a == null) {
            return invalidUser();
        }
        return target == null || target.deleted || !target.verified ? refused("This email is not registered")
                : mailLink(target.email, "Link a guest account", new Link(LinkKind.BIND_GUEST_EXIST, a, null, null, target));
    }

    synchronized JsonObject thirdBindNew(String token, String email, String psw) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        return byEmail(email) != null ? refused("This email is already registered")
                : mailLink(email, "Confirm your email", new Link(LinkKind.BIND_THIRD_NEW, a, email, psw, null));
    }

    // ---------------------------------------------------------------- other server

    synchronized JsonObject resetPassword(String email, String psw) {
        Account a = byEmail(email);
        return a == null || a.deleted ? refused("This email is not registered")
                : mailLink(email, "Reset your password", new Link(LinkKind.RESET_PSW, a, null, psw, null));
    }

    synchronized JsonObject deleteTimeCheck(String pelneraId) {
        for (Account a : accounts) {
            if (String.valueOf(a.pelneraId).equals(pelneraId)) {
                return a.deleted ? refused("A deletion of this account is already pending") : Http.ok(new JsonObject());
            }
        }
        return refused("Account not found");
    }

    /** Mails a deletion code to the account's email, or to the contact email of one that has none bound. */
    synchronized JsonObject deleteMail(String token, String contactEmail) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        String to = a.emailBound() ? a.email : contactEmail;
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refused("Please enter a valid email address");
        }
        a.deleteCode = String.format("%06d", random.nextInt(1000000));
        server.outbox().send(to, "Account deletion code", "Your code to delete your account: " + a.deleteCode, null);
        return Http.ok(emailData(to));
    }

    synchronized JsonObject deleteConfirm(String token, String code) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        if (a.deleteCode == null || !a.deleteCode.equals(code)) {
            return refused("The verification code is wrong");
        }
        a.deleted = true;
        return Http.ok(new JsonObject());
    }

    /** opens a mailed link; answers the text of the page shown */
    synchronized String openLink(String key) {
        Link l = links.remove(key);
        if (l == null) {
            return "This link is not valid or was used already.";
        }
        Account a = l.account;
        switch (l.kind) {
            case ACTIVATE:
                a.verified = true;
                return a.email + " is activated.";
            case RESET_PSW:
                a.psw = l.psw;
                return "The new password of " + a.email + " is set.";
            case BIND_GUEST_EXIST:
                a.mergedInto = l.target;
                return "The guest account is now linked to " + l.target.email + ".";
            case BIND_GUEST_NEW:
                a.type = "email";
                a.deviceId = null;
                // fall through: the email is bound as to a third-party account
            default:
                a.email = l.email;
                a.psw = l.psw;
                a.verified = true;
                return l.email + " is now bound to your account.";
        }
    }

    // ---------------------------------------------------------------- pay server

    synchronized JsonObject payCheck(String token, String productId, String language) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        if (String.valueOf(language).startsWith("ja") && a.birthday == null) {
            return Http.fail(Http.NEED_BIRTHDAY, "Please enter your birthday before buying");
        }
        JsonObject data = new JsonObject();
        data.addProperty("product_id", productId);
        return Http.ok(data);
    }

    synchronized JsonObject payBirthday(String token, String birthday) {
        Account a = byToken(token);
        if (a == null) {
            return invalidUser();
        }
        try {
            if (LocalDate.parse(birthday).isAfter(LocalDate.now())) {
                throw new DateTimeException(birthday);
            }
        } catch (DateTimeException e) {
            return refused("Please enter a valid birthday");
        }
        a.birthday = birthday;
        JsonObject data = new JsonObject();
        data.addProperty("birthday", birthday);
        return Http.ok(data);
    }

    synchronized JsonObject createOrder(Map<String, String> p) {
        if (byToken(p.get("token")) == null) {
            return invalidUser();
        }
        Order order = ordersByPurchaseToken.computeIfAbsent(p.get("purchase_token"),
                t -> new Order("PO" + (ordersByPurchaseToken.size() + 1), p));
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        return Http.ok(data);
    }

    synchronized JsonObject consumeOrder(Map<String, String> p) {
        if (byToken(p.get("token")) == null) {
            return invalidUser();
        }
        for (Order o : ordersByPurchaseToken.values()) {
            if (o.orderId.equals(p.get("order_id"))) {
                o.consumed = true;
                return Http.ok(new JsonPrimitive(o.orderId));
            }
        }
        return refused("Order not found");
    }
}
