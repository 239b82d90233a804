/*
 * Calls core service classes over HTTP under AppTestRunner, so the StubServer is up and android
 * classes resolve. The sign-in token lives in GenericRestTemplate's static JWT, which every
 * service object shares. createCustomer and authenticateCustomer replace that token, and later
 * calls send it, so a test that sets it can affect the others. Each test writes the records it
 * reads back, and later assertions in a test see earlier writes, so the steps must keep their
 * order.
 */
package com.selnenix.core;

import com.ordertiger.AppTestRunner;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerPasswordResetToken;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.service.api.v2.AddressService;
import com.selnenix.core.service.api.v2.CustomerOrderService;
import com.selnenix.core.service.api.v2.CustomerPasswordResetTokenService;
import com.selnenix.core.service.api.v2.CustomerService;
import com.selnenix.core.util.GenericRestTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.web.client.HttpClientErrorException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Accounts, password reset tokens, orders and addresses, on the app's Android host (CustomerOrderService logs with android.util.Log); records are the test's own. */
@RunWith(AppTestRunner.class)
public class CustomerJobsTest {

    /**
     * Expects the call to fail with an HttpClientErrorException of this status. A normal return
     * reaches fail, whose AssertionError is not caught here, and any other exception passes up to
     * the test.
     */
    private static void status(int expected, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected " + expected);
        } catch (HttpClientErrorException e) {
            assertEquals(expected, e.getRawStatusCode());
        }
    }

    @Test
    public void accountLifecycleWithStoredToken() throws Exception {
        CustomerService s = new CustomerService();
        int before = s.countCustomers(189, 102);
        Customer c = new Customer();
        c.setCompanyId(189);
        c.setBranchId(102);
        // nanoTime makes the email new on each run, so creating the account does not clash with
        // one left by an earlier run.
        c.setEmail("dan-" + System.nanoTime() + "@example.com");
        c.setPassword("Première#1");
        c.setFirstName("Dan");
        c.setLastName("Grey");
        c.setCustomerType("REGISTERED");
        Customer made = s.createCustomer(c);
        // createCustomer also signs the new customer in, storing a Bearer token of the ut_ kind.
        assertTrue(GenericRestTemplate.getJwt().startsWith("Bearer ut_"));
        assertEquals(before + 1, (int) s.countCustomers(189, 102));
        assertEquals(made.getId(), s.findCustomers(true, 0, 5, c.getEmail(), "REGISTERED", 189, 102).iterator().next().getId());
        assertNull(s.findCustomerByID(made.getId()).getPassword());

        made.setLastName("Greene");
        s.update(made);
        assertEquals("Greene", s.findCustomerByID(made.getId()).getLastName());
        made.setPhone("+447700900099");
        assertEquals("+447700900099", s.updateCustomerProfile(made).getPhone());

        String token = GenericRestTemplate.getJwt();
        // A forged token must give 401 even with the right passwords. The saved token is then put
        // back without its Bearer prefix, the form setJwt takes.
        GenericRestTemplate.setJwt("forged");
        assertEquals(401, (int) s.updateCustomerPassword("Première#1", "Sécond#2", made.getId()));
        GenericRestTemplate.setJwt(token.substring("Bearer ".length()));
        // A wrong old password gives 401 and leaves the password as it was, which the next call
        // relies on.
        assertEquals(401, (int) s.updateCustomerPassword("wrong", "Sécond#2", made.getId()));
        assertEquals(200, (int) s.updateCustomerPassword("Première#1", "Sécond#2", made.getId()));
        // Order matters here: after the change only the second password can delete the account,
        // and the first now gives 401.
        assertEquals(401, (int) s.deleteCustomer("Première#1", made.getId()));
        assertEquals(200, (int) s.deleteCustomer("Sécond#2", made.getId()));
        // After deletion, a lookup by id must fail with 404.
        status(404, () -> s.findCustomerByID(made.getId()));
    }

    @Test
    public void signInStoresTokenAndRejectsWrongPassword() throws Exception {
        CustomerService s = new CustomerService();
        // A known old value shows that sign-in replaced the token, and a password differing only
        // in case must then fail with 401 and keep that token.
        GenericRestTemplate.setJwt("old");
        assertEquals(1002, (int) s.authenticateCustomer("bob@example.com", "Passw0rd!", 189).getId());
        assertTrue(GenericRestTemplate.getJwt().matches("Bearer ut_\\w+"));
        String first = GenericRestTemplate.getJwt();
        status(401, () -> s.authenticateCustomer("bob@example.com", "passw0rd!", 189));
        assertEquals(first, GenericRestTemplate.getJwt());
        // A temporary-token sign-in with a wrong password returns null instead of throwing; with
        // the right one it returns a customer whose id is -1 and replaces the token.
        assertNull(s.authenticateTemporaryToken("bob@example.com", "nope", 189));
        assertEquals(-1, (int) s.authenticateTemporaryToken("bob@example.com", "Passw0rd!", 189).getId());
        assertNotEquals(first, GenericRestTemplate.getJwt());
    }

    @Test
    public void passwordResetTokenForKnownEmailOnly() throws Exception {
        CustomerPasswordResetTokenService s = new CustomerPasswordResetTokenService();
        CustomerPasswordResetToken t = s.createCustomerPasswordResetToken("carol@example.com", 189);
        assertEquals(1003, (int) t.getCustomerId());
        // The reset token belongs to the account with that email and is 32 characters long; an
        // unknown email gives 404.
        assertEquals(32, t.getToken().length());
        status(404, () -> s.createCustomerPasswordResetToken("nobody@example.com", 189));
    }

    @Test
    public void ordersCreatedFoundAndUpdated() throws Exception {
        CustomerOrderService s = new CustomerOrderService();
        OptionGroup toppings = new OptionGroup();
        Option cheese = new Option();
        cheese.setId(1101);
        // cheese and toppings point at each other, and createCustomerOrder must clear both links,
        // as checked below.
        cheese.setOptionGroups(new ArrayList<>(asList(toppings)));
        toppings.setOptions(new ArrayList<>(asList(cheese)));
        OrderItemOption extra = new OrderItemOption();
        extra.setOption(cheese);
        extra.setParentOptionGroup(toppings);
        extra.setPrice(new BigDecimal("1.00"));
        CustomerOrder order = order(item(901, 2, "8.50", extra), item(904, 1, "3.50", null));
        CustomerOrder made = s.createCustomerOrder(order);
        assertNull(cheese.getOptionGroups());
        assertNull(toppings.getOptions());
        // The subtotal is 2 × (8.50 + 1.00) + 1 × 3.50 = 22.50, compared by value so scale does
        // not matter. The total is 22.50 + 2.50 delivery fee = 25.00, compared as text, so it must
        // carry two decimals.
        assertEquals(0, new BigDecimal("22.50").compareTo(made.getSubTotal()));
        assertEquals("25.00", made.getTotal().toPlainString());
        assertEquals("PENDING", made.getOrderStatus());
        // A second order for the same customer and branch, used below as the latest one.
        CustomerOrder later = s.createCustomerOrder(order(item(903, 1, "10.50", null)));

        assertEquals(made.getTransId(), s.findCustomerOrders(made.getId()).getTransId());
        // Passing "orderItems" returns the order with its items left null.
        CustomerOrder v1 = s.findCustomerOrders(made.getId(), "orderItems");
        assertEquals(made.getTransId(), v1.getTransId());
        assertNull(v1.getOrderItems());
        Customer me = new Customer();
        me.setId(81501);
        assertEquals(made.getId(), s.findCustomerOrders(made.getTransId(), me).iterator().next().getId());
        // The latest order for customer 81501 at branch 101 is the second one, and it comes back
        // without items.
        CustomerOrder last = s.getLastOrderDateByCustomerIdAndBranchId(81501, 101).iterator().next();
        assertEquals(later.getId(), last.getId());
        assertNull(last.getOrderItems());
        assertEquals(1, s.hasPlacedCustomerOrder(81501).size());
        assertEquals(0, s.hasPlacedCustomerOrder(81599).size());

        made.setOrderStatus("ACCEPTED");
        s.updateCustomerOrderOrderDateAndStatus(made);
        assertEquals("ACCEPTED", s.findCustomerOrders(made.getId()).getOrderStatus());
        // Filtering on PENDING returns only the second order, because the first was just set to
        // ACCEPTED; the other filter values match what the order helper sets.
        assertEquals(asList(later.getId()), asList(s.findCustomerOrders(0, 5, 189, 101, 81501, null, "id", "DESC", "PENDING", null,
                "DELIVERY", "CHECKOUT", "ANDROID_ORDERING", "2020-01-01", null, "all").stream().map(CustomerOrder::getId).toArray()));
        assertEquals(0, s.findCustomerOrders(null, null, null, null, 81501, null, null, null, null, null, null, null, null, null, "2020-01-01", null).size());
    }

    /**
     * asList gives a fixed-size list, so it is copied into a resizable one; a null option leaves
     * the item's option list null rather than empty.
     */
    private static OrderItem item(int product, int quantity, String price, OrderItemOption option) {
        OrderItem i = new OrderItem();
        i.setProductId(product);
        i.setQuantity(quantity);
        i.setPrice(new BigDecimal(price));
        i.setOrderItemOptions(option == null ? null : new ArrayList<>(asList(option)));
        return i;
    }

    /**
     * Every order uses the company, branch, customer, order type, payment type and source that the
     * queries above filter on, plus a 2.50 delivery fee that the total adds.
     */
    private static CustomerOrder order(OrderItem... items) {
        CustomerOrder o = new CustomerOrder();
        o.setCompanyId(189);
        o.setBranchId(101);
        o.setCustomerId(81501);
        o.setOrderType("DELIVERY");
        o.setPaymentType("CHECKOUT");
        o.setSource("ANDROID_ORDERING");
        o.setDeliveryFee(new BigDecimal("2.50"));
        o.setOrderItems(new ArrayList<>(asList(items)));
        return o;
    }

    @Test
    public void addressesCreatedUpdatedDeleted() throws Exception {
        AddressService s = new AddressService();
        Address a = new Address();
        a.setCustomerId(81601);
        a.setAddressLine1("2 Park Row");
        a.setCity("Leeds");
        a.setPostCode("LS1 5HD");
        Address made = s.createAddress(a);
        made.setAddressLine2("Flat 9");
        s.updateAddress(made);
        assertEquals("Flat 9", s.findAddresses(0, 10, 81601).iterator().next().getAddressLine2());
        // Deleting returns 200, deleting the same id again returns 404, and the customer's address
        // list is then empty.
        assertEquals(200, (int) s.deleteAddressByID(made.getId()));
        assertEquals(404, (int) s.deleteAddressByID(made.getId()));
        assertEquals(0, s.findAddresses(0, 10, 81601).size());
    }
}
