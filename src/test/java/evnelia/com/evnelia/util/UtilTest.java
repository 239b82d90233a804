/*
 * Robolectric tests, run with a US English configuration, pin down four Util helpers: whether a
 * branch can take an order of a given type and timing, whether any of a branch's services has a
 * status, money formatting by the company's locale, and lenient number parsing. The two factory
 * helpers build Service and Branch objects so that each test sets only the fields its rules depend
 * on.
 */
package evnelia.com.evnelia.util;

import com.ordertiger.AppTestRunner;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the store list and the payment checks rest on.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UtilTest {

    private static Service service(String orderType, boolean active, String status, boolean preOrder) {
        Service service = new Service();
        service.setOrderType(orderType);
        service.setActive(active);
        service.setStatus(status);
        service.setPreOrder(preOrder);
        return service;
    }

    private static Branch branch(Service... services) {
        Branch branch = new Branch();
        branch.setServices(Arrays.asList(services));
        return branch;
    }

    @Test
    public void orderTypeNeedsAnActiveServiceOpenNowOrTakingLaterOrders() {
        // DELIVERY is open with no pre-order, COLLECTION is closed but takes pre-orders, and
        // CURB-SIDE is open but inactive; the asserts below show that AVAILABLE accepts either,
        // NOW needs an open service and LATER needs pre-order.
        Branch branch = branch(service("DELIVERY", true, "OPEN", false), service("COLLECTION", true, "CLOSED", true),
                service("CURB-SIDE", false, "OPEN", true));
        assertTrue(Util.canOrderWithOrderType(branch, "DELIVERY", "AVAILABLE"));
        assertTrue(Util.canOrderWithOrderType(branch, "DELIVERY", "NOW"));
        assertFalse(Util.canOrderWithOrderType(branch, "DELIVERY", "LATER"));
        assertTrue(Util.canOrderWithOrderType(branch, "COLLECTION", "AVAILABLE"));
        assertFalse(Util.canOrderWithOrderType(branch, "COLLECTION", "NOW"));
        assertTrue(Util.canOrderWithOrderType(branch, "COLLECTION", "LATER"));
        // An inactive service counts for nothing even when it is open and takes pre-orders. A type
        // with no service, or a branch whose service list was never set, gives false without
        // throwing.
        assertFalse(Util.canOrderWithOrderType(branch, "CURB-SIDE", "AVAILABLE"));
        assertFalse(Util.canOrderWithOrderType(branch, "CATERING", "AVAILABLE"));
        assertFalse(Util.canOrderWithOrderType(new Branch(), "DELIVERY", "AVAILABLE"));
    }

    @Test
    public void branchStatusIsAnyServicesStatus() {
        // Each service is matched on its own, so one branch can be both PRE-ORDER and CLOSED at
        // once, while a branch with no services matches no status.
        Branch branch = branch(service("DELIVERY", true, "PRE-ORDER", true), service("COLLECTION", true, "CLOSED", false));
        assertTrue(Util.checkBranchStatus(branch, "PRE-ORDER"));
        assertTrue(Util.checkBranchStatus(branch, "CLOSED"));
        assertFalse(Util.checkBranchStatus(branch, "OPEN"));
        assertFalse(Util.checkBranchStatus(branch(), "OPEN"));
    }

    @Test
    public void currencyFollowsCompanyLocaleElseDevice() {
        Company company = new Company();
        company.setLocale("en_GB");
        assertEquals("£2.50", Util.convertStringCurrencyFomatter(RuntimeEnvironment.getApplication(), company, new BigDecimal("2.5")));
        company.setLocale("de_DE");
        // German formatting puts a dot between thousands, a comma before the decimals and the
        // symbol after the amount behind a no-break space, which is turned into a plain space
        // before comparing.
        assertEquals("1.234,50 €", Util.convertStringCurrencyFomatter(RuntimeEnvironment.getApplication(), company, new BigDecimal("1234.5")).replace('\u00a0', ' '));
        // With no company the device locale applies, here en-US from the @Config qualifier, so a
        // whole amount still shows two decimals.
        assertEquals("$10.00", Util.convertStringCurrencyFomatter(RuntimeEnvironment.getApplication(), null, BigDecimal.TEN));
    }

    @Test
    public void numbersThatDoNotParseAreNull() {
        assertEquals(51.5, Util.convertToDouble("51.5"), 0);
        // Text that does not parse and null both give null rather than an exception.
        assertNull(Util.convertToDouble("north"));
        assertNull(Util.convertToDouble(null));
    }
}
