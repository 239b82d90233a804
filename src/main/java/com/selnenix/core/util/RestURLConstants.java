/*
 * Defines endpoints of the /rest API, each formed by appending a singular resource path to
 * REST_WS_URL. The concatenations are compile-time constant expressions, so changing REST_WS_URL
 * moves every entry. Classes that use these strings hold inlined copies and must be recompiled to
 * see such a change. Several names match constants in APIURL_V1 or APIURL_V2 that have different
 * values. The URL a caller gets therefore depends on the interface it references, and a class
 * implementing two of these interfaces cannot use such a name unqualified.
 */
package com.selnenix.core.util;

/*
RestURLConstants.java
REST URL Constants configuration
 */
public interface RestURLConstants {

    /**
     * Base for every constant below; it carries no version segment, unlike the /api/v1 and /api/v2
     * bases.
     */
    public static final String REST_WS_URL = "https://prod-api.foodshop.example/rest";

    //    Entity Services
    public static final String REST_CUISINETYPE_WS_URL = REST_WS_URL + "/cuisinetype";
    /**
     * Same name as in APIURL_V1, which points at /api/v1/openingtimes instead.
     */
    public static final String REST_OPENINGTIME_WS_URL = REST_WS_URL + "/openingtime";
    public static final String REST_BRANCH_WS_URL = REST_WS_URL + "/branch";
    public static final String REST_COMPANY_WS_URL = REST_WS_URL + "/company";

    public static final String REST_PRODUCT_WS_URL = REST_WS_URL + "/product";
    public static final String REST_ADDRESS_WS_URL = REST_WS_URL + "/address";
    public static final String REST_TRANSID_WS_URL = REST_WS_URL + "/transid";
    public static final String REST_CUSTOMER_WS_URL = REST_WS_URL + "/customer";
    /**
     * Hyphenated path, unlike REST_CUSTOMERORDERADDRESS_WS_URL below, which runs its words
     * together.
     */
    public static final String REST_CUSTOMER_ORDER_WS_URL = REST_WS_URL + "/customer-order";
    public static final String REST_FAX_WS_URL = REST_WS_URL + "/fax";
    public static final String REST_STORE_CUISINETYPE_WS_URL = REST_WS_URL + "/store-cuisinetype";

    public static final String REST_FEEDBACK_WS_URL = REST_WS_URL + "/feedback";
    public static final String REST_WEBSITE_WS_URL = REST_WS_URL + "/website";
    public static final String REST_DELIVERY_POSTCODE_WS_URL = REST_WS_URL + "/delivery-postcode";
    public static final String REST_CUSTOMERORDERADDRESS_WS_URL = REST_WS_URL + "/customerorderaddress";

    public static final String REST_CATEGORY_WS_URL = REST_WS_URL + "/category";
    public static final String REST_CATEGORYSEO_WS_URL = REST_WS_URL + "/categoryseo";
    public static final String REST_BRANCHTEMPLATE_WS_URL = REST_WS_URL + "/branchtemplate";
    public static final String REST_MENU_WS_URL = REST_WS_URL + "/menu";
    public static final String REST_COMPANYTEMPLATE_WS_URL = REST_WS_URL + "/companytemplate";

    /**
     * The only name here without the _WS_URL suffix, though it is built the same way.
     */
    public static final String REST_TABLERESERVATION = REST_WS_URL + "/table-reservation";
    public static final String REST_OPTIONGROUP_WS_URL = REST_WS_URL + "/optiongroup";
    public static final String REST_ORDER_DISCOUNT_WS_URL = REST_WS_URL + "/orderdiscount";
    public static final String REST_PAYMENT_METHOD_WS_URL = REST_WS_URL + "/paymentmethod";
    public static final String REST_APP_WS_URL = REST_WS_URL + "/app";

    public static final String REST_PHONENOTIFY_WS_URL = REST_WS_URL + "/phone-notify";
    public static final String REST_APP_MAILCHIMP_WS_URL = REST_WS_URL + "/mailchimp";
    public static final String REST_COMPANYLOCALE_WS_URL = REST_WS_URL + "/companylocale";

    public static final String REST_DAY_OPENING_TIME_WS_URL = REST_WS_URL + "/dayopeningtime";
    public static final String REST_BLOCKEDPHONESRULE_WS_URL = REST_WS_URL + "/blocked-phone-rule";
    public static final String REST_BLOCKEDIPADDRESSRULE_WS_URL = REST_WS_URL + "/blocked-ip-address-rule";
    public static final String REST_BLOCKEDCUSTOMERIDRULE_WS_URL = REST_WS_URL + "/blocked-customer-id-rule";

    public static final String REST_USER_WS_URL = REST_WS_URL + "/user";
    public static final String REST_APP_GOOGLECLOUDPRINT_WS_URL = REST_WS_URL + "/googlecloudprint";
    /**
     * Points at the /postcodeanywhere resource, while the APIURL_V2 constant of the same name ends
     * in /postcodes/validate.
     */
    public static final String REST_POSTCODEANYWHERE_WS_URL = REST_WS_URL + "/postcodeanywhere";
    public static final String REST_EMAILSENDER_WS_URL = REST_WS_URL + "/email-sender";

    /**
     * Same name as in APIURL_V2, which uses /paymentmethodrules under /api/v2.
     */
    public static final String REST_PAYMENTMETHODRULE_WS_URL = REST_WS_URL + "/paymentmethod-rule";
    public static final String REST_TWILIO_WS_URL = REST_WS_URL + "/twilio";
    public static final String REST_CITYPAY_WS_URL = REST_WS_URL + "/citypay";
    public static final String REST_PAYPOINT_WS_URL = REST_WS_URL + "/paypoint";

    /**
     * APIURL_V1 has a constant with this name that points at /api/v1/services.
     */
    public static final String REST_SERVICE_WS_URL = REST_WS_URL + "/service";
    public static final String REST_EMAILMANAGER_WS_URL = REST_WS_URL + "/email-manager";

    public static final String REST_JUDOPAY_WS_URL = REST_WS_URL + "/judopay";
    /**
     * Shares its final path segment with the APIURL_V2 constant of the same name, but sits under
     * /rest, so the two reach different bases.
     */
    public static final String REST_ORDERDISCOUNTRULE_WS_URL = REST_WS_URL + "/orderdiscount-rule";
    public static final String REST_BLOCKEDRULE_WS_URL = REST_WS_URL + "/blocked-rule";
    public static final String REST_PROMOCODEDISCOUNTRULE_WS_URL = REST_WS_URL + "/promocodediscount-rule";
    /**
     * The only plural path in this interface; REVIEW_WS_URL in APIURL_V2 also ends in /reviews,
     * but under /api/v2.
     */
    public static final String REST_REVIEW_WS_URL = REST_WS_URL + "/reviews";
}
