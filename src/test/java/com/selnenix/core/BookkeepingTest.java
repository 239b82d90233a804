/*
 * Runs core service classes against the shared StubServer, which is started once before any test,
 * and checks what comes back. The class uses the default JUnit runner, so it runs without an
 * Android host, and each test builds its own service objects. Some tests read back records they
 * wrote earlier, so the steps inside a test depend on their order.
 */
package com.selnenix.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.model.Review;
import com.selnenix.core.model.TransactionSequence;
import com.selnenix.core.service.api.v2.ApplicationVersionService;
import com.selnenix.core.service.api.v2.IdempotencyKeyService;
import com.selnenix.core.service.api.v2.OneSignalCredentialsService;
import com.selnenix.core.service.api.v2.PostCodeAnywhereService;
import com.selnenix.core.service.api.v2.ReviewService;
import com.selnenix.core.service.api.v2.TransactionSequenceService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** Reviews, order bookkeeping, postcodes. */
public class BookkeepingTest {

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.startShared();
    }

    @Test
    public void reviewIsCountedFoundAndUpdated() throws Exception {
        ReviewService reviews = new ReviewService();
        // The count is taken first so the later checks hold whatever reviews already exist: one
        // insert must raise the count by exactly one.
        int before = reviews.countReviews(301);
        Review r = new Review();
        r.setCompanyId(189);
        r.setBranchId(301);
        r.setCustomerId(7201);
        r.setScore(3);
        r.setComment("Cold chips.");
        Review created = reviews.insert(r);
        assertNotNull(created.getId());
        // reviewDate is never set on r, so this checks that the inserted review comes back dated
        // today in ISO form.
        assertEquals(LocalDate.now().toString(), created.getReviewDate());
        assertEquals(before + 1, reviews.countReviews(301).intValue());

        created.setComment("Cold chips, kind driver.");
        reviews.update(created);
        // With a page size of 50, the check needs branch 301 to hold fewer than 50 reviews; with
        // more, the list stops short of before plus one.
        List<Review> found = new ArrayList<>(reviews.findReviews(0, 50, 189, 301));
        assertEquals(before + 1, found.size());
        Review mine = found.stream().filter(x -> x.getId().equals(created.getId())).findFirst().get();
        assertEquals("Cold chips, kind driver.", mine.getComment());
        assertEquals(Integer.valueOf(3), mine.getScore());
    }

    @Test
    public void transactionNumbersRiseWithEveryCall() {
        TransactionSequenceService sequences = new TransactionSequenceService();
        TransactionSequence a = sequences.getTransactionSequence();
        TransactionSequence b = sequences.getTransactionSequence();
        // The second call must give a strictly larger sequence, and transId must equal the prefix
        // and sequence joined.
        assertTrue(b.getSequence() > a.getSequence());
        assertEquals(b.getPrefix() + b.getSequence(), b.getTransId());
    }

    @Test
    public void keysCredentialsAndApplicationVersions() {
        List<IdempotencyKey> keys = new ArrayList<>(new IdempotencyKeyService().findIdempotencyKeys(1001));
        // The first idempotency key listed for 1001 must match the fixed value the server holds.
        assertEquals("6f1c2b7e-3d4a-4c8e-9b1f-2a7d5e8c0b91", keys.get(0).getIdempotencyKey());

        OneSignalCredentials c = new OneSignalCredentials();
        c.setCustomerId(7202);
        c.setPlayerId("player-7202");
        OneSignalCredentials created = new OneSignalCredentialsService().createOneSignalCredentials(c);
        assertNotNull(created.getId());
        assertEquals("player-7202", created.getPlayerId());

        ApplicationVersionService versions = new ApplicationVersionService();
        // With the last three arguments null, both versions come back, newer first; with 1, 0, 5,
        // only the older one remains.
        assertEquals(List.of("3.2.0", "3.0.0"), versions.findApplicationVersions(1, "com.ordertiger", null, null, null).stream()
                .map(ApplicationVersion::getVersion).collect(Collectors.toList()));
        assertEquals(List.of("3.0.0"), versions.findApplicationVersions(1, "com.ordertiger", 1, 0, 5).stream()
                .map(ApplicationVersion::getVersion).collect(Collectors.toList()));
    }

    @Test
    public void postcodeVerdictByCountryFormat() {
        PostCodeAnywhereService postcodes = new PostCodeAnywhereService();
        // The verdict follows the locale's format: a full UK postcode passes even in lower case
        // and an outward code alone fails, while five digits pass for the US and a UK code fails
        // there.
        assertTrue(postcodes.isFullPostCode(Locale.UK, "sw1a 1aa").getSuccessful());
        assertFalse(postcodes.isFullPostCode(Locale.UK, "SW1A").getSuccessful());
        assertTrue(postcodes.isFullPostCode(Locale.US, "90210").getSuccessful());
        assertFalse(postcodes.isFullPostCode(Locale.US, "SW1A 1AA").getSuccessful());
    }

    @Test
    public void geocodeStatusesForKnownUnknownAndKeylessLookups() {
        PostCodeAnywhereService postcodes = new PostCodeAnywhereService();
        Company company = new Company();
        company.setLocale("en_GB");
        // The company with an en_GB locale goes with the known postcode, and a null company with
        // the other lookups; each answer is parsed as geocoding JSON with a top-level status.
        JsonObject ok = JsonParser.parseString(postcodes.hitGoogleMapAPI("M1 1AE", "test-key", company)).getAsJsonObject();
        assertEquals("OK", ok.get("status").getAsString());
        JsonObject location = ok.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
        assertEquals(53.480845, location.get("lat").getAsDouble(), 1e-6);
        assertEquals("ZERO_RESULTS", status(postcodes.hitGoogleMapAPI("ZZ99 9ZZ", "test-key", null)));
        // An empty key must come back as REQUEST_DENIED even for the known postcode.
        assertEquals("REQUEST_DENIED", status(postcodes.hitGoogleMapAPI("M1 1AE", "", null)));
    }

    /**
     * Reads the top-level status string; JSON without one throws and fails the test.
     */
    private static String status(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("status").getAsString();
    }
}
