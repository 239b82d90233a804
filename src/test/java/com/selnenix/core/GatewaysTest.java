/*
 * Exercises the app's payment gateway clients against the server started once for the class:
 * Checkout.com payments and saved cards, Paysafe authorisations and 3-D Secure lookups, Stripe
 * customers, payment methods and intents, and PayPal transactions. The helpers build requests the
 * way the app does. stripeToken gets a card token over HTTP, pay turns either a saved instrument
 * id or such a token into a Checkout payment, and complete3DS finishes a pending challenge and
 * returns the session id the payment is then looked up by. Each gateway's calls carry their own
 * payment method id: 41 for Checkout, 44 for PayPal, 45 for Stripe and 46 for Paysafe.
 */
package com.selnenix.core;

import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckOutCard;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.paymentgateway.checkoutsdk.service.Payment;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentRequest;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentResponse;
import com.selnenix.core.paymentgateway.paypal.model.Charge;
import com.selnenix.core.paymentgateway.paysafe.model.AuthenticationResponse;
import com.selnenix.core.paymentgateway.paysafe.model.Card;
import com.selnenix.core.paymentgateway.paysafe.service.PaySafeService;
import com.selnenix.core.paymentgateway.stripe.model.Customer;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.paymentgateway.stripe.model.PaymentMethod;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.paymentgateway.stripe.service.StripeService;
import com.selnenix.core.paymentgateway.stripe.service.StripeUserService;
import com.selnenix.core.service.api.v2.PayPalService;
import com.selnenix.core.util.GenericRestTemplate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** The Checkout.com, Paysafe, Stripe and PayPal gateways. */
public class GatewaysTest {
    /**
     * Basic credentials and account number for the Paysafe calls that take them as arguments; the
     * last Paysafe test replaces the secret with "wrong" to get a 401.
     */
    private static final String KEY = "stub-paysafe-key", SECRET = "stub-paysafe-secret", ACCOUNT = "1001234567";

    /**
     * Runs once before this class's tests, so every test here finds the server already started;
     * the other test classes make the same call before theirs.
     */
    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.startShared();
    }

    /** A card token from Stripe's token endpoint (the Stripe SDK's part in the app). */
    private static String stripeToken(String number, String cvc) {
        // Form-encoded with bracketed field names; the expiry is fixed at 12/2030, so only the
        // number and CVC differ between calls.
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("card[number]", number);
        form.add("card[exp_month]", "12");
        form.add("card[exp_year]", "2030");
        form.add("card[cvc]", cvc);
        HttpHeaders headers = new HttpHeaders();
        // The publishable key goes as a bearer token.
        headers.setBearerAuth("pk_test_stub");
        // Reads the token from the "id" field of the JSON reply; if that field is absent this
        // returns null, and pay would then throw a NullPointerException at source.startsWith.
        return (String) new RestTemplate().postForObject("https://api.stripe.com/v1/tokens", new HttpEntity<>(form, headers), Map.class).get("id");
    }

    /** Pays 24.50 by a saved card (src_…) with its CVV or by a card token. */
    private static PaymentResponse pay(int customerId, String source, String cvv, boolean save) throws Exception {
        PaymentRequest p = new PaymentRequest();
        // The amount is in minor units: 2450 is the 24.50 named in the doc comment.
        p.setAmount(BigInteger.valueOf(2450));
        p.setPaymentMethodId(41);
        p.setCustomerId(customerId);
        // The src_ prefix decides both fields. "src_alice4242visa" is sent with source type "id"
        // in the instrument field, while a token from stripeToken is sent with type "token" in the
        // token field.
        p.setSourceType(source.startsWith("src_") ? "id" : "token");
        if (source.startsWith("src_")) p.setCheckOutInstrumentId(source); else p.setSourceToken(source);
        // cvv may be null, as in the token payments below.
        p.setSourceCVV(cvv);
        p.setSuccessURL("http://shop.example/payments/success");
        p.setFailureURL("http://shop.example/payments/false");
        // When save is true the card is stored for the customer; checkoutSavesFindsAndDeletesACard
        // then finds it with findCards.
        p.setSaveInstrument(save);
        return new CheckoutService().makePaymentRequest(p).getBody();
    }

    /** Completes the issuer's 3-D Secure page of a pending payment; gives the session id it redirects with. */
    private static String complete3DS(String redirectURL) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(redirectURL + "/complete").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // Removes everything up to and including "cko-session-id=", leaving the session id. If
        // there is no Location header, getHeaderField gives null and this throws; a Location
        // without that parameter is returned whole.
        return c.getHeaderField("Location").replaceAll(".*cko-session-id=", "");
    }

    @Test
    public void checkoutOutcomePerSavedCardAndCvv() throws Exception {
        // The result depends on the saved card and the CVV: CVV 100 authorises, 999 declines with
        // "Invalid CVV", and a second saved card is declined whatever its CVV.
        assertEquals("AUTHORIZED", pay(1001, "src_alice4242visa", "100", false).getStatus());
        PaymentResponse wrongCvv = pay(1001, "src_alice4242visa", "999", false);
        assertEquals("DECLINED", wrongCvv.getStatus());
        assertEquals("Invalid CVV", wrongCvv.getResponseSummary());
        assertEquals("Declined - Do Not Honour", pay(1001, "src_alice0002visa", "100", false).getResponseSummary());
    }

    @Test
    public void checkout3DSPaymentIsLookedUpBeforeAndAfterTheChallenge() throws Exception {
        CheckoutService checkout = new CheckoutService();
        // This saved card with CVV 956 gives a PENDING 3-D Secure payment instead of an immediate
        // result.
        PaymentResponse pending = pay(1001, "src_alice9996visa", "956", false);
        assertEquals("PENDING", pending.getStatus());
        // Before the challenge is completed, the payment id itself is looked up and the payment is
        // still PENDING.
        assertEquals("PENDING", checkout.findPaymentByCheckOutPaymentId(pending.getId(), 41).getStatus());
        // After the challenge, the session id taken from the redirect is looked up, not the
        // payment id.
        Payment after = checkout.findPaymentByCheckOutPaymentId(complete3DS(pending.getRedirectURL()), 41);
        assertEquals("AUTHORIZED", after.getStatus());
        assertEquals("Y", after.getThreeDSAuthenticationResponse());

        // A new token with no CVV for customer 7301. Its challenge ends in a refusal, so the same
        // lookup must report DECLINED with "N".
        PaymentResponse refused = pay(7301, stripeToken("5436031030606378", "257"), null, false);
        Payment failed = checkout.findPaymentByCheckOutPaymentId(complete3DS(refused.getRedirectURL()), 41);
        assertEquals("DECLINED", failed.getStatus());
        assertEquals("N", failed.getThreeDSAuthenticationResponse());
    }

    @Test
    public void checkoutSavesFindsAndDeletesACard() throws Exception {
        CheckoutService checkout = new CheckoutService();
        // The saved card of customer 1001 that the other tests pay with appears among that
        // customer's cards.
        assertTrue(checkout.findCards(1001, 41).stream().anyMatch(c -> c.getCheckoutInstrumentId().equals("src_alice4242visa")));
        String token = stripeToken("5555555555554444", "100");
        // Customer 7302 is expected to have no cards before this payment, so after one saving
        // payment exactly one card is listed.
        assertEquals("AUTHORIZED", pay(7302, token, null, true).getStatus());
        List<CheckOutCard> cards = checkout.findCards(7302, 41);
        assertEquals(1, cards.size());
        assertEquals("4444", cards.get(0).getLast4());
        // The card id is passed as a string.
        checkout.deleteCardByID(7302, cards.get(0).getId().toString());
        assertTrue(checkout.findCards(7302, 41).isEmpty());
    }

    @Test
    public void paysafeAuthsSavedCardsAndBackendAuthentication() throws Exception {
        PaySafeService paysafe = new PaySafeService();
        // The service gets its RestTemplate from GenericRestTemplate before any call; the next
        // test does the same.
        paysafe.setRestTemplate(new GenericRestTemplate().getRestTemplate());
        BigDecimal amount = new BigDecimal("12.50");
        String ip = "10.0.0.7";
        // An authentication with card SUT9996 stays PENDING, unlike the authentication with a
        // saved card id at the end of this test.
        assertEquals("PENDING", paysafe.authentication("SUT9996", amount, 7303, 87303, 46, "TX7303", null, "dfp-1", "GBP").getStatus());
        // The 4242 auth is passed true and the failing one false; afterwards findCards lists a
        // card ending 4242 first.
        assertEquals("COMPLETED", paysafe.auths("SUT4242", amount, 7303, ip, 87303, 46, true, "TX7303", "SW1A 1AA", "GB").getStatus());
        assertEquals("FAILED", paysafe.auths("SUT0002", amount, 7303, ip, 87303, 46, false, "TX7303", "SW1A 1AA", "GB").getStatus());
        List<Card> cards = paysafe.findCards(7303, 46);
        assertEquals("4242", cards.get(0).getLastDigits());
        String saved = cards.get(0).getPaymentToken();
        // The saved payment token is reused with a new order id for each call: CVV 100 completes
        // and CVV 123 fails.
        assertEquals("COMPLETED", paysafe.authsReuseCard(saved, amount, 7303, ip, 87304, 46, false, "TX7304", "100").getStatus());
        assertEquals("FAILED", paysafe.authsReuseCard(saved, amount, 7303, ip, 87305, 46, false, "TX7305", "123").getStatus());
        // No card token is given; the saved card's id takes its place, and the authentication
        // completes.
        assertEquals("COMPLETED", paysafe.authentication(null, amount, 7303, 87306, 46, "TX7306", cards.get(0).getId(), "dfp-1", "GBP").getStatus());
        paysafe.deleteCardByID(7303, 46, saved);
        assertTrue(paysafe.findCards(7303, 46).isEmpty());
    }

    @Test
    public void paysafe3DSWithBasicCredentialsByCardAndByToken() throws Exception {
        PaySafeService paysafe = new PaySafeService();
        paysafe.setRestTemplate(new GenericRestTemplate().getRestTemplate());
        // Every call passes the key, secret and account; the amount is the string "1250" in minor
        // units, followed by the card number and the expiry 12/2030.
        assertEquals("Y", paysafe.getChallengePayload(KEY, SECRET, ACCOUNT, "1250", "GBP", "dfp-2", "4242424242424242", 12, 2030).getThreeDResult());
        AuthenticationResponse challenge = paysafe.getChallengePayload(KEY, SECRET, ACCOUNT, "1250", "GBP", "dfp-2", "5436031030606378", 12, 2030);
        assertEquals("PENDING", challenge.getStatus());
        // The pending challenge, looked up by its id, reports "N".
        assertEquals("N", paysafe.authenticationsLookup(KEY, SECRET, ACCOUNT, challenge.getId()).getThreeDResult());
        assertEquals("Y", paysafe.getChallengePayloadByPaymentToken(KEY, SECRET, ACCOUNT, "1250", "GBP", "dfp-2", "Cp4242AliceVisa").getThreeDResult());
        // A wrong secret must raise Spring's HttpClientErrorException.Unauthorized. Any other
        // exception, or none, fails the test.
        try {
            paysafe.authenticationsLookup(KEY, "wrong", ACCOUNT, challenge.getId());
            fail("wrong credentials were taken");
        } catch (HttpClientErrorException.Unauthorized expected) {
        }
    }

    @Test
    public void stripeCustomersPaymentMethodsIntentsAndUsers() throws Exception {
        StripeService stripe = new StripeService();
        Customer c = new Customer();
        c.setEmail("dan@example.com");
        c.setName("Dan");
        c.setPaymentMethodID(45);
        // The returned customer carries the id that every later Stripe call in this test uses.
        Customer created = stripe.createCustomer(c);
        created.setName("Dan Brown");
        stripe.updateCustomer(created);
        assertEquals("Dan Brown", stripe.findCustomer(created.getId(), 45).getName());

        PaymentMethod pm = new PaymentMethod();
        // A card token from stripeToken is used as the id of the payment method to attach.
        pm.setId(stripeToken("4242424242424242", "100"));
        PaymentMethod attached = stripe.createPaymentMethod(created.getId(), pm);
        // With a limit of 10, exactly the one attached method is listed. After deletion, the list
        // with a null limit is empty.
        assertEquals(List.of(attached.getId()), stripe.findPaymentMethods(created.getId(), 45, 10).stream().map(PaymentMethod::getId).collect(Collectors.toList()));
        assertEquals(created.getId(), stripe.findPaymentMethod(attached.getId(), 45).getCustomer());
        stripe.deleteStripePaymentMethod(attached.getId(), 45);
        assertTrue(stripe.findPaymentMethods(created.getId(), 45, null).isEmpty());

        PaymentIntent pi = new PaymentIntent();
        // 1250 in minor units, that is 12.50 in gbp.
        pi.setAmount(1250L);
        pi.setCurrency("gbp");
        pi.setPaymentMethodID(45);
        pi.setCustomerOrderID(87307);
        PaymentIntent intent = stripe.createPaymentIntent(pi).getBody();
        // The client secret is expected to start with the intent's own id followed by "_secret_".
        assertTrue(intent.getClientSecret().startsWith(intent.getId() + "_secret_"));
        assertTrue(stripe.createSetupIntent(45).getBody().getId().startsWith("seti_"));

        StripeUserService users = new StripeUserService();
        StripeUser u = new StripeUser();
        // Links app customer 7307 to the Stripe customer created above; the lookup by 7307 must
        // return that Stripe id.
        u.setCustomerID(7307);
        u.setStripeCustomerID(created.getId());
        assertNotNull(users.createStripeUser(u).getId());
        assertEquals(created.getId(), users.findStripeUserByCustomerID(7307).getStripeCustomerID());
    }

    @Test
    public void payPalReplyMapFromOrderTotalAndMethod() throws Exception {
        Charge charge = new Charge();
        charge.setAmount(new BigDecimal("20.91"));
        charge.setCurrency("GBP");
        charge.setCustomerOrderId(9003);
        charge.setPaymentMethodId(44);
        // 20.91 matches the total of order 9003, so the transaction completes with an id starting
        // "PAYID-".
        Map<String, Object> done = new PayPalService().createTransaction(charge);
        assertEquals(Boolean.TRUE, done.get("success"));
        assertEquals("COMPLETED", done.get("status"));
        assertTrue(((String) done.get("id")).startsWith("PAYID-"));
        // 20.00 differs from the order total. The reply map reports success false, and its message
        // ends with the expected total 20.91; no exception is thrown.
        charge.setAmount(new BigDecimal("20.00"));
        Map<String, Object> wrong = new PayPalService().createTransaction(charge);
        assertEquals(Boolean.FALSE, wrong.get("success"));
        assertTrue(((String) wrong.get("message")).endsWith("order total 20.91"));
    }
}
