/*
 * Routes each request by host first, and to the backend's routes by its third path segment only
 * when no host case matched, to handlers that keep all their state in Store collections. Tokens
 * made by stripeToken keep the raw number and CVC, and they are the only card source for a
 * token-based Checkout.com payment or a new Stripe payment method, either of which marks the token
 * used. Paysafe payments draw on single-use tokens in _paysafetokens, which the first auth using
 * them removes, or on saved cards, which a lookup by token checks first. A PENDING Checkout.com
 * payment stays so until its 3-D Secure page is completed, which settles it and may save the card.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import stub.StubServer.Req;
import stub.StubServer.Res;

/**
 * Stand-in payment gateways: Checkout.com (payments, 3-D Secure page, saved instruments), Paysafe
 * (card payments and its 3DS API with basic auth), Stripe (the backend's Stripe routes and
 * api.stripe.com's token call) and PayPal. Outcomes come from the card: the testcards table gives
 * each test number's CVV, outcome (AUTHORIZED / PENDING for 3DS / DECLINED) and 3DS answer.
 */
final class Pay {

    private static final Set<String> HOSTS = Set.of("api.checkout-service.example", "api.test.paysafe.com",
            "api.stripe.com", "m.stripe.com", "q.stripe.com", "r.stripe.com");
    private static final Set<String> BACKEND = Set.of("paysafe", "stripe", "stripeuser", "paypal");
    private static final String CHECKOUT = "https://api.checkout-service.example";

    final Store store;

    Pay(Store store) {
        this.store = store;
    }

    boolean handles(Req r) {
        return HOSTS.contains(r.host) || r.seg.length > 2 && r.seg[0].equals("api") && BACKEND.contains(r.seg[2]);
    }

    Res handle(Req r) {
        String[] s = r.seg;
        switch (r.host) {
            case "api.checkout-service.example":
                if (s.length > 0 && s[0].equals("3ds")) return threeDS(r, s);
                return checkout(r, s.length > 3 ? Arrays.copyOfRange(s, 3, s.length) : new String[0]);
            case "api.test.paysafe.com":
                return paysafe3DS(r, s);
            case "api.stripe.com":
                return r.is("POST", 2) && s[1].equals("tokens") ? stripeToken(r) : stripeError(404, "invalid_request_error", null, "Unrecognized request URL: " + r.path);
            case "m.stripe.com":
            case "q.stripe.com":
            case "r.stripe.com":
                return Res.ok("{}");
            default:
        }
        String[] rest = Arrays.copyOfRange(s, 3, s.length);
        switch (s[2]) {
            case "paysafe":
                return paysafe(r, rest);
            case "stripe":
                return stripe(r, rest);
            case "stripeuser":
                if (r.is("GET", 4)) {
                    List<JsonObject> users = store.where("_stripeusers", "customerID", rest[0]);
                    return users.isEmpty() ? Res.error(404, "No Stripe user for customer " + rest[0]) : Res.ok(Store.out(users.get(0), null));
                }
                if (r.is("POST", 3)) return Res.ok(Store.out(store.insert("_stripeusers", r.json()), null));
                break;
            case "paypal":
                if (r.is("POST", 4) && rest[0].equals("checkout")) return Res.ok(paypal(r.json()));
                break;
            default:
        }
        return Res.error(404, "No such path: " + r.path);
    }

    // ---- cards

    static boolean luhn(String number) {
        if (!number.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * No Diners Club prefix is listed, so those numbers come back Unknown here, whereas Stripe
     * names their brand Diners Club.
     */
    static String brand(String n) {
        if (n.startsWith("4")) return "Visa";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (n.matches("^3[47].*")) return "American Express";
        if (n.matches("^(6011|65).*")) return "Discover";
        if (n.startsWith("35")) return "JCB";
        if (n.startsWith("62")) return "UnionPay";
        return "Unknown";
    }

    /**
     * The gateway's verdict for a card: status (AUTHORIZED, PENDING, DECLINED), approved,
     * responseCode and responseSummary. Numbers outside the test table and a CVV other than the
     * card's are declined.
     */
    JsonObject decide(String number, String cvv) {
        JsonObject card = testCard(number);
        JsonObject v = new JsonObject();
        if (card == null) return verdict(v, "DECLINED", "20014", "Invalid card number");
        if (cvv != null && !cvv.equals(Store.str(card, "cvv"))) return verdict(v, "DECLINED", "20087", "Invalid CVV");
        String outcome = Store.str(card, "outcome");
        if (outcome.equals("DECLINED")) return verdict(v, outcome, Store.str(card, "responseCode"), Store.str(card, "responseSummary"));
        if (outcome.equals("PENDING")) return verdict(v, outcome, "", "Pending 3-D Secure authentication");
        return verdict(v, "AUTHORIZED", "10000", "Approved");
    }

    static JsonObject verdict(JsonObject v, String status, String code, String summary) {
        v.addProperty("status", status);
        v.addProperty("approved", status.equals("AUTHORIZED"));
        v.addProperty("responseCode", code);
        v.addProperty("responseSummary", summary);
        return v;
    }

    JsonObject testCard(String number) {
        List<JsonObject> cards = store.where("_testcards", "number", number == null ? "" : number);
        return cards.isEmpty() ? null : cards.get(0);
    }

    static String id(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---- Checkout.com

    Res checkout(Req r, String[] s) {
        if (r.is("POST", 4) && s[0].equals("payments")) return checkoutPayment(r.json());
        if (r.is("GET", 5) && s[0].equals("payments")) {
            for (JsonObject p : store.all("_checkoutpayments")) {
                if (Store.str(p, "id").equals(s[1]) || Store.str(p, "_sessionId").equals(s[1])) return Res.ok(Store.out(p, null));
            }
            return Res.error(404, "No payment " + s[1]);
        }
        if (s.length >= 3 && s[0].equals("customers") && s[2].equals("instruments")) {
            List<JsonObject> cards = store.where("_checkoutcards", "customerId", s[1]);
            if (r.is("GET", 6)) {
                String pm = r.q("paymentMethodID");
                return Res.ok(cards.stream().filter(c -> pm == null || Store.same(Store.get(c, "paymentMethodId"), pm))
                        .map(c -> Store.out(c, null)).collect(Collectors.toList()));
            }
            if (r.is("DELETE", 7)) {
                for (JsonObject c : cards) {
                    if (Store.str(c, "id").equals(s[3]) || Store.str(c, "checkoutInstrumentId").equals(s[3])) {
                        store.all("_checkoutcards").remove(c);
                        return Res.ok("{}");
                    }
                }
                return Res.error(404, "No card " + s[3] + " for customer " + s[1]);
            }
        }
        return Res.error(404, "No such path: " + r.path);
    }

    /**
     * Pays by a card token (sourceType "token": a Stripe token of this stand-in, used once) or by a
     * saved instrument with its CVV (sourceType "id"). AUTHORIZED and DECLINED answer 201, PENDING
     * 202 with the 3-D Secure page as redirectURL. An authorized card is saved when asked.
     */
    Res checkoutPayment(JsonObject req) {
        if (Store.num(req, "amount").signum() <= 0) return Res.error(422, "amount must be positive");
        String number;
        String cvv;
        JsonObject expiry = new JsonObject();
        if (Store.str(req, "sourceType").equals("id")) {
            JsonObject card = null;
            for (JsonObject c : store.where("_checkoutcards", "checkoutInstrumentId", Store.str(req, "checkOutInstrumentId"))) {
                if (Store.same(Store.get(c, "customerId"), Store.str(req, "customerId"))) card = c;
            }
            number = card == null ? null : Store.str(card, "_number");
            cvv = Store.str(req, "sourceCVV");
            if (card != null) expiry = card;
        } else {
            JsonObject token = store.byId("_stripetokens", Store.str(req, "sourceToken"));
            number = token == null || Store.bool(token, "used") ? null : Store.str(token, "_number");
            cvv = token == null ? null : Store.str(token, "_cvc");
            if (token != null) {
                token.addProperty("used", true);
                expiry.add("expiryMonth", token.get("_exp_month"));
                expiry.add("expiryYear", token.get("_exp_year"));
            }
        }
        JsonObject p = number == null ? verdict(new JsonObject(), "DECLINED", "20014", "Unknown or used card source") : decide(number, cvv);
        p.addProperty("id", id("pay_"));
        p.addProperty("actionId", id("act_"));
        p.addProperty("_sessionId", id("sid_"));
        for (String f : new String[]{"amount", "reference", "customerId", "customerOrderId", "paymentMethodId", "sourceType",
                "checkOutInstrumentId", "successURL", "failureURL", "saveInstrument"}) {
            if (req.has(f)) p.add(f, req.get(f));
        }
        p.addProperty("_number", number);
        p.addProperty("_cvv", cvv);
        p.add("_expiry", expiry);
        p.add("paymentActionSummaries", new JsonArray());
        String status = Store.str(p, "status");
        if (status.equals("PENDING")) {
            p.addProperty("threeDSEnrolled", "Y");
            p.addProperty("redirectURL", CHECKOUT + "/3ds/" + Store.str(p, "id"));
        }
        if (status.equals("AUTHORIZED")) {
            // The auth code is a random six-digit number, whereas Checkout.com passes on the code
            // given by the card's issuer.
            p.addProperty("authCode", String.valueOf(100000 + (int) (Math.random() * 900000)));
            saveCard(p);
        }
        store.insert("_checkoutpayments", p);
        return Res.json(status.equals("PENDING") ? 202 : 201, Store.out(p, null));
    }

    void saveCard(JsonObject p) {
        if (!Store.bool(p, "saveInstrument") || Store.str(p, "_number").isEmpty()) return;
        String number = Store.str(p, "_number");
        for (JsonObject c : store.where("_checkoutcards", "customerId", Store.str(p, "customerId"))) {
            if (Store.str(c, "_number").equals(number)) return;
        }
        JsonObject card = new JsonObject();
        card.add("customerId", p.get("customerId"));
        card.add("paymentMethodId", p.get("paymentMethodId"));
        card.addProperty("checkoutInstrumentId", id("src_"));
        card.addProperty("scheme", brand(number));
        card.addProperty("last4", number.substring(number.length() - 4));
        card.add("expiryMonth", Store.obj(p, "_expiry").get("expiryMonth"));
        card.add("expiryYear", Store.obj(p, "_expiry").get("expiryYear"));
        card.addProperty("_number", number);
        card.addProperty("_cvv", Store.str(p, "_cvv"));
        store.insert("_checkoutcards", card);
    }

    /**
     * The issuer's 3-D Secure page of a PENDING payment; completing it gives the card's 3DS answer
     * (Y: authenticated and then authorized or declined as the card says, N / A / U: declined) and
     * redirects to the payment's successURL or failureURL with cko-session-id.
     */
    Res threeDS(Req r, String[] s) {
        JsonObject p = s.length > 1 ? store.byId("_checkoutpayments", s[1]) : null;
        if (p == null) return html(404, "<p>No such payment</p>");
        if (s.length == 2) {
            return html(200, "<html><body><h1>3-D Secure</h1><p>Amount " + Store.str(p, "amount") + " for " + Store.str(p, "reference")
                    + "</p><form action=\"/3ds/" + Store.str(p, "id") + "/complete\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Complete</button></form></body></html>");
        }
        // The password typed on the page is never read, so completing works with any input or
        // none. The result comes only from the card's threeDS entry, whereas a real issuer page
        // authenticates the cardholder.
        if (Store.str(p, "status").equals("PENDING")) {
            JsonObject card = testCard(Store.str(p, "_number"));
            String answer = Store.str(card, "threeDS");
            p.addProperty("threeDSChallenged", true);
            p.addProperty("threeDSAuthenticationResponse", answer);
            JsonObject action = new JsonObject();
            if (!answer.equals("Y")) {
                verdict(p, "DECLINED", "20150", "Card not 3D Secure enabled or authentication failed");
            } else if (Store.str(card, "afterThreeDS").equals("DECLINED")) {
                verdict(p, "DECLINED", Store.str(card, "responseCode"), Store.str(card, "responseSummary"));
                action.addProperty("type", "Authorization");
                action.add("responseCode", p.get("responseCode"));
                action.add("responseSummary", p.get("responseSummary"));
                p.getAsJsonArray("paymentActionSummaries").add(action);
            } else {
                verdict(p, "AUTHORIZED", "10000", "Approved");
                saveCard(p);
            }
        }
        String url = Store.str(p, Store.bool(p, "approved") ? "successURL" : "failureURL");
        return html(302, "").header("Location", url + (url.contains("?") ? "&" : "?") + "cko-session-id=" + Store.str(p, "_sessionId"));
    }

    static Res html(int status, String body) {
        Res res = new Res(status, body);
        res.type = "text/html;charset=UTF-8";
        return res;
    }

    // ---- Paysafe

    Res paysafe(Req r, String[] s) {
        if (s.length < 1 || !s[0].equals("cardpayments")) return Res.error(404, "No such path: " + r.path);
        if (r.method.equals("POST") && s.length == 3 && s[2].equals("auths")) return Res.ok(paysafeAuth(s[1], r.json()));
        if (r.method.equals("POST") && s.length == 2 && s[1].equals("authenticate")) return Res.ok(paysafeAuthenticate(r.json()));
        if (s.length >= 6 && s[1].equals("customers") && s[3].equals("paymentmethods") && s[5].equals("cards")) {
            List<JsonObject> cards = store.where("_paysafecards", "customerId", s[2]);
            cards.removeIf(c -> !Store.same(Store.get(c, "paymentMethodId"), s[4]));
            if (r.method.equals("GET") && s.length == 6) return Res.ok(cards.stream().map(c -> Store.out(c, null)).collect(Collectors.toList()));
            if (r.method.equals("DELETE") && s.length == 7) {
                for (JsonObject c : cards) {
                    if (Store.str(c, "id").equals(s[6]) || Store.str(c, "paymentToken").equals(s[6])) {
                        store.all("_paysafecards").remove(c);
                        return Res.ok("{}");
                    }
                }
                return Res.error(404, "No card " + s[6]);
            }
        }
        return Res.error(404, "No such path: " + r.path);
    }

    /** The card behind a Paysafe payment token: a saved card's or a single-use one (used up here). */
    JsonObject paysafeCard(String token, boolean consume) {
        List<JsonObject> saved = store.where("_paysafecards", "paymentToken", token);
        if (!saved.isEmpty()) return saved.get(0);
        List<JsonObject> once = store.where("_paysafetokens", "paymentToken", token);
        if (once.isEmpty()) return null;
        if (consume) store.all("_paysafetokens").remove(once.get(0));
        return once.get(0);
    }

    /**
     * Authorization: COMPLETED when the card authorizes (a reused card needs its security code),
     * PENDING when it needs 3-D Secure first, else FAILED. A completed new card is saved when asked.
     */
    JsonObject paysafeAuth(String token, JsonObject auth) {
        JsonObject card = paysafeCard(token, true);
        boolean saved = card != null && card.has("lastDigits");
        String status;
        if (card == null || Store.num(auth, "amount").signum() <= 0 || Store.bool(auth, "reuseCard") && !saved) status = "FAILED";
        else {
            String verdict = Store.str(decide(Store.str(card, "_number"), Store.bool(auth, "reuseCard") ? Store.str(auth, "securityCode") : Store.str(card, "_cvv")), "status");
            status = verdict.equals("AUTHORIZED") ? "COMPLETED" : verdict.equals("PENDING") ? "PENDING" : "FAILED";
        }
        JsonObject out = auth.deepCopy();
        out.remove("securityCode");
        out.addProperty("id", id("auth_"));
        out.addProperty("status", status);
        if (status.equals("COMPLETED") && Store.bool(auth, "saveCard") && !saved) {
            String number = Store.str(card, "_number");
            JsonObject c = new JsonObject();
            c.add("customerId", auth.get("customerID"));
            c.add("paymentMethodId", auth.get("paymentMethodID"));
            c.addProperty("paymentToken", id("C"));
            c.addProperty("lastDigits", number.substring(number.length() - 4));
            c.addProperty("cardType", brand(number));
            c.addProperty("_number", number);
            c.addProperty("_cvv", Store.str(card, "_cvv"));
            store.insert("_paysafecards", c);
        }
        store.insert("_paysafeauths", out.deepCopy());
        return out;
    }

    /** Backend 3DS authentication for a token or saved card: COMPLETED (frictionless), PENDING (challenge) or FAILED. */
    JsonObject paysafeAuthenticate(JsonObject a) {
        JsonObject card = paysafeCard(Store.str(a, "paymentToken"), false);
        if (card == null) card = store.byId("_paysafecards", Store.str(a, "cardID"));
        JsonObject out = a.deepCopy();
        out.addProperty("id", id("3ds_"));
        String verdict = card == null ? "DECLINED" : Store.str(decide(Store.str(card, "_number"), null), "status");
        out.addProperty("status", verdict.equals("AUTHORIZED") ? "COMPLETED" : verdict.equals("PENDING") ? "PENDING" : "FAILED");
        return out;
    }

    /** Paysafe's 3DS API: basic auth of a known account; POST starts an authentication, GET looks one up. */
    Res paysafe3DS(Req r, String[] s) {
        if (s.length < 5 || !s[0].equals("threedsecure") || !s[4].equals("authentications")) return paysafeError(404, "5269", "The specified resource was not found.");
        String auth = r.header("Authorization") == null ? "" : r.header("Authorization").replaceFirst("^Basic ", "");
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            pair = "";
        }
        boolean known = false;
        for (JsonObject a : store.where("_paysafeaccounts", "accountId", s[3])) {
            known |= pair.equals(Store.str(a, "apiKey") + ":" + Store.str(a, "apiPassword"));
        }
        if (!known) return paysafeError(401, "5279", "The authentication credentials are invalid.");
        if (r.is("POST", 5)) {
            JsonObject body = r.json();
            JsonObject card = Store.obj(body, "card");
            String number;
            if (card.has("cardNum")) {
                number = Store.str(card, "cardNum");
                JsonObject exp = Store.obj(card, "cardExpiry");
                if (!luhn(number) || !valid(Store.str(exp, "month"), Store.str(exp, "year"))) return paysafeError(400, "3004", "The card number or expiry date is invalid.");
            } else {
                JsonObject c = paysafeCard(Store.str(card, "paymentToken"), false);
                if (c == null) return paysafeError(400, "5068", "Field error(s): card.paymentToken is invalid.");
                number = Store.str(c, "_number");
            }
            if (Store.num(body, "amount").signum() <= 0) return paysafeError(400, "5068", "Field error(s): amount is invalid.");
            JsonObject test = testCard(number);
            JsonObject out = new JsonObject();
            out.addProperty("id", UUID.randomUUID().toString());
            out.add("amount", body.get("amount"));
            out.add("currency", body.get("currency"));
            String answer = test == null ? "N" : Store.str(test, "threeDS").isEmpty() ? "Y" : Store.str(test, "threeDS");
            if (test != null && Store.str(test, "outcome").equals("PENDING")) {
                out.addProperty("status", "PENDING");
                // The payload only wraps this authentication's id as Base64 JSON, whereas
                // Paysafe's carries the issuer's challenge data for the 3DS SDK.
                out.addProperty("sdkChallengePayload", Base64.getEncoder().encodeToString(("{\"authenticationId\":\"" + Store.str(out, "id") + "\"}").getBytes(StandardCharsets.UTF_8)));
            } else {
                out.addProperty("status", "COMPLETED");
                out.addProperty("threeDResult", answer);
            }
            out.addProperty("_answer", answer);
            store.insert("_paysafeauthentications", out);
            return Res.ok(Store.out(out, null));
        }
        if (r.is("GET", 6)) {
            JsonObject a = store.byId("_paysafeauthentications", s[5]);
            if (a == null) return paysafeError(404, "5269", "The specified resource was not found.");
            // A lookup alone marks the authentication COMPLETED with its stored answer, even one
            // still PENDING, whereas Paysafe reports COMPLETED only after the challenge has been
            // finished.
            a.addProperty("status", "COMPLETED");
            a.add("threeDResult", a.get("_answer"));
            return Res.ok(Store.out(a, null));
        }
        return paysafeError(404, "5269", "The specified resource was not found.");
    }

    static Res paysafeError(int status, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return Res.json(status, o);
    }

    static boolean valid(String month, String year) {
        try {
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            if (y < 100) y += 2000;
            return m >= 1 && m <= 12 && !YearMonth.of(y, m).isBefore(YearMonth.now());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- Stripe

    /** The backend's Stripe routes: payment methods (from this stand-in's tokens), intents, customers. */
    Res stripe(Req r, String[] s) {
        String top = s.length > 0 ? s[0] : "";
        if (top.equals("paymentmethods") && s.length == 2) {
            JsonObject pm = store.byId("_stripepaymentmethods", s[1]);
            if (pm == null) return Res.error(404, "No such payment method " + s[1]);
            if (r.method.equals("GET")) return Res.ok(Store.out(pm, null));
            if (r.method.equals("DELETE")) {
                store.all("_stripepaymentmethods").remove(pm);
                return Res.ok("{}");
            }
        }
        if (top.equals("customers") && s.length == 3 && s[2].equals("paymentmethods")) {
            if (store.byId("_stripecustomers", s[1]) == null) return Res.error(404, "No such customer " + s[1]);
            if (r.method.equals("GET")) return Res.ok(Store.page(store.where("_stripepaymentmethods", "customer", s[1]), r).stream()
                    .map(x -> Store.out(x, null)).collect(Collectors.toList()));
            if (r.method.equals("POST")) {
                JsonObject body = r.json();
                JsonObject pm = store.byId("_stripepaymentmethods", Store.str(body, "id"));
                if (pm == null) {
                    JsonObject token = store.byId("_stripetokens", Store.str(body, "id"));
                    if (token == null || Store.bool(token, "used")) return Res.error(400, "A card token or payment method id of this stand-in is needed");
                    token.addProperty("used", true);
                    pm = new JsonObject();
                    pm.addProperty("id", id("pm_"));
                    pm.addProperty("type", "card");
                    pm.add("card", token.getAsJsonObject("card").deepCopy());
                    store.insert("_stripepaymentmethods", pm);
                }
                pm.addProperty("customer", s[1]);
                return Res.ok(Store.out(pm, null));
            }
        }
        if ((top.equals("paymentintents") || top.equals("setupintents")) && r.is("POST", 4)) {
            JsonObject intent = r.json();
            if (top.equals("paymentintents") && Store.num(intent, "amount").signum() <= 0) return Res.error(400, "amount must be positive");
            intent.addProperty("id", id(top.equals("paymentintents") ? "pi_" : "seti_"));
            intent.addProperty("clientSecret", Store.str(intent, "id") + "_secret_" + id(""));
            intent.addProperty("status", "requires_payment_method");
            return Res.ok(Store.out(store.insert("_stripe" + top, intent), null));
        }
        if (top.equals("customers")) {
            if (r.is("GET", 5)) {
                JsonObject c = store.byId("_stripecustomers", s[1]);
                return c == null ? Res.error(404, "No such customer " + s[1]) : Res.ok(Store.out(c, null));
            }
            if (r.is("POST", 4)) {
                JsonObject c = r.json();
                c.addProperty("id", id("cus_"));
                return Res.ok(Store.out(store.insert("_stripecustomers", c), null));
            }
            if (r.is("PUT", 4)) {
                JsonObject c = store.update("_stripecustomers", r.json());
                return c == null ? Res.error(404, "No such customer") : Res.ok(Store.out(c, null));
            }
        }
        return Res.error(404, "No such path: " + r.path);
    }

    /**
     * api.stripe.com POST /v1/tokens (form card[number], card[exp_month], card[exp_year], card[cvc]):
     * needs a publishable key; the number must pass Luhn, the expiry must not be past and the CVC
     * must have 3 or 4 digits, else a 402 card_error.
     */
    Res stripeToken(Req r) {
        String key = r.header("Authorization") == null ? "" : r.header("Authorization").replaceFirst("^Bearer ", "");
        // Any key that starts with pk_ passes, whereas Stripe accepts only the publishable key of
        // an existing account and answers 401 to others.
        if (!key.startsWith("pk_")) return stripeError(401, "invalid_request_error", null, "Invalid API Key provided: " + key);
        Map<String, List<String>> form = r.form();
        String number = first(form, "card[number]").replaceAll("[\\s-]", "");
        String month = first(form, "card[exp_month]");
        String year = first(form, "card[exp_year]");
        String cvc = first(form, "card[cvc]");
        if (!luhn(number)) return stripeError(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        if (!valid(month, year)) return stripeError(402, "card_error", "invalid_expiry_year", "Your card's expiration date is invalid or in the past.");
        if (!cvc.isEmpty() && !cvc.matches("[0-9]{3,4}")) return stripeError(402, "card_error", "invalid_cvc", "Your card's security code is invalid.");
        int y = Integer.parseInt(year.trim());
        JsonObject card = new JsonObject();
        card.addProperty("id", id("card_"));
        card.addProperty("object", "card");
        card.addProperty("brand", brand(number));
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("exp_month", Integer.parseInt(month.trim()));
        card.addProperty("exp_year", y < 100 ? y + 2000 : y);
        // Funding and country are fixed at credit and GB for every card, whereas Stripe fills them
        // in from the card's issuer.
        card.addProperty("funding", "credit");
        card.addProperty("country", "GB");
        card.addProperty("cvc_check", cvc.isEmpty() ? null : "unchecked");
        card.addProperty("name", first(form, "card[name]").isEmpty() ? null : first(form, "card[name]"));
        card.addProperty("address_zip", first(form, "card[address_zip]").isEmpty() ? null : first(form, "card[address_zip]"));
        JsonObject token = new JsonObject();
        token.addProperty("id", id("tok_"));
        token.addProperty("object", "token");
        token.addProperty("type", "card");
        token.addProperty("created", System.currentTimeMillis() / 1000);
        token.addProperty("livemode", false);
        token.addProperty("used", false);
        token.add("card", card);
        token.addProperty("_number", number);
        token.addProperty("_cvc", cvc);
        token.add("_exp_month", card.get("exp_month"));
        token.add("_exp_year", card.get("exp_year"));
        store.insert("_stripetokens", token);
        return Res.ok(Store.out(token, null));
    }

    static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    static Res stripeError(int status, String type, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        if (code != null) e.addProperty("code", code);
        e.addProperty("message", message);
        if (code != null) e.addProperty("param", code.contains("cvc") ? "cvc" : code.contains("exp") ? "exp_year" : "number");
        JsonObject o = new JsonObject();
        o.add("error", e);
        return Res.json(status, o);
    }

    // ---- PayPal

    /** Succeeds for a PayPal payment method and an existing order when the amount equals the order's total. */
    JsonObject paypal(JsonObject charge) {
        JsonObject order = store.byId("customerorders", Store.str(charge, "customerOrderId"));
        JsonObject pm = store.byId("paymentmethods", Store.str(charge, "paymentMethodId"));
        JsonObject out = new JsonObject();
        String problem = null;
        if (order == null) problem = "Unknown order";
        else if (pm == null || !Store.str(pm, "paymentType").equalsIgnoreCase("PAYPAL")) problem = "Not a PayPal payment method";
        else if (Store.num(charge, "amount").signum() <= 0) problem = "Amount must be positive";
        else {
            BigDecimal due = Store.get(order, "total") != null ? Store.num(order, "total") : Store.num(order, "subTotal");
            if (Store.num(charge, "amount").compareTo(due) != 0) problem = "Amount " + Store.str(charge, "amount") + " does not match the order total " + due.toPlainString();
        }
        out.addProperty("success", problem == null);
        if (problem != null) {
            out.addProperty("message", problem);
            return out;
        }
        out.addProperty("id", "PAYID-" + id("").toUpperCase());
        out.addProperty("status", "COMPLETED");
        out.add("customerOrderId", charge.get("customerOrderId"));
        out.add("amount", charge.get("amount"));
        out.add("currency", charge.get("currency"));
        store.insert("_paypaltransactions", out.deepCopy());
        return out;
    }
}
