/*
 * Checks the order rule services. It covers whether a branch is serving now, how a service's
 * status follows its opening times and flags, which discount and promo code rules apply to an
 * order and how much they take off, and the surcharge a payment method adds. The order helper
 * builds a CustomerOrder with only branch, type and subtotal set. Each rule service fills its
 * discount or surcharge fields and the total into the order it returns. money compares amounts by
 * value, so differences in scale don't matter.
 */
package com.selnenix.core;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.service.PaymentMethodRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.service.api.v1.OpeningTimeService;
import com.selnenix.core.service.api.v1.OrderDiscountRuleTransactionService;
import com.selnenix.core.service.api.v1.ServiceService;
import com.selnenix.core.service.api.v2.PaymentMethodService;
import com.selnenix.core.service.api.v2.PromoCodeDiscountRuleTransactionService;
import com.selnenix.core.util.GenericRestTemplate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** Opening and services, discounts, payment methods. */
public class OrderRulesTest {
    /**
     * One template shared by every service in this class that is given one through
     * setRestTemplate.
     */
    private static final RestTemplate REST = new GenericRestTemplate().getRestTemplate();

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.startShared();
    }

    private static CustomerOrder order(int branchId, String type, String subTotal) {
        CustomerOrder co = new CustomerOrder();
        co.setBranchId(branchId);
        co.setOrderType(type);
        co.setSubTotal(new BigDecimal(subTotal));
        return co;
    }

    private static void money(String expected, BigDecimal actual) {
        // compareTo ignores scale, so an expected "6.00" matches a result of 6.0. assertEquals on
        // BigDecimal would fail there, because equals compares scale too.
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void servingNowFollowsOpeningTimesServicesAndBranchState() throws Exception {
        OpeningTimeService opening = new OpeningTimeService();
        opening.setRestTemplate(REST);
        assertTrue(opening.isBranchServingNow(101, "DELIVERY", 0, "Europe/London")); // open all week
        assertFalse(opening.isBranchServingNow(103, "DELIVERY", 0, null));   // no opening times
        assertFalse(opening.isBranchServingNow(104, "DELIVERY", 0, null));   // offline
        assertFalse(opening.isBranchServingNow(301, "DELIVERY", 0, null));   // archived
    }

    @Test
    public void serviceStatusComesFromOpeningTimesThroughItsLifecycle() throws Exception {
        ServiceService services = new ServiceService();
        services.setRestTemplate(REST);
        assertEquals(List.of("PRE-ORDER", "PRE-ORDER"), services.findServices(0, 10, 102, null, null).stream()
                .map(Service::getStatus).collect(Collectors.toList()));   // closed now, takes orders for later
        assertEquals("OFFLINE", services.findServiceByID(8).getStatus());

        Service s = new Service();
        s.setBranchId(101);
        s.setOrderType("TABLE");
        s.setActive(true);
        s.setPreOrder(false);
        // A new active TABLE service that is not pre-order, at branch 101 (open all week), comes
        // back OPEN.
        Service created = services.createService(s);
        assertEquals("OPEN", created.getStatus());
        // The created service is expected to be the first TABLE service of branch 101 and is
        // matched by id.
        Service found = new ArrayList<>(services.findServices(null, null, 101, "TABLE", "Europe/London")).get(0);
        assertEquals(created.getId(), found.getId());

        // Setting active to false is enough to make it CLOSED, although the branch is open.
        found.setActive(false);
        assertEquals("CLOSED", services.updateService(found).getStatus());
        services.deleteServiceByID(created.getId());
        // After deletion the lookup must throw NotFound rather than return a value.
        try {
            services.findServiceByID(created.getId());
            fail("deleted service still found");
        } catch (HttpClientErrorException.NotFound expected) {
        }
    }

    @Test
    public void orderDiscountTakesBestActiveRuleWhoseMinimumIsReached() throws Exception {
        // Fully qualified, because two classes named OrderDiscountRuleService are used here; an
        // empty Branch is enough for the calculation.
        com.selnenix.core.service.OrderDiscountRuleService discounts = new com.selnenix.core.service.OrderDiscountRuleService();
        Branch branch = new Branch();
        // Worked example: 10 % of the 60.00 subtotal is 6.00 off, so the total is 60.00 − 6.00 +
        // 2.50 delivery = 56.50.
        CustomerOrder co = order(101, "DELIVERY", "60.00");
        co.setDeliveryFee(new BigDecimal("2.50"));
        CustomerOrder out = discounts.calculateDiscounts(branch, co);
        money("6.00", out.getDiscount()); // 10 %, the 25 % rule is inactive
        assertEquals(Integer.valueOf(51), out.getOrderDiscountRuleId());
        money("56.50", out.getTotal());
        // A 20.00 collection order gets 3.00 off, while a 19.99 delivery order doesn't reach a
        // minimum and gets zero.
        money("3.00", discounts.calculateDiscounts(branch, order(101, "COLLECTION", "20.00")).getDiscount());
        assertEquals(0, discounts.calculateDiscounts(branch, order(101, "DELIVERY", "19.99")).getDiscount().signum());

        com.selnenix.core.service.api.v1.OrderDiscountRuleService rules = new com.selnenix.core.service.api.v1.OrderDiscountRuleService();
        rules.setRestTemplate(REST);
        // Listing the rules for branch 101 deliveries returns only rule 51, the same rule
        // calculateDiscounts chose.
        assertEquals(List.of(51), rules.findOrderDiscountRules("DELIVERY", 101, 1, 0).stream()
                .map(OrderDiscountRule::getId).collect(Collectors.toList()));
    }

    @Test
    public void promoCodeDiscountByTypeMinimumAndUsesPerCustomer() throws Exception {
        PromoCodeDiscountRuleService promo = new PromoCodeDiscountRuleService();
        CustomerOrder co = order(101, "DELIVERY", "25.00");
        co.setPromoCode("welcome10");
        co.setCustomerId(1001);
        // welcome10 on 25.00 for customer 1001 gives 2.50 off under rule 61.
        CustomerOrder out = promo.calculatePromoCodeDiscounts(null, co);
        money("2.50", out.getPromoCodeDiscount());
        assertEquals(Integer.valueOf(61), out.getPromoCodeDiscountRuleId());
        co.setCustomerId(1002); // has used it once, the most allowed
        assertEquals(0, promo.calculatePromoCodeDiscounts(null, co).getPromoCodeDiscount().signum());
        // FIVEOFF still takes 5.00 off the 25.00 for customer 1002, who can no longer use
        // welcome10, so the use limit is counted per code.
        co.setPromoCode("FIVEOFF");
        money("20.00", promo.calculatePromoCodeDiscounts(null, co).getTotal()); // 5.00 off

        // The one recorded use of rule 61 by customer 1002 belongs to order 9003.
        List<PromoCodeDiscountRuleTransaction> used = new ArrayList<>(new PromoCodeDiscountRuleTransactionService().findPromoCodeDiscountRuleTransactions(61, 1002));
        assertEquals(Integer.valueOf(9003), used.get(0).getCustomerOrderId());
    }

    @Test
    public void orderDiscountTransactionIsRecordedAndFound() throws Exception {
        OrderDiscountRuleTransactionService transactions = new OrderDiscountRuleTransactionService();
        transactions.setRestTemplate(REST);
        OrderDiscountRuleTransaction t = new OrderDiscountRuleTransaction();
        t.setOrderDiscountRuleId(54);
        t.setCustomerId(7101);
        t.setCustomerOrderId(87101);
        // The id of the created transaction must match the only transaction found for rule 54 and
        // customer 7101.
        OrderDiscountRuleTransaction created = transactions.createOrderDiscountRuleTransaction(t);
        List<OrderDiscountRuleTransaction> found = new ArrayList<>(transactions.findOrderDiscountRuleTransactions(54, 7101));
        assertEquals(1, found.size());
        assertEquals(created.getId(), found.get(0).getId());
    }

    @Test
    public void paymentMethodsAndTheSurchargeOnASubtotal() throws Exception {
        PaymentMethodService methods = new PaymentMethodService();
        // Branch 101's Android delivery methods, in this order; they are the ids the gateway tests
        // pay with.
        assertEquals(List.of(41, 44, 45, 46), methods.findPaymentMethods(101, "ANDROID_ORDERING", "DELIVERY", null).stream()
                .map(PaymentMethod::getId).collect(Collectors.toList()));
        PaymentMethod pm = new PaymentMethod();
        pm.setBranchId(201);
        pm.setChannel("WEB_ORDERING");
        pm.setOrderType("DELIVERY");
        pm.setPaymentType("PAYPAL");
        PaymentMethod created = methods.createPaymentMethod(pm);
        // The new PAYPAL method is found again for branch 201, with an empty order type and the
        // PAYPAL filter, as the only match.
        assertEquals(List.of(created.getId()), methods.findPaymentMethods(201, "WEB_ORDERING", "", "PAYPAL").stream()
                .map(PaymentMethod::getId).collect(Collectors.toList()));

        PaymentMethodRuleService surcharges = new PaymentMethodRuleService();
        PaymentMethod card = new PaymentMethod();
        card.setId(41);
        // Worked example: 1.5 % of 20.00 is 0.30, and 20.00 + 0.30 = 20.30.
        CustomerOrder out = surcharges.chargeSurcharge(order(101, "DELIVERY", "20.00"), card);
        money("0.30", out.getSurcharge()); // 1.5 %
        money("20.30", out.getTotal());
        card.setId(44);
        // Method 44 adds 0.50 to the same 20.00.
        money("0.50", surcharges.chargeSurcharge(order(101, "DELIVERY", "20.00"), card).getSurcharge());
        card.setId(43); // its rule is inactive
        assertEquals(0, surcharges.chargeSurcharge(order(101, "COLLECTION", "20.00"), card).getSurcharge().signum());
    }
}
