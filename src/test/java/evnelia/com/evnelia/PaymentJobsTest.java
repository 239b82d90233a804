/*
 * Robolectric tests drive MainActivity through checkout and payment. Each test starts the
 * providers, builds the activity, waits for the address screen it launches, and either taps
 * through store list, menu, checkout and sign-in or shows the payment dialogs directly. Helpers
 * build on each other: openStoreMenu answers the pending address request, checkout fills the
 * basket, and signIn leads to the card book. payByNewCard or newCardFromCardBook fill the card
 * widget before pay is called. Outcomes are read from toasts, error panels, fragments found by tag
 * and the services' stored orders, payments, cards and time slots.
 */
package evnelia.com.evnelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import com.ordertiger.AppTestRunner;
import com.ordertiger.Host;
import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckOutCard;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.CustomerOrderService;
import com.selnenix.core.service.api.v2.PreOrderingService;
import com.stripe.android.view.CardMultilineWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.checkoutsdk.CardBookCheckOutDialog;
import evnelia.com.evnelia.dialog.checkoutsdk.CheckOut3DSDialog;
import evnelia.com.evnelia.dialog.checkoutsdk.PayByCheckOutDialog;
import evnelia.com.evnelia.dialog.confirmation.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.forgot.ForgotLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgot password, paying by a new or a saved card, 3-D Secure, after payment.
 */
@RunWith(AppTestRunner.class)
public class PaymentJobsTest {
    /**
     * Kept so stop can run the lifecycle down and so the recreation test can rebuild the activity
     * through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Customer 1001; the card, order and time-slot lookups in these tests use the same id, and
     * each payment dialog a test builds itself pays as this customer.
     */
    private Customer alice;
    /**
     * Payment method 41, passed to the hand-built dialogs and used together with customer 1001 to
     * look up saved cards and payments.
     */
    private PaymentMethod card;

    @Before
    public void start() {
        Host.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The activity starts its address screen during startup, so a pending started intent shows
        // startup has finished; openStoreMenu later answers that same intent.
        Host.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        alice = new Customer();
        alice.setId(1001);
        card = new PaymentMethod();
        card.setId(41);
    }

    @After
    public void stop() {
        // Tearing the activity all the way down gives the next test a fresh activity and fragment
        // manager.
        controller.pause().stop().destroy();
    }

    /**
     * Loads stored order 9001 and changes only its pre-order flag; the amount test later changes
     * the subtotal on the returned object before paying.
     */
    private static CustomerOrder order(boolean preOrdered) {
        CustomerOrder order = new CustomerOrderService().findCustomerOrders(9001);
        order.setPreOrdered(preOrdered);
        return order;
    }

    /**
     * Branch 101 pays normally, 103 is reported closed and 104 not accepting orders, as
     * branchIsCheckedBeforePaying asserts.
     */
    private static Branch branch(int id) throws Exception {
        return new BranchService().findBranchByID(false, id, false);
    }

    /**
     * Returns only after the dialog's view exists, so callers can look up its views at once.
     */
    private <T extends DialogFragment> T show(T dialog, String tag) {
        dialog.show(main.getSupportFragmentManager(), tag);
        Host.waitUntil(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Fragments opened by a click are added later, so this waits for the tag to be present; the
     * fragment returned may still have no view yet.
     */
    private Fragment waitForFragment(String tag) {
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String toastAfter(Runnable action) {
        // Clearing first means the wait only ends on a toast raised by this action, not on one
        // left from an earlier step.
        ShadowToast.reset();
        action.run();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private PayByCheckOutDialog payByNewCard(int branchId, CustomerOrder order, PreOrderTimeSlot slot, String number, String cvc, boolean save) throws Exception {
        // Builds the dialog the card book would open for a new card, from alice, card and the
        // branch fetched by id. It then fills the card and ticks the save box when asked. Paying
        // is left to the caller so a test can act between filling and paying.
        PayByCheckOutDialog dialog = show(new PayByCheckOutDialog(main.shoppingCart, alice, card, branch(branchId), "24.50", order, slot), "pay_by_card");
        enterCard(dialog, number, cvc);
        if (save) dialog.getView().findViewById(R.id.ckb_save_card).performClick();
        return dialog;
    }

    /**
     * Expiry is fixed at 12/2030, so only number and CVC differ between tests.
     */
    private static void enterCard(PayByCheckOutDialog dialog, String number, String cvc) {
        CardMultilineWidget widget = dialog.getView().findViewById(R.id.card_multiline_widget);
        widget.setCardNumber(number);
        widget.setExpiryDate(12, 2030);
        widget.setCvcCode(cvc);
    }

    private static void pay(DialogFragment dialog) {
        dialog.getView().findViewById(R.id.tv_pay_btn).performClick();
    }

    /**
     * The error panel turns visible when a payment fails; its message text is returned so tests
     * can compare it with the gateway's reason.
     */
    private static String waitForError(DialogFragment dialog) {
        Host.waitUntil(() -> dialog.getView().findViewById(R.id.ln_error_message).getVisibility() == View.VISIBLE);
        return ((TextView) dialog.getView().findViewById(R.id.tv_error_message)).getText().toString();
    }

    /** The page's part: completes the issuer's page and gives the URL the WebView finishes on. */
    private static String complete3DS(String pageUrl) throws Exception {
        // With redirects off, the response is the 302 itself, whose Location header carries the
        // success or failure URL that threeDSecureOutcomes checks.
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl + "/complete").openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    private CheckOut3DSDialog waitFor3DS(PayByCheckOutDialog dialog) {
        // The 3-D Secure page is a child fragment of the paying dialog, added under an empty tag;
        // waiting for its view makes sure the WebView exists before its last loaded URL is read.
        Host.waitUntil(() -> dialog.getChildFragmentManager().findFragmentByTag("") != null
                && dialog.getChildFragmentManager().findFragmentByTag("").getView() != null);
        return (CheckOut3DSDialog) dialog.getChildFragmentManager().findFragmentByTag("");
    }

    private static void finishPage(CheckOut3DSDialog threeDS, String url) {
        WebView webView = threeDS.getView().findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so onPageFinished is called on the client by hand
        // and the dialog reacts as if navigation had ended on the given URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The address screen answers with Westminster, the user taps its store row: the menu. */
    private DialogFragment openFirstStoreMenu() {
        return openStoreMenu("Evnelia Westminster");
    }

    private DialogFragment openStoreMenu(String store) {
        // Returns a Westminster location to the address request the activity made at startup,
        // which makes it open the store list.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("DATA", new LatLng(51.501009, -0.141588)));
        RecyclerView stores = waitForFragment("select_store_dialog").getView().findViewById(R.id.list_view);
        Host.waitUntil(() -> stores.getChildCount() > 0);
        for (int i = 0; i < stores.getAdapter().getItemCount(); i++) {
            int row = i;
            // A RecyclerView only binds holders for positions near the screen, so each row is
            // scrolled to before its name is read and the matching one is clicked.
            stores.scrollToPosition(row);
            Host.waitUntil(() -> stores.findViewHolderForAdapterPosition(row) != null);
            View item = stores.findViewHolderForAdapterPosition(row).itemView;
            if (((TextView) item.findViewById(R.id.tv_name)).getText().toString().equals(store)) item.performClick();
        }
        // Clicking a store opens its menu under this tag; waiting for the product adapter means
        // products are listed before checkout taps rows.
        DialogFragment menu = (DialogFragment) waitForFragment("store_dialog");
        Host.waitUntil(() -> menu.getView() != null && ((ListView) menu.getView().findViewById(R.id.list_products)).getAdapter() != null);
        return menu;
    }

    private DialogFragment checkout(DialogFragment menu, int... products) {
        ListView rows = menu.getView().findViewById(R.id.list_products);
        // Each value serves as both position and id, and repeating a position adds that product
        // again, so 0, 1, 0 puts three items in the basket.
        for (int row : products) rows.performItemClick(null, row, row);
        menu.getView().findViewById(R.id.btn_checkout).performClick();
        DialogFragment checkout = (DialogFragment) waitForFragment("checkout_dialog");
        Host.waitUntil(() -> checkout.getView() != null);
        return checkout;
    }

    private static void signIn(DialogFragment checkout, String email, String password) {
        ((EditText) checkout.getView().findViewById(R.id.edt_email)).setText(email);
        ((EditText) checkout.getView().findViewById(R.id.edt_password)).setText(password);
        // btn_pay also signs in: with credentials entered it either moves on to the card book or
        // leaves an error or toast on the checkout.
        checkout.getView().findViewById(R.id.btn_pay).performClick();
    }

    /** Waits for the checkout's time slots and chooses the one with the given times. */
    private static void chooseSlot(DialogFragment checkout, String times) {
        Spinner slots = checkout.getView().findViewById(R.id.spinner_time_slot);
        Host.waitUntil(() -> slots.getVisibility() == View.VISIBLE);
        // Labels are matched by their ending, the time range, so whatever comes before it needs no
        // matching; the assert fails when no label ends with the range.
        for (int i = 0; i < slots.getCount(); i++) if (slots.getItemAtPosition(i).toString().endsWith(times)) slots.setSelection(i);
        assertTrue(slots.getSelectedItem().toString().endsWith(times));
    }

    /** From the card book the checkout opens, to a new card. */
    private PayByCheckOutDialog newCardFromCardBook(String number) {
        // After sign-in the checkout opens the card book; its new-card entry opens the same
        // pay_by_card dialog that payByNewCard builds by hand.
        CardBookCheckOutDialog book = (CardBookCheckOutDialog) waitForFragment("card_book");
        Host.waitUntil(() -> book.getView() != null);
        book.getView().findViewById(R.id.tv_pay_by_new_card).performClick();
        PayByCheckOutDialog dialog = (PayByCheckOutDialog) waitForFragment("pay_by_card");
        Host.waitUntil(() -> dialog.getView() != null);
        enterCard(dialog, number, "100");
        return dialog;
    }

    @Test
    public void menuToCheckoutToSavedCardPayment() {
        // Westminster's first, second and first product again give three items for £26.95, shown
        // on the menu's checkout button and as the checkout total.
        DialogFragment menu = openFirstStoreMenu();
        DialogFragment checkout = checkout(menu, 0, 1, 0);
        assertEquals(main.getString(R.string.checkout_basket, 3, "£26.95"),
                ((TextView) menu.getView().findViewById(R.id.btn_checkout)).getText().toString());
        assertEquals(main.getString(R.string.total, "£26.95"), ((TextView) checkout.getView().findViewById(R.id.tv_total)).getText().toString());
        signIn(checkout, "alice@example.com", "Secret123!");
        CardBookCheckOutDialog book = (CardBookCheckOutDialog) waitForFragment("card_book");
        Host.waitUntil(() -> book.getView() != null && ((ListView) book.getView().findViewById(R.id.list_view)).getChildCount() > 0);
        ListView cards = book.getView().findViewById(R.id.list_view);
        ((EditText) cards.getChildAt(0).findViewById(R.id.edt_cvv)).setText("100");
        book.getView().findViewById(R.id.btn_pay_now).performClick();
        // The confirmation is found by type, because this path adds it without the order_detail
        // tag.
        Host.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OrderHistoryDetailDialog && f.getView() != null));
        View confirmation = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderHistoryDetailDialog).findFirst().get().getView();
        assertEquals("£26.95", ((TextView) confirmation.findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void checkoutForgotPasswordOpensResetScreen() {
        // One product is enough to reach checkout, whose forgot-password link opens
        // ForgotLoginDialog under forgot_login.
        checkout(openFirstStoreMenu(), 2).getView().findViewById(R.id.tv_forgot_password).performClick();
        assertTrue(waitForFragment("forgot_login") instanceof ForgotLoginDialog);
    }

    @Test
    public void emptyBasketOrRefusedSignInStaysPut() {
        DialogFragment menu = openFirstStoreMenu();
        // With nothing in the basket the checkout button only toasts, and no checkout dialog is
        // added.
        assertEquals(main.getString(R.string.basket_empty), toastAfter(menu.getView().findViewById(R.id.btn_checkout)::performClick));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("checkout_dialog"));

        DialogFragment checkout = checkout(menu, 3);
        // Empty fields fail on the form with an error on the email field, while a wrong password
        // is refused with a toast; in neither case does the card book open, and the checkout stays
        // added.
        signIn(checkout, "", "");
        assertEquals(main.getString(R.string.email2_required), ((EditText) checkout.getView().findViewById(R.id.edt_email)).getError().toString());
        assertEquals(main.getString(R.string.login_failed), toastAfter(() -> signIn(checkout, "alice@example.com", "wrong")));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("card_book"));
        assertTrue(checkout.isAdded());
    }

    @Test
    public void forgotPasswordToasts() {
        ForgotLoginDialog dialog = show(new ForgotLoginDialog(), "forgot");
        EditText email = dialog.getView().findViewById(R.id.edt_email);
        View reset = dialog.getView().findViewById(R.id.btn_reset_password);
        email.setText("alice@example.com");
        // Known, unknown, empty and malformed addresses each give their own toast.
        assertEquals(main.getString(R.string.sent_to_email), toastAfter(reset::performClick));
        email.setText("nobody@example.com");
        assertEquals(main.getString(R.string.email_not_exist), toastAfter(reset::performClick));
        email.setText("");
        assertEquals(main.getString(R.string.email2_required), toastAfter(reset::performClick));
        email.setText("alice@");
        assertEquals(main.getString(R.string.email_invalid), toastAfter(reset::performClick));
        // Closed while the reset runs: its answer, which comes before the next one, finds no screen.
        email.setText("alice@example.com");
        reset.performClick();
        // The back button closes the dialog while its reset request is still running.
        dialog.getView().findViewById(R.id.img_back).performClick();
        dialog = show(new ForgotLoginDialog(), "forgot");
        email = dialog.getView().findViewById(R.id.edt_email);
        reset = dialog.getView().findViewById(R.id.btn_reset_password);
        email.setText("alice@example.com");
        assertEquals(main.getString(R.string.sent_to_email), toastAfter(reset::performClick));
        // With the active network cleared, the same valid address now ends in the no-internet
        // toast.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        email.setText("alice@example.com");
        assertEquals(main.getString(R.string.no_internet), toastAfter(reset::performClick));
    }

    @Test
    public void newCardAuthorizedShowsConfirmation() throws Exception {
        // Branch 101 with a plain order: the confirmation shows the branch name, transaction
        // TX100041 and £24.50.
        pay(payByNewCard(101, order(false), null, "4242424242424242", "100", false));
        Host.waitUntil(() -> waitForFragment("order_detail").getView() != null);
        View view = waitForFragment("order_detail").getView();
        assertEquals("Evnelia Westminster", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(main.getString(R.string.order_number, "TX100041"), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("£24.50", ((TextView) view.findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void newCardDeclinedOrIncompleteShowsError() throws Exception {
        PayByCheckOutDialog declined = payByNewCard(101, order(false), null, "4000000000000002", "100", false);
        pay(declined);
        // The gateway's decline reason is shown as it comes back.
        assertEquals("Declined - Do Not Honour", waitForError(declined));
        // Try again is tapped only after the progress bar hides, and it closes the paying dialog.
        Host.waitUntil(() -> declined.getView().findViewById(R.id.au_linear_progress).getVisibility() != View.VISIBLE);
        declined.getView().findViewById(R.id.tv_try_again).performClick();
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("pay_by_card") == null);

        // A four-digit number with no CVC is caught before paying and only toasts
        // invalid_card_data.
        PayByCheckOutDialog incomplete = payByNewCard(101, order(false), null, "4242", "", false);
        assertEquals(main.getString(R.string.invalid_card_data), toastAfter(() -> pay(incomplete)));
    }

    @Test
    public void branchIsCheckedBeforePaying() throws Exception {
        // Closed while the branch is looked up: that answer, which comes before the next one, finds no dialog.
        PayByCheckOutDialog left = payByNewCard(101, order(false), null, "4242424242424242", "100", false);
        // Pay and then back at once, so the branch answer arrives for a dialog already closed.
        pay(left);
        left.getView().findViewById(R.id.img_back).performClick();
        PayByCheckOutDialog offline = payByNewCard(104, order(false), null, "4242424242424242", "100", false);
        assertEquals(main.getString(R.string.text_not_accepting_orders), toastAfter(() -> pay(offline)));
        PayByCheckOutDialog closed = payByNewCard(103, order(false), null, "4242424242424242", "100", false);
        assertEquals(main.getString(R.string.location_is_closed), toastAfter(() -> pay(closed)));
    }

    @Test
    public void preOrderAtClosedStorePaysForChosenSlot() throws Exception {
        // Covent Garden is listed as pre-order in the store list, so its checkout offers time
        // slots to choose from.
        DialogFragment checkout = checkout(openStoreMenu("Evnelia Covent Garden"), 0);
        chooseSlot(checkout, "18:00–18:30");
        signIn(checkout, "alice@example.com", "Secret123!");
        pay(newCardFromCardBook("4242424242424242"));
        Host.waitUntil(() -> waitForFragment("order_detail").getView() != null);
        String title = ((TextView) waitForFragment("order_detail").getView().findViewById(R.id.tv_title)).getText().toString();
        // The title is order_number with the id filled in, so cutting off the length of the same
        // string formatted with an empty id leaves the id, provided the id comes last in the
        // format.
        String transId = title.substring(main.getString(R.string.order_number, "").length());
        assertTrue(new CustomerOrderService().findCustomerOrders(transId, alice).iterator().next().isPreOrdered());
        // Slot 501 holds two; booking it again as alice takes no second place.
        assertTrue(new PreOrderingService().bookPreOrderTimeSlot(1001, main.preOrderTimeSlot));
        // The slot chosen for 18:00–18:30 is held in main.preOrderTimeSlot as 501.
        assertEquals(501, (int) main.preOrderTimeSlot.getId());
        // One place remains: two in the slot minus alice's single booking.
        assertEquals(Integer.valueOf(1), new PreOrderingService().getPreOrderingTimes(102, "en", "DELIVERY").iterator().next()
                .getPreOrderTimeSlots().get(0).getRemaining());
    }

    @Test
    public void slotTakenAfterListingIsRefusedAndAnotherChosen() throws Exception {
        DialogFragment checkout = checkout(openStoreMenu("Evnelia Covent Garden"), 1);
        chooseSlot(checkout, "18:30–19:00");
        // Customer 1003 takes slot 502 after the checkout has listed it, so alice's payment for
        // that slot must be refused.
        PreOrderTimeSlot listed = new PreOrderTimeSlot();
        listed.setId(502);
        assertTrue(new PreOrderingService().bookPreOrderTimeSlot(1003, listed));
        signIn(checkout, "alice@example.com", "Secret123!");
        ShadowDialog.reset();
        pay(newCardFromCardBook("4242424242424242"));
        // The refusal comes back as a question dialog; accepting it clears the chosen slot on the
        // activity.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> main.preOrderTimeSlot == null);

        // Picking 12:00–12:30 and pressing pay stores slot 504 at once; the button is enabled
        // again after that attempt ends.
        chooseSlot(checkout, "12:00–12:30");
        checkout.getView().findViewById(R.id.btn_pay).performClick();
        assertEquals(504, (int) main.preOrderTimeSlot.getId());
        Host.waitUntil(() -> checkout.getView().findViewById(R.id.btn_pay).isEnabled());
    }

    @Test
    public void threeDSecureOutcomes() throws Exception {
        PayByCheckOutDialog passed = payByNewCard(101, order(false), null, "4543474002249996", "956", false);
        pay(passed);
        CheckOut3DSDialog page = waitFor3DS(passed);
        // The page's last loaded URL is completed on the server, and its redirect must end on the
        // success path before the page is finished with it.
        String finished = complete3DS(shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(finished, finished.contains("payments/success"));
        finishPage(page, finished);
        waitForFragment("order_detail");

        // Each row holds card number, CVC and the error text the dialog must show once the page
        // ends on the failure URL.
        String[][] failures = {
                {"5436031030606378", "257", "Authentication failed."},
                {"4485040371536584", "100", "Authentication was attempted but could not be completed."},
                {"4000000000003220", "100", "Authentication could not be completed owing to technical or other problems."},
                {"4012888888881881", "100", "Insufficient Funds"}};
        for (String[] card : failures) {
            PayByCheckOutDialog failed = payByNewCard(101, order(false), null, card[0], card[1], false);
            pay(failed);
            page = waitFor3DS(failed);
            finished = complete3DS(shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
            assertTrue(finished, finished.contains("payments/false?cko-session-id="));
            finishPage(page, finished);
            assertEquals(card[2], waitForError(failed));
            // Each failed dialog is removed before the next card is tried, so they do not pile up.
            main.getSupportFragmentManager().beginTransaction().remove(failed).commitNow();
        }
    }

    @Test
    public void payingDialogsRecreatedWithoutTheirOrderClose() throws Exception {
        // Both dialogs are first shown with an order, through their full constructors.
        show(new CardBookCheckOutDialog(new CheckoutService().findCards(1001, 41), main.shoppingCart, card, order(false), alice, branch(101), 0, null), "card_book");
        show(new PayByCheckOutDialog(main.shoppingCart, alice, card, branch(101), "24.50", order(false), null), "pay_by_card");
        // Rotation recreates them with the framework's constructor, which leaves them no order.
        controller.recreate();
        main = controller.get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("card_book"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("pay_by_card"));
    }

    @Test
    public void amountIsSentInMinorUnitsRoundedHalfEven() throws Exception {
        // Subtotals with three decimals: 12.345 is 1234.5 minor units and rounds to the even 1234,
        // while 12.355 is 1235.5 and rounds to the even 1236.
        String[][] amounts = {{"12.345", "1234"}, {"12.355", "1236"}};
        for (String[] amount : amounts) {
            CustomerOrder order = order(false);
            order.setSubTotal(new BigDecimal(amount[0]));
            PayByCheckOutDialog dialog = payByNewCard(101, order, null, "4543474002249996", "956", false);
            pay(dialog);
            // The page URL ends in the gateway payment id, which is used to look up the amount the
            // payment was created with.
            String pageUrl = shadowOf((WebView) waitFor3DS(dialog).getView().findViewById(R.id.webview)).getLastLoadedUrl();
            String paymentId = pageUrl.substring(pageUrl.lastIndexOf('/') + 1);
            assertEquals(Long.valueOf(amount[1]), new CheckoutService().findPaymentByCheckOutPaymentId(paymentId, 41).getAmount());
            main.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        }
    }

    @Test
    public void savedCardPaysWithCvvAndCanBeDeleted() throws Exception {
        // The Amex is saved by paying with it, so deleting it leaves the seeded cards alone.
        PayByCheckOutDialog saving = payByNewCard(101, order(false), null, "378282246310005", "1234", true);
        // Paying with the save box ticked adds the card to alice's saved cards.
        pay(saving);
        waitForFragment("order_detail");
        main.getSupportFragmentManager().beginTransaction().remove(waitForFragment("order_detail")).commitNow();

        // Fetched after saving, so the list includes the card ending 0005.
        List<CheckOutCard> cards = new CheckoutService().findCards(1001, 41);
        CardBookCheckOutDialog book = show(new CardBookCheckOutDialog(cards, main.shoppingCart, card, order(false), alice, branch(101), 0, null), "card_book");
        ListView list = book.getView().findViewById(R.id.list_view);
        Host.waitUntil(() -> list.getChildCount() > 0);
        View pay = book.getView().findViewById(R.id.btn_pay_now);

        // With an empty CVV, paying only sets an error on the first row.
        pay.performClick();
        assertEquals(main.getString(R.string.cvv_required), ((EditText) list.getChildAt(0).findViewById(R.id.edt_cvv)).getError().toString());

        ((EditText) list.getChildAt(0).findViewById(R.id.edt_cvv)).setText("100");
        pay.performClick();
        // This dialog adds its confirmation without a tag.
        Host.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderHistoryDetailDialog));

        int amex = -1;
        // Finds the position of the card ending 0005; its row is built through the adapter, so it
        // need not be on screen.
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).getLast4().equals("0005")) amex = i;
        list.getAdapter().getView(amex, null, list).findViewById(R.id.img_delete_address).performClick();
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the deletion toast, both the shown list and the stored cards hold one fewer.
        Host.waitUntil(() -> main.getString(R.string.deleted_card).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cards.size() - 1, list.getAdapter().getCount());
        assertEquals(cards.size() - 1, new CheckoutService().findCards(1001, 41).size());

        // The card book still offers a new card after a deletion.
        book.getView().findViewById(R.id.tv_pay_by_new_card).performClick();
        assertTrue(waitForFragment("pay_by_card") instanceof PayByCheckOutDialog);
    }

    @Test
    @Config(qualifiers = "land")
    public void savedCardChosenAfterScrollingIsTheOneCharged() throws Exception {
        List<CheckOutCard> cards = new CheckoutService().findCards(1001, 41);
        CardBookCheckOutDialog book = show(new CardBookCheckOutDialog(cards, main.shoppingCart, card, order(false), alice, branch(101), 0, null), "card_book");
        ListView list = book.getView().findViewById(R.id.list_view);
        // Turned sideways, the list shows fewer rows than alice has cards; the declined one is chosen after scrolling.
        int chosen = cards.stream().map(CheckOutCard::getLast4).collect(Collectors.toList()).indexOf("0002");
        list.setSelection(chosen);
        Host.waitUntil(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= chosen);
        // A ListView holds only its visible rows, so the child index is the position minus the
        // first visible one; for example, position 4 with 2 first visible is child 2.
        View row = list.getChildAt(chosen - list.getFirstVisiblePosition());
        // The container tap selects that row before its CVV is typed; the decline shows that this
        // card, not the first, was charged.
        row.findViewById(R.id.ln_container).performClick();
        ((EditText) row.findViewById(R.id.edt_cvv)).setText("100");
        book.getView().findViewById(R.id.btn_pay_now).performClick();
        assertEquals("Declined - Do Not Honour", waitForError(book));
    }

    @Test
    public void afterPaymentViewLastOrderListsOrdersNewestFirst() throws Exception {
        // A declined payment still offers view last order, which opens the order history.
        PayByCheckOutDialog declined = payByNewCard(101, order(false), null, "4000000000009995", "100", false);
        pay(declined);
        waitForError(declined);
        declined.getView().findViewById(R.id.tv_view_last_order).performClick();
        ListView orders = waitForFragment("order_history").getView().findViewById(R.id.list_view);
        Host.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() >= 2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < orders.getAdapter().getCount(); i++) rows.append(orders.getAdapter().getItem(i)).append('\n');
        // Rows are joined in adapter order, so TX100057 coming before TX100041 means the newer
        // order is listed first.
        assertTrue(rows.toString(), rows.indexOf("TX100057") < rows.indexOf("TX100041"));
    }
}
