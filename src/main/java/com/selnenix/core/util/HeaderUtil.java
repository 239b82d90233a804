/*
 * Builds the common request headers from three shared static identifiers plus an optional event
 * name. The headers are returned either bare or wrapped in an HttpEntity with no body.
 */
package com.selnenix.core.util;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

public class HeaderUtil {
    /**
     * Read on every call; an empty string leaves the matching header out, while null makes both
     * methods throw NullPointerException from equals.
     */
    public static String CUSTOMER_ID = "";
    public static String FCM_DEVICE_TOKEN = "";
    public static String CLEVER_TAP_ID = "";

    /**
     * Returns the same header set as getHeader, without an Authorization header.
     */
    public static HttpEntity getHeaderEntity(String event) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Company-ID", String.valueOf(189));
        headers.add("X-Device-Type", "ANDROID_ORDERING");

        if (!CUSTOMER_ID.equals(""))
            headers.add("X-Customer-ID", CUSTOMER_ID);
        if (!FCM_DEVICE_TOKEN.equals(""))
            headers.add("X-Device-Token", FCM_DEVICE_TOKEN);
        if (!CLEVER_TAP_ID.equals(""))
            headers.add("X-CleverTap-Object-ID", CLEVER_TAP_ID);
        if (event != null && !event.equals(""))
            headers.add("X-Event-Type", event);

        return new HttpEntity(headers);
    }

    public static HttpHeaders getHeader(String event) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Company-ID", String.valueOf(189));
        headers.add("X-Device-Type", "ANDROID_ORDERING");

        if (!CUSTOMER_ID.equals(""))
            headers.add("X-Customer-ID", CUSTOMER_ID);
        if (!FCM_DEVICE_TOKEN.equals(""))
            headers.add("X-Device-Token", FCM_DEVICE_TOKEN);
        if (!CLEVER_TAP_ID.equals(""))
            headers.add("X-CleverTap-Object-ID", CLEVER_TAP_ID);
        if (event != null && !event.equals(""))
            headers.add("X-Event-Type", event);

        return headers;
    }
}
