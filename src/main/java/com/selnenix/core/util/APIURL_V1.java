/*
 * Holds absolute endpoint URLs for the version 1 API as interface constants; each value is a full
 * literal, so REST_WS_URL is not used to build the others.
 */
package com.selnenix.core.util;

public interface APIURL_V1 {

    public static final String REST_WS_URL = "https://prod-api.foodshop.example/api/v1";

    public static final String REST_OPENINGTIME_WS_URL = "https://prod-api.foodshop.example/api/v1/openingtimes";
    public static final String REST_ORDERRULE_WS_URL = "https://prod-api.foodshop.example/api/v1/orderdiscountrules";
    public static final String REST_ORDERRULETRANSACTION_WS_URL = "https://prod-api.foodshop.example/api/v1/orderdiscountruletransactions";
    public static final String REST_SERVICE_WS_URL = "https://prod-api.foodshop.example/api/v1/services";
    /**
     * Same name as a constant in APIURL_V2 that points under /api/v2, so the URL a caller gets
     * depends on which interface it references.
     */
    public static final String REST_PAYSAFE_WS_URL = "https://prod-api.foodshop.example/api/v1/paysafe";
}
