/*
 * Builds the checkout screen from MainActivity's basket, then on Pay signs the customer in and
 * hands the new order to the card book dialog. onCreateView lists the basket lines and total and
 * decides whether the order is a pre-order; only a pre-order makes loadTimeSlots fill timeSlots
 * and the spinner in the background. onClick checks the email and password and calls
 * signInAndOrder, which builds the order with newOrder, stores the chosen slot on the activity and
 * runs the network calls off the main thread. Basket, company and branch are all read from the
 * activity, so the branch must be set there before this dialog opens.
 */
package evnelia.com.evnelia.dialog.checkout;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckOutCard;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.service.api.v2.CustomerOrderService;
import com.selnenix.core.service.api.v2.CustomerService;
import com.selnenix.core.service.api.v2.PaymentMethodService;
import com.selnenix.core.service.api.v2.PreOrderingService;

import org.springframework.web.client.HttpClientErrorException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.checkoutsdk.CardBookCheckOutDialog;
import evnelia.com.evnelia.dialog.forgot.ForgotLoginDialog;
import evnelia.com.evnelia.util.Util;

/**
 * The basket below the payment dialogs: shows the basket and its total, signs the customer in,
 * creates the order and opens the saved cards of the branch's card method. At a branch that takes
 * this order type only for later, the order is pre-ordered for one of the branch's free time slots.
 */
public class CheckoutDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Chooses COLLECTION or DELIVERY in orderType(); the no-argument constructor leaves it false,
     * which means DELIVERY.
     */
    private boolean isOrderCollection;
    private MainActivity activity;
    private ImageView imgBack;
    private EditText edtEmail;
    private EditText edtPassword;
    private TextView tvForgotPassword;
    private Button btnPay;
    private LinearProgressIndicator progress;
    private Spinner spinnerTimeSlot;
    /**
     * True when the branch takes this order type only for later; set in onCreateView and read by
     * onClick and newOrder.
     */
    private boolean preOrder;
    /**
     * Filled in the same order as the spinner rows, so the spinner's selected position indexes
     * this list; it stays empty if the slot load failed or found no free slot.
     */
    private final List<PreOrderTimeSlot> timeSlots = new ArrayList<>();

    public CheckoutDialog() {
    }

    public CheckoutDialog(boolean isOrderCollection) {
        this.isOrderCollection = isOrderCollection;
    }

    /**
     * The sum of price × quantity over the basket's lines.
     */
    public static BigDecimal subTotal(ShoppingCart shoppingCart) {
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderItem item : shoppingCart.getOrderItems()) {
            // The quantity is turned into a BigDecimal so the product stays exact, with no
            // rounding through double.
            sum = sum.add(item.getPrice().multiply(new BigDecimal(item.getQuantity())));
        }
        return sum;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity; its basket, company and branch feed the rows, the total
        // and the pre-order check below.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_checkout, container, false);
        imgBack = view.findViewById(R.id.img_back);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);
        tvForgotPassword = view.findViewById(R.id.tv_forgot_password);
        btnPay = view.findViewById(R.id.btn_pay);
        progress = view.findViewById(R.id.linear_progress);
        spinnerTimeSlot = view.findViewById(R.id.spinner_time_slot);
        imgBack.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // One row per basket line, showing the line total; a line of quantity 2 at 3.50 shows 2 x,
        // its name and 7.00 in the company's currency format.
        List<String> rows = new ArrayList<>();
        for (OrderItem item : activity.shoppingCart.getOrderItems()) {
            rows.add(item.getQuantity() + " x " + item.getName() + "  " + Util.convertStringCurrencyFomatter(activity, activity.company,
                    item.getPrice().multiply(new BigDecimal(item.getQuantity()))));
        }
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        ((TextView) view.findViewById(R.id.tv_total)).setText(getString(R.string.total,
                Util.convertStringCurrencyFomatter(activity, activity.company, subTotal(activity.shoppingCart))));
        // A pre-order only when the NOW check fails and the LATER check passes for this order
        // type; a branch passing both orders now, and one passing neither is not treated as a
        // pre-order.
        preOrder = !Util.canOrderWithOrderType(activity.branch, orderType(), "NOW") && Util.canOrderWithOrderType(activity.branch, orderType(), "LATER");
        if (preOrder) {
            // Only pre-orders load slots, so for other orders timeSlots stays empty and the
            // spinner never gets an adapter.
            loadTimeSlots(orderType());
        }
        return view;
    }

    /**
     * Lists the branch's available slots for the order type in the spinner; with none or an error, a toast.
     */
    private void loadTimeSlots(final String orderType) {
        // Read on the main thread before the task starts; the first locale's language code is sent
        // with the slot request.
        final String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        new AsyncTask<Void, Void, List<PreOrderTimeSlot>>() {
            @Override
            protected List<PreOrderTimeSlot> doInBackground(Void... voids) {
                List<PreOrderTimeSlot> available = new ArrayList<>();
                try {
                    // Flattens the slots of every session into one list, keeping the order in
                    // which the service returns them.
                    for (PreOrderSession session : new PreOrderingService().getPreOrderingTimes(activity.branch.getId(), language, orderType)) {
                        for (PreOrderTimeSlot slot : session.getPreOrderTimeSlots()) {
                            // Boolean.TRUE.equals also skips slots whose availability is null, not
                            // only those marked false.
                            if (Boolean.TRUE.equals(slot.getAvailable())) {
                                available.add(slot);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure returns null, which onPostExecute tells apart from an empty list
                    // to pick the right toast.
                    e.printStackTrace();
                    return null;
                }
                return available;
            }

            @Override
            protected void onPostExecute(List<PreOrderTimeSlot> available) {
                // The dialog may have closed while the request ran; with no view there is nothing
                // to fill.
                if (getView() == null) return;
                if (available == null) {
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_LONG).show();
                    return;
                }
                if (available.isEmpty()) {
                    Toast.makeText(activity, getString(R.string.no_time_slots), Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only with at least one slot, so from here on the pre-order guard in
                // onClick no longer blocks Pay.
                timeSlots.addAll(available);
                List<String> rows = new ArrayList<>();
                for (PreOrderTimeSlot slot : available) {
                    rows.add(slot.getDate() + "  " + slot.getStartTime() + "–" + slot.getEndTime());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, rows);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerTimeSlot.setAdapter(adapter);
                spinnerTimeSlot.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == tvForgotPassword) {
            new ForgotLoginDialog().show(activity.getSupportFragmentManager(), "forgot_login");
        } else if (v == btnPay) {
            // A pre-order with no slots cannot pick one; returning here also keeps timeSlots.get
            // in signInAndOrder from running on an empty list.
            if (preOrder && timeSlots.isEmpty()) {
                return;
            }
            // The email is trimmed but the password is sent as typed; only the first empty field
            // gets an error, and nothing is sent then.
            String email = edtEmail.getText().toString().trim();
            String password = edtPassword.getText().toString();
            if (email.isEmpty()) {
                edtEmail.setError(getString(R.string.email2_required));
            } else if (password.isEmpty()) {
                edtPassword.setError(getString(R.string.password_required));
            } else {
                signInAndOrder(email, password);
            }
        }
    }

    private String orderType() {
        // The same string drives the NOW/LATER check, the slot query, the payment method search
        // and the order itself.
        return isOrderCollection ? "COLLECTION" : "DELIVERY";
    }

    private CustomerOrder newOrder() {
        CustomerOrder order = new CustomerOrder();
        order.setCompanyId(189);
        order.setBranchId(activity.branch.getId());
        order.setOrderType(orderType());
        // A new list is made, so lines added to the basket later do not join this order, though
        // the line objects themselves are shared with the basket.
        order.setOrderItems(new ArrayList<>(activity.shoppingCart.getOrderItems()));
        order.setSubTotal(subTotal(activity.shoppingCart));
        // Marks the order by the same test that showed the slot spinner.
        order.setPreOrdered(preOrder);
        return order;
    }

    /**
     * Signs in, finds the branch's card method, creates the order and loads the saved cards, then
     * opens the card book. A refused sign-in or a branch without a card method leaves this dialog
     * open with a toast.
     */
    private void signInAndOrder(final String email, final String password) {
        // Pay stays disabled until onPostExecute, so a second tap cannot start a second order
        // while one is running.
        progress.show();
        btnPay.setEnabled(false);
        final CustomerOrder order = newOrder();
        if (preOrder) {
            // Saved on the activity before the task runs and later handed to the card book; the
            // index is valid because onClick returns early when a pre-order has no slots.
            activity.preOrderTimeSlot = timeSlots.get(spinnerTimeSlot.getSelectedItemPosition());
        }
        new AsyncTask<Void, Void, Integer>() {
            // Results of doInBackground are kept as fields so onPostExecute can pass them on to
            // the card book.
            private Customer customer;
            private PaymentMethod paymentMethod;
            private CustomerOrder customerOrder;
            private List<CheckOutCard> cards;

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Sign-in comes first, so a rejected login throws before any order is created.
                    customer = new CustomerService().authenticateCustomer(email, password, 189);
                    Collection<PaymentMethod> methods = new PaymentMethodService().findPaymentMethods(order.getBranchId(), "ANDROID_ORDERING", order.getOrderType(), "CHECKOUT");
                    // With no card method the task stops here, before the order is created.
                    if (methods.isEmpty()) {
                        return R.string.no_card_method;
                    }
                    // Only the first method returned is used.
                    paymentMethod = methods.iterator().next();
                    // The order needs the signed-in customer's id, so it is set only after
                    // authentication.
                    order.setCustomerId(customer.getId());
                    customerOrder = new CustomerOrderService().createCustomerOrder(order);
                    cards = new CheckoutService().findCards(customer.getId(), paymentMethod.getId());
                    // Null means success; otherwise the result is the string resource of the
                    // message to show.
                    return null;
                } catch (HttpClientErrorException.Unauthorized e) {
                    return R.string.login_failed;
                } catch (Exception e) {
                    e.printStackTrace();
                    return R.string.response_error;
                }
            }

            @Override
            protected void onPostExecute(Integer error) {
                if (getView() == null) return;
                // Both paths below re-enable Pay, so the customer can try again after an error.
                progress.hide();
                btnPay.setEnabled(true);
                if (error != null) {
                    Toast.makeText(activity, getString(error), Toast.LENGTH_LONG).show();
                    return;
                }
                CardBookCheckOutDialog cardBook = new CardBookCheckOutDialog(cards, activity.shoppingCart, paymentMethod, customerOrder,
                        customer, activity.branch, 0, activity.preOrderTimeSlot);
                // Added on top, with this dialog still open beneath the card book;
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state.
                activity.getSupportFragmentManager().beginTransaction().add(cardBook, "card_book").commitAllowingStateLoss();
            }
        }.execute();
    }
}
