// Stand-in for the SDK's servers (stub SDK server): accounts, tokens, mailed links, orders.
package com.pelnera.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The account and pay servers' in-memory state and rules. Every request method answers the JSON
 * envelope (Http.ok / Http.fail). Passwords are stored as the MD5 the client sends (compared
 * case-insensitively). Tokens are random; an unknown token answers 10004 "user invalid".
 */
public final class Store {

    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_GUEST = "guest";
    public static final String TYPE_GOOGLE = "google";
    public static final String TYPE_FACEBOOK = "facebook";

    static final long DELETE_CODE_VALID_MS = 30 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** One account. */
    public static final class Account {
        public final long pelneraId;
        public final String openId;
        String type;
        /** the bound email (for an email account: the registered one, verified or not) */
        String email;
        String psw;
        boolean verified;
        String deviceId;
        String thirdId;
        String thirdName;
        String birthday;
        boolean deleted;
        String deleteCode;
        long deleteCodeExpiry;
        /** a guest bound to an existing account: its tokens belong to that account */
        Account mergedInto;

        Account(long pelneraId, String openId, String type) {
            this.pelneraId = pelneraId;
            this.openId = openId;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getEmail() {
            return email;
        }

        public boolean isVerified() {
            return verified;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public String getBirthday() {
            return birthday;
        }

        boolean emailBound() {
            return email != null && verified;
        }

        String accountName() {
            if (emailBound()) return email;
            if (TYPE_EMAIL.equals(type)) return email;
            if (TYPE_GUEST.equals(type)) return "";
            return thirdName == null ? "" : thirdName;
        }
    }

    /** One order (pay server). */
    public static final class Order {
        public final String orderId;
        public final String openId;
        public final String productId;
        public final String googleOrderId;
        public final String purchaseToken;
        public final String purchaseOriginalJson;
        public final String platUserId;
        public final String priceCurrencyCode;
        public final String priceAmount;
        volatile boolean consumed;

        Order(String orderId, String openId, Map<String, String> p) {
            this.orderId = orderId;
            this.openId = openId;
            this.productId = p.get("product_id");
            this.googleOrderId = p.getOrDefault("google_order_id", "");
            this.purchaseToken = p.get("purchase_token");
            this.purchaseOriginalJson = p.getOrDefault("purchase_original_json", "");
            this.platUserId = p.getOrDefault("plat_user_id", "");
            this.priceCurrencyCode = p.getOrDefault("price_currency_code", "");
            this.priceAmount = p.getOrDefault("price_amount", "");
        }

        public boolean isConsumed() {
            return consumed;
        }

        @Override
        public String toString() {
            return "Order{" + orderId + ", user=" + openId + ", product=" + productId + ", price=" + priceAmount
                    + " " + priceCurrencyCode + ", consumed=" + consumed + "}";
        }
    }

    private enum LinkKind {VERIFY_REGISTER, RESET_PSW, BIND_GUEST_NEW, BIND_GUEST_EXIST, BIND_THIRD_NEW}

    private static final class Link {
        final LinkKind kind;
        final Account account;
        final String email;
        final String psw;
        final Account target;

        Link(LinkKind kind, Account account, String email, String psw, Account target) {
            this.kind = kind;
            this.account = account;
            this.email = email;
            this.psw = psw;
            this.target = target;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, Order> ordersByPurchaseToken = new LinkedHashMap<>();
    private long nextPelneraId = 10000001L;
    private long nextOrder = 1;

    Store(StubServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Account newAccount(String type) {
        long id = nextPelneraId++;
        Account a = new Account(id, "op" + id, type);
        accounts.add(a);
        return a;
    }

    private String issueToken(Account a) {
        String token = randomHex(16);
        tokens.put(token, a);
        return token;
    }

    /** the live account of a token: merged guests resolve to their target; deleted -> null */
    private Account byToken(String token) {
        if (empty(token)) return null;
        Account a = tokens.get(token);
        while (a != null && a.mergedInto != null) a = a.mergedInto;
        return a == null || a.deleted ? null : a;
    }

    /** the account (deleted ones too, merged guests not) holding this email */
    private Account byEmail(String email) {
        if (empty(email)) return null;
        for (Account a : accounts) {
            if (a.mergedInto == null && a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Account byPelneraId(long id) {
        for (Account a : accounts) {
            if (a.mergedInto == null && a.pelneraId == id) return a;
        }
        return null;
    }

    private Account byThird(String type, String thirdId) {
        for (Account a : accounts) {
            if (a.mergedInto == null && type.equals(a.type) && thirdId.equals(a.thirdId)) return a;
        }
        return null;
    }

    static JsonObject userJson(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("open_id", a.openId);
        o.addProperty("account_name", a.accountName());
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

    private String mailLink(LinkKind kind, Account account, String email, String psw, Account target) {
        String key = randomHex(16);
        links.put(key, new Link(kind, account, email, psw, target));
        return server.baseUrl() + "other/mail/confirm?key=" + key;
    }

    private static JsonObject base64Json(String token, String prefix) {
        if (token == null || !token.startsWith(prefix)) return null;
        try {
            String json = new String(Base64.getUrlDecoder().decode(token.substring(prefix.length())),
                    StandardCharsets.UTF_8);
            return Http.GSON.fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- host side

    /** account id (open id) of a live token, null if unknown */
    public synchronized String accountIdForToken(String token) {
        Account a = byToken(token);
        return a == null ? null : a.openId;
    }

    /** the live account of a token, null if unknown */
    public synchronized Account accountForToken(String token) {
        return byToken(token);
    }

    /** the account holding this email (deleted ones included), null if none */
    public synchronized Account accountForEmail(String email) {
        return byEmail(email);
    }

    /**
     * Makes an email account directly (as if registered; activated when verified is true).
     *
     * @return the open id, or null when the email is taken or malformed
     */
    public synchronized String createEmailAccount(String email, String plainPassword, boolean verified) {
        if (!isEmail(email) || byEmail(email) != null) return null;
        Account a = newAccount(TYPE_EMAIL);
        a.email = email.trim();
        a.psw = md5(plainPassword);
        a.verified = verified;
        return a.openId;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(ordersByPurchaseToken.values());
    }

    // ---------------------------------------------------------------- account server

    synchronized JsonObject register(String email, String psw) {
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        if (empty(psw)) return Http.fail(Http.BAD_PARAMS, "Please enter a password");
        if (byEmail(email) != null) return Http.fail(Http.FAIL, "This email is already registered");
        Account a = newAccount(TYPE_EMAIL);
        a.email = email.trim();
        a.psw = psw.trim().toLowerCase(Locale.ROOT);
        sendActivationMail(a);
        return Http.ok(emailData(a.email));
    }

    private void sendActivationMail(Account a) {
        String link = mailLink(LinkKind.VERIFY_REGISTER, a, a.email, null, null);
        server.outbox().send(a.email, "Activate your account",
                "Welcome! Open this link to activate your account " + a.email + ": " + link, link);
    }

    synchronized JsonObject resendActivation(String email) {
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        Account a = byEmail(email);
        if (a == null || a.deleted) return Http.fail(Http.FAIL, "This email is not registered");
        if (a.verified) return Http.fail(Http.FAIL, "This email is already activated");
        sendActivationMail(a);
        return Http.ok(emailData(a.email));
    }

    synchronized JsonObject loginByEmail(String email, String psw) {
        if (empty(email) || empty(psw)) return Http.fail(Http.BAD_PARAMS, "Please enter your email and password");
        Account a = byEmail(email);
        if (a == null) return Http.fail(Http.FAIL, "This email is not registered");
        if (a.deleted) return Http.fail(Http.FAIL, "This account has been deleted");
        if (a.psw == null || !a.psw.equalsIgnoreCase(psw.trim())) {
            return Http.fail(Http.FAIL, "Wrong email or password");
        }
        if (!a.verified) {
            return Http.fail(Http.FAIL, "This account is not activated yet: please open the link in the activation mail");
        }
        return Http.ok(userJson(a, issueToken(a)));
    }

    synchronized JsonObject loginByGuest(String deviceId) {
        if (empty(deviceId)) return Http.fail(Http.BAD_PARAMS, "device id is required");
        Account guest = null;
        for (Account a : accounts) {
            if (a.mergedInto == null && !a.deleted && TYPE_GUEST.equals(a.type) && deviceId.equals(a.deviceId)) {
                guest = a;
                break;
            }
        }
        if (guest == null) {
            guest = newAccount(TYPE_GUEST);
            guest.deviceId = deviceId;
        }
        return Http.ok(userJson(guest, issueToken(guest)));
    }

    synchronized JsonObject loginByGoogle(String idToken, String googleClientId) {
        JsonObject claims = base64Json(idToken, "gid.");
        String sub = str(claims, "sub");
        if (empty(sub)) return Http.fail(Http.FAIL, "Google sign-in failed: invalid id token");
        if (googleClientId == null || !googleClientId.equals(str(claims, "aud"))) {
            return Http.fail(Http.FAIL, "Google sign-in failed: the token is not for this game");
        }
        return thirdLogin(TYPE_GOOGLE, sub, str(claims, "email"));
    }

    synchronized JsonObject loginByFacebook(String accessToken, String facebookAppId) {
        JsonObject claims = base64Json(accessToken, "fb.");
        String id = str(claims, "id");
        if (empty(id)) return Http.fail(Http.FAIL, "Facebook log-in failed: invalid access token");
        if (facebookAppId != null && !facebookAppId.equals(str(claims, "app"))) {
            return Http.fail(Http.FAIL, "Facebook log-in failed: the token is not for this game");
        }
        return thirdLogin(TYPE_FACEBOOK, id, str(claims, "name"));
    }

    private JsonObject thirdLogin(String type, String thirdId, String name) {
        Account a = byThird(type, thirdId);
        if (a != null && a.deleted) return Http.fail(Http.FAIL, "This account has been deleted");
        if (a == null) {
            a = newAccount(type);
            a.thirdId = thirdId;
        }
        if (!empty(name)) a.thirdName = name;
        return Http.ok(userJson(a, issueToken(a)));
    }

    /** token log-in and user info: the token's current user data */
    synchronized JsonObject userInfo(String token) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        return Http.ok(userJson(a, token));
    }

    synchronized JsonObject guestBindNew(String token, String email, String psw) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (!TYPE_GUEST.equals(a.type)) return Http.fail(Http.FAIL, "Only a guest account can be bound this way");
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        if (empty(psw)) return Http.fail(Http.BAD_PARAMS, "Please enter a password");
        if (byEmail(email) != null) return Http.fail(Http.FAIL, "This email is already registered");
        String link = mailLink(LinkKind.BIND_GUEST_NEW, a, email.trim(), psw.trim().toLowerCase(Locale.ROOT), null);
        server.outbox().send(email.trim(), "Confirm your email",
                "Open this link to bind " + email.trim() + " to your guest account: " + link, link);
        return Http.ok(emailData(email.trim()));
    }

    synchronized JsonObject guestBindExist(String token, String email) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (!TYPE_GUEST.equals(a.type)) return Http.fail(Http.FAIL, "Only a guest account can be bound this way");
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        Account target = byEmail(email);
        if (target == null || target.deleted) return Http.fail(Http.FAIL, "This email is not registered");
        if (!target.verified) return Http.fail(Http.FAIL, "This account is not activated yet");
        String link = mailLink(LinkKind.BIND_GUEST_EXIST, a, target.email, null, target);
        server.outbox().send(target.email, "Link a guest account",
                "Open this link to link a guest account to your account " + target.email + ": " + link, link);
        return Http.ok(emailData(target.email));
    }

    synchronized JsonObject thirdBindNew(String token, String email, String psw) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (!TYPE_GOOGLE.equals(a.type) && !TYPE_FACEBOOK.equals(a.type)) {
            return Http.fail(Http.FAIL, "Only a Google or Facebook account can be bound this way");
        }
        if (a.emailBound()) return Http.fail(Http.FAIL, "An email is already bound to this account");
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        if (empty(psw)) return Http.fail(Http.BAD_PARAMS, "Please enter a password");
        if (byEmail(email) != null) return Http.fail(Http.FAIL, "This email is already registered");
        String link = mailLink(LinkKind.BIND_THIRD_NEW, a, email.trim(), psw.trim().toLowerCase(Locale.ROOT), null);
        server.outbox().send(email.trim(), "Confirm your email",
                "Open this link to bind " + email.trim() + " to your account: " + link, link);
        return Http.ok(emailData(email.trim()));
    }

    // ---------------------------------------------------------------- other server

    synchronized JsonObject resetPassword(String email, String psw) {
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        if (empty(psw)) return Http.fail(Http.BAD_PARAMS, "Please enter a password");
        Account a = byEmail(email);
        if (a == null || a.deleted) return Http.fail(Http.FAIL, "This email is not registered");
        String link = mailLink(LinkKind.RESET_PSW, a, a.email, psw.trim().toLowerCase(Locale.ROOT), null);
        server.outbox().send(a.email, "Reset your password",
                "Open this link to set the new password of " + a.email + ": " + link, link);
        return Http.ok(emailData(a.email));
    }

    synchronized JsonObject deleteTimeCheck(String email, String pelneraId) {
        long id;
        try {
            id = Long.parseLong(pelneraId == null ? "" : pelneraId.trim());
        } catch (NumberFormatException e) {
            return Http.fail(Http.BAD_PARAMS, "pelnera id is required");
        }
        Account a = byPelneraId(id);
        if (a == null || (!empty(email) && (a.email == null || !a.email.equalsIgnoreCase(email.trim())))) {
            return Http.fail(Http.FAIL, "Account not found");
        }
        if (a.deleted) return Http.fail(Http.FAIL, "A deletion of this account is already pending");
        return Http.ok(new JsonObject());
    }

    synchronized JsonObject deleteMail(String token, String email) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (!a.emailBound()) return Http.fail(Http.FAIL, "No email is bound to this account");
        if (empty(email) || !a.email.equalsIgnoreCase(email.trim())) {
            return Http.fail(Http.FAIL, "The email does not match this account");
        }
        sendDeleteCode(a, a.email);
        return Http.ok(emailData(a.email));
    }

    synchronized JsonObject thirdDeleteMail(String token, String pelneraId, String email) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (pelneraId == null || !pelneraId.trim().equals(String.valueOf(a.pelneraId))) {
            return Http.fail(Http.FAIL, "Account not found");
        }
        if (!TYPE_GOOGLE.equals(a.type) && !TYPE_FACEBOOK.equals(a.type)) {
            return Http.fail(Http.FAIL, "Only a Google or Facebook account can use a contact email");
        }
        if (a.emailBound()) return Http.fail(Http.FAIL, "Please use the email bound to this account");
        if (!isEmail(email)) return Http.fail(Http.BAD_PARAMS, "Please enter a valid email address");
        sendDeleteCode(a, email.trim());
        return Http.ok(emailData(email.trim()));
    }

    private void sendDeleteCode(Account a, String to) {
        a.deleteCode = String.format("%06d", random.nextInt(1000000));
        a.deleteCodeExpiry = System.currentTimeMillis() + DELETE_CODE_VALID_MS;
        server.outbox().send(to, "Account deletion verification code",
                "Your verification code for deleting your account is " + a.deleteCode
                        + ". It is valid for 30 minutes.", null);
    }

    synchronized JsonObject deleteConfirm(String token, String code) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (empty(code)) return Http.fail(Http.BAD_PARAMS, "Please enter the verification code");
        if (a.deleteCode == null) return Http.fail(Http.FAIL, "Please request a verification code first");
        if (System.currentTimeMillis() > a.deleteCodeExpiry) {
            return Http.fail(Http.FAIL, "The verification code has expired, please request a new one");
        }
        if (!a.deleteCode.equals(code.trim())) return Http.fail(Http.FAIL, "The verification code is wrong");
        a.deleted = true;
        a.deleteCode = null;
        return Http.ok(new JsonObject());
    }

    /** opens a mailed link; answers the HTML page to show */
    synchronized String openLink(String key) {
        Link l = key == null ? null : links.remove(key);
        if (l == null) return Http.page("Link not valid", "This link is invalid or has already been used.");
        Account a = l.account;
        if (a.deleted || a.mergedInto != null) return Http.page("Link not valid", "This account no longer exists.");
        switch (l.kind) {
            case VERIFY_REGISTER:
                a.verified = true;
                return Http.page("Account activated", "Your account " + a.email + " is activated. You can log in now.");
            case RESET_PSW:
                a.psw = l.psw;
                return Http.page("Password changed", "The new password of " + a.email + " is set.");
            case BIND_GUEST_NEW:
                if (!TYPE_GUEST.equals(a.type)) return Http.page("Link not valid", "This guest account is already bound.");
                if (byEmail(l.email) != null) return Http.page("Email taken", l.email + " is already registered.");
                a.type = TYPE_EMAIL;
                a.email = l.email;
                a.psw = l.psw;
                a.verified = true;
                a.deviceId = null;
                return Http.page("Email bound", l.email + " is now bound to your account.");
            case BIND_THIRD_NEW:
                if (a.emailBound()) return Http.page("Link not valid", "An email is already bound to this account.");
                if (byEmail(l.email) != null) return Http.page("Email taken", l.email + " is already registered.");
                a.email = l.email;
                a.psw = l.psw;
                a.verified = true;
                return Http.page("Email bound", l.email + " is now bound to your account.");
            case BIND_GUEST_EXIST:
                if (!TYPE_GUEST.equals(a.type)) return Http.page("Link not valid", "This guest account is already bound.");
                if (l.target.deleted) return Http.page("Link not valid", "The account no longer exists.");
                a.mergedInto = l.target;
                a.deviceId = null;
                return Http.page("Guest account linked", "The guest account is now linked to " + l.target.email + ".");
            default:
                return Http.page("Link not valid", "Unknown link.");
        }
    }

    // ---------------------------------------------------------------- pay server

    synchronized JsonObject payCheck(String token, String productId, String language) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        if (empty(productId)) return Http.fail(Http.BAD_PARAMS, "product id is required");
        if (language != null && language.trim().toLowerCase(Locale.ROOT).startsWith("ja") && a.birthday == null) {
            return Http.fail(Http.NEED_BIRTHDAY, "Please enter your birthday before buying");
        }
        JsonObject data = new JsonObject();
        data.addProperty("product_id", productId);
        return Http.ok(data);
    }

    synchronized JsonObject payBirthday(String token, String birthday) {
        Account a = byToken(token);
        if (a == null) return invalidUser();
        LocalDate date;
        try {
            date = LocalDate.parse(birthday == null ? "" : birthday.trim());
        } catch (DateTimeParseException e) {
            return Http.fail(Http.BAD_PARAMS, "Please enter a valid birthday");
        }
        if (date.isAfter(LocalDate.now()) || date.getYear() < 1900) {
            return Http.fail(Http.BAD_PARAMS, "Please enter a valid birthday");
        }
        a.birthday = date.toString();
        JsonObject data = new JsonObject();
        data.addProperty("birthday", a.birthday);
        return Http.ok(data);
    }

    synchronized JsonObject createOrder(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null) return invalidUser();
        if (empty(p.get("product_id")) || empty(p.get("purchase_token"))) {
            return Http.fail(Http.BAD_PARAMS, "product id and purchase token are required");
        }
        Order order = ordersByPurchaseToken.get(p.get("purchase_token"));
        if (order == null) {
            order = new Order(String.format("PO%08d", nextOrder++), a.openId, p);
            ordersByPurchaseToken.put(order.purchaseToken, order);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        return Http.ok(data);
    }

    synchronized JsonObject consumeOrder(Map<String, String> p) {
        if (byToken(p.get("token")) == null) return invalidUser();
        Order order = null;
        String orderId = p.get("order_id");
        for (Order o : ordersByPurchaseToken.values()) {
            if (!empty(orderId) ? o.orderId.equals(orderId) : o.purchaseToken.equals(p.get("purchase_token"))) {
                order = o;
                break;
            }
        }
        if (order == null) return Http.fail(Http.FAIL, "Order not found");
        order.consumed = true;
        return Http.ok(new JsonPrimitive(order.orderId));
    }
}
