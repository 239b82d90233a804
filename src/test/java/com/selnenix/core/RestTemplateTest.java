/*
 * Checks what GenericRestTemplate adds to each request and what it logs, and the event tagging of
 * BranchService.findBranchByID. A Timber tree planted for the class collects every log message in
 * LOG. An interceptor added to each template under test records a copy of the headers of every
 * request it sends. The HeaderUtil statics are process-wide, so the class blanks them again after
 * its tests.
 */
package com.selnenix.core;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.util.GenericRestTemplate;
import com.selnenix.core.util.HeaderUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The JWT and headers GenericRestTemplate sends, its logging, and the event header of findBranchByID. */
public class RestTemplateTest {
    /**
     * Static because the tree that fills it is planted once for the whole class.
     */
    private static final List<String> LOG = new ArrayList<>();
    private static final Timber.Tree TREE = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            LOG.add(message);
        }
    };
    /**
     * JUnit 4 creates a new instance for each test method, so sent starts empty in each test.
     */
    private final List<HttpHeaders> sent = new ArrayList<>();
    private final ClientHttpRequestInterceptor capture = (request, body, execution) -> {
        // The headers are copied before the request is executed, so the recorded values are the
        // ones that were sent.
        HttpHeaders copy = new HttpHeaders();
        copy.putAll(request.getHeaders());
        sent.add(copy);
        return execution.execute(request, body);
    };

    @BeforeClass
    public static void start() throws Exception {
        StubServer.startShared();
        Timber.plant(TREE);
    }

    @AfterClass
    public static void stop() {
        Timber.uproot(TREE);
        // Resets the values set by the first test, so they don't leak into other test classes.
        HeaderUtil.CUSTOMER_ID = HeaderUtil.CLEVER_TAP_ID = HeaderUtil.FCM_DEVICE_TOKEN = "";
    }

    private Company company(RestTemplate template) {
        // Adds the interceptor to the given template, so sent grows by one entry per call, in call
        // order.
        template.getInterceptors().add(capture);
        return template.getForObject("https://api.food-ordering.example/api/v2/companies/189", Company.class);
    }

    @Test
    public void sendsJwtHeadersAndEventAndLogsWithoutToken() {
        GenericRestTemplate.setJwt("test-jwt");
        HeaderUtil.CUSTOMER_ID = "7001";
        HeaderUtil.CLEVER_TAP_ID = "ct-7001";
        HeaderUtil.FCM_DEVICE_TOKEN = "fcm-7001";
        GenericRestTemplate client = new GenericRestTemplate();
        LOG.clear();
        assertEquals("Evnelia Kitchen", company(client.getRestTemplate("ORDER_PLACED")).getName());
        HttpHeaders h = sent.get(0);
        assertEquals("Bearer test-jwt", h.getFirst("Authorization"));
        HttpHeaders expected = HeaderUtil.getHeader("ORDER_PLACED");
        // The headers for ORDER_PLACED, in order: company id, channel, customer id, FCM token,
        // CleverTap id and event. Each must appear unchanged on the request.
        assertEquals("[189, ANDROID_ORDERING, 7001, fcm-7001, ct-7001, ORDER_PLACED]", expected.toSingleValueMap().values().toString());
        expected.forEach((name, value) -> assertEquals(value, h.get(name)));
        String log = String.join("\n", LOG);
        assertTrue(log.contains("ORDER_PLACED") && log.contains("\"name\":\"EvneliaKitchen\""));
        // The log must name the event and contain part of the body, but never the JWT.
        assertFalse(log.contains("test-jwt"));

        // A template built without an event sends no X-Event-Type header but still carries the
        // JWT.
        company(client.getRestTemplate());
        assertNull(sent.get(1).getFirst("X-Event-Type"));
        assertEquals("Bearer test-jwt", sent.get(1).getFirst("Authorization"));
    }

    @Test
    public void findBranchByIdTagsTheSelection() throws Exception {
        GenericRestTemplate.setJwt("test-jwt");
        LOG.clear();
        Branch branch = new BranchService().findBranchByID(true, 102, true);
        assertEquals("Evnelia Covent Garden", branch.getName());
        assertFalse(branch.getServices().isEmpty());
        assertTrue(String.join("\n", LOG).contains("STORE_SELECTED"));
        LOG.clear();
        // With both flags false, the log shows noCache=false and no event header.
        new BranchService().findBranchByID(false, 102, false);
        assertTrue(String.join("\n", LOG).contains("noCache=false"));
        assertFalse(String.join("\n", LOG).contains("X-Event-Type"));
    }
}
