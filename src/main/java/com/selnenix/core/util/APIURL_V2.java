/*
 * Collects absolute endpoint URLs for the version 2 API as interface constants, grouped by
 * resource. Every value except BRANCH_SERVICES is a complete literal that repeats the host and the
 * /api/v2 prefix, so editing REST_WS_URL moves none of them, and a host change has to touch each
 * line. These are compile-time constants, so classes that use them hold inlined copies and must be
 * recompiled after a value changes.
 */
package com.selnenix.core.util;

public interface APIURL_V2 {

    public static final String REST_WS_URL = "https://prod-api.foodshop.example/api/v2";

    // Geo Services V2
    public static final String APIV1_CITY_WS_URL_NEW = "https://prod-api.foodshop.example/api/v2/geodatabase/cities";
    /**
     * Both geodatabase URLs sit one segment deeper, under /api/v2/geodatabase, than the other v2
     * resources.
     */
    public static final String APIV1_AREA_WS_URL_NEW = "https://prod-api.foodshop.example/api/v2/geodatabase/areas";

    // Branch V2
    public static final String BRANCH_WS_URL_NEW = "https://prod-api.foodshop.example/api/v2/branches";

    // Address V2
    public static final String ADDRESS_WS_URL = "https://prod-api.foodshop.example/api/v2/addresses";

    // Customer V2
    public static final String CUSTOMER_WS_URL = "https://prod-api.foodshop.example/api/v2/customers";
    /**
     * Customer orders and password reset tokens are top-level resources, not paths nested under
     * CUSTOMER_WS_URL.
     */
    public static final String CUSTOMERORDER_WS_URL = "https://prod-api.foodshop.example/api/v2/customerorders";
    public static final String CUSTOMERPASSWORDRESETTOKEN_WS_URL = "https://prod-api.foodshop.example/api/v2/customerpasswordresettokens";

    // OneSignal V2
    public static final String REST_ONESIGNALCREDENTIALS_WS_URL = "https://prod-api.foodshop.example/api/v2/onesignalcredentials";

    // Cuisine V2
    public static final String BUSINESSCATEGORY_WS_URL = "https://prod-api.foodshop.example/api/v2/businesscategories";
    public static final String BUSINESSSUBCATEGORY_WS_URL = "https://prod-api.foodshop.example/api/v2/businesssubcategories";

    // Reviews V2
    public static final String REVIEW_WS_URL = "https://prod-api.foodshop.example/api/v2/reviews";

    // Allergy V2
    public static final String REST_ALLERGY_WS_URL = "https://prod-api.foodshop.example/api/v2/allergies";

    // Menu V2
    public static final String MENU_WS_URL = "https://prod-api.foodshop.example/api/v2/menus";
    /**
     * Products and options are separate top-level resources rather than paths beneath MENU_WS_URL.
     */
    public static final String PRODUCT_WS_URL = "https://prod-api.foodshop.example/api/v2/products";
    public static final String REST_OPTION_WS_URL = "https://prod-api.foodshop.example/api/v2/options";

    // Delivery Zone V2
    public static final String REST_DELIVERYZONE_WS_URL = "https://prod-api.foodshop.example/api/v2/deliveryzones";

    // App Version V2
    public static final String REST_APPLICATIONVERSION_WS_URL = "https://prod-api.foodshop.example/api/v2/applicationversions";

    // Idempotency Key V2
    public static final String REST_IDEMPOTENCYKEY_WS_URL = "https://prod-api.foodshop.example/api/v2/idempotencykeys";

    // Company V2
    public static final String COMPANY_WS_URL = "https://prod-api.foodshop.example/api/v2/companies";
    /**
     * Holds the same string as BRANCH_WS_URL_NEW, so both names reach one endpoint, but editing
     * one does not change the other.
     */
    public static final String BRANCH_WS_URL = "https://prod-api.foodshop.example/api/v2/branches";
    /**
     * A bare path segment, not a full URL; it is of no use on its own and must be appended to a
     * branch URL by the caller.
     */
    public static final String BRANCH_SERVICES = "/services";

    public static final String REST_PREORDERING_WS_URL = "https://prod-api.foodshop.example/api/v2/preorderings";
    public static final String REST_PAYPALPAYMENT_WS_URL = "https://prod-api.foodshop.example/api/v2/paypal";

    // Payment Method Rule V2
    public static final String REST_PAYMENTMETHODRULE_WS_URL = "https://prod-api.foodshop.example/api/v2/paymentmethodrules";
    /**
     * Payment methods and the rules that govern them are two distinct resources with their own
     * URLs.
     */
    public static final String REST_PAYMENTMETHOD_WS_URL = "https://prod-api.foodshop.example/api/v2/paymentmethods";

    // Transaction Sequence V2
    public static final String REST_TRANSACTION_SEQUENCE_WS_URL = "https://prod-api.foodshop.example/api/v2/transactionsequences";

    // Paysafe V2
    public static final String REST_PAYSAFE_WS_URL = "https://prod-api.foodshop.example/api/v2/paysafe";

    // Stripe V2
    public static final String REST_STRIPE_WS_URL = "https://prod-api.foodshop.example/api/v2/stripe";

    /**
     * Uses the singular stripeuser path, unlike the plural collection paths elsewhere in this
     * interface.
     */
    public static final String REST_STRIPEUSER_WS_URL = "https://prod-api.foodshop.example/api/v2/stripeuser";

    /**
     * Unlike the collection URLs, this points at a validate action under postcodes.
     */
    public static final String REST_POSTCODEANYWHERE_WS_URL = "https://prod-api.foodshop.example/api/v2/postcodes/validate";

    // Order Discount Rule V2
    public static final String REST_ORDERDISCOUNTRULE_WS_URL = "https://prod-api.foodshop.example/api/v2/orderdiscount-rule";

    // Promo Discount Rule V2
    public static final String REST_PROMOCODEDISCOUNTRULE_WS_URL = "https://prod-api.foodshop.example/api/v2/discounts";
    /**
     * Promo code rule transactions have their own resource, while the promo code rule constant
     * above points at /discounts.
     */
    public static final String REST_PROMOCODERULETRANSACTION_WS_URL = "https://prod-api.foodshop.example/api/v2/promocodediscountruletransactions";
}
