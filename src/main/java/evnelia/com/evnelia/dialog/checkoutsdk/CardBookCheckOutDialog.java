/*
 * Shows a customer's saved cards for an order, lets them pick one and enter its CVV, then charges
 * the order through the card gateway. Pay now runs checkValidate, then checkBranchOpen fetches the
 * branch in the background, and setOpenStatuses picks the checked row and goes to
 * makePaymentRequest, first confirming the pre-order slot when there is one. An approved payment
 * leads to goToOrderConfirmation, a pending one opens the 3-D Secure dialog, and other outcomes
 * show the error panel through refreshGetApiFailed. The steps share mProgressBar, cvv, card and
 * positionSelect, and the card list is shared with the adapter.
 */
package evnelia.com.evnelia.dialog.checkoutsdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckOutCard;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentRequest;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentResponse;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.PreOrderingService;
import com.ordertiger.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.confirmation.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.revious_orders.OrdersDialog;
import evnelia.com.evnelia.listener.ResetPreOrderDateTimeListener;
import evnelia.com.evnelia.util.Util;

/**
 * Must be built with the full constructor. The no-argument constructor leaves customerOrder null,
 * so onCreate closes the dialog straight away.
 */
public class CardBookCheckOutDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private TextView tvViewLastOrder;
    private TextView tvProcessOrder;
    private TextView tvErrorMessage;
    private TextView tvTitleDuplicate;
    private LinearLayout lnErrorMessage;
    private LinearLayout lnDuplicateIdempotencykey;
    private Button tvTryAgain;
    /**
     * The adapter holds this same list object, so adding or removing here changes what the list
     * view shows after notifyDataSetChanged.
     */
    private List<CheckOutCard> cards = new ArrayList<>();
    private CardBookAdapter adapter;
    /**
     * Read by the try-again button to choose between closing back to checkout and closing the
     * whole ordering chain. It is set only in refreshGetApiFailed.
     */
    private boolean blBackToHome = false;
    /**
     * Holds one progress dialog at a time. It is created by checkBranchOpen or deleteCard and
     * cancelled by whichever later step ends that flow.
     */
    private ProgressDialog mProgressBar;
    private ShoppingCart shoppingCart;
    private PaymentMethod paymentMethod;
    private CustomerOrder customerOrder;
    private Customer customer;
    private Branch branch;
    /**
     * Index into cards of the selected row. getView checks the radio of the row whose position
     * equals this, and row clicks and addedCard update it.
     */
    private int positionSelect;
    private CheckOutCard card;
    private ImageView imgBack;
    private Button btnPayNow;
    private TextView tvPayByNewCard;
    /**
     * Read from the checked row's CVV field just before payment and sent with the request. It is
     * not kept per card.
     */
    private String cvv;
    private ListView listView;
    private PreOrderTimeSlot preOrderTimeSlot;

    /**
     * Static registry of live dialogs, filled in onCreate and emptied in onDestroy and onDetach,
     * so other code can reach a shown instance through getInstances.
     */
    private static List<CardBookCheckOutDialog> instances = new ArrayList<>();
    /**
     * Copies the given cards into this dialog's own list. When the list is not empty,
     * positionSelect must be a valid index, or get throws IndexOutOfBoundsException.
     */
    public CardBookCheckOutDialog(List<CheckOutCard> cards, ShoppingCart shoppingCart, PaymentMethod paymentMethod, CustomerOrder customerOrder, Customer customer, Branch branch, int positionSelect, PreOrderTimeSlot preOrderTimeSlot) {
        this.shoppingCart = shoppingCart;
        this.paymentMethod = paymentMethod;
        this.customerOrder = customerOrder;
        this.customer = customer;
        this.branch = branch;
        this.positionSelect = positionSelect;
        this.preOrderTimeSlot = preOrderTimeSlot;
        this.cards.addAll(cards);
        if (this.cards.size() > 0) {
            this.card = this.cards.get(positionSelect);
        }
    }

    /**
     * Used when the framework recreates the fragment. It carries no order, so onCreate dismisses
     * it.
     */
    public CardBookCheckOutDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);

        // Registered before the null check, so even a dialog that closes at once is listed until
        // onDestroy or onDetach removes it.
        instances.add(this);
        // Recreated by the framework, the dialog has no order to pay, so it closes.
        if (customerOrder == null) dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // List.remove on an element that is no longer present just returns false, so removing here
        // and again in onDetach is harmless.
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Window animations are set here because the dialog window exists by onStart.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog fills the screen with a transparent background, and the window resizes for
        // the keyboard so the CVV field stays reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The host must be MainActivity, or this cast throws ClassCastException. Its company is
        // used for currency formatting and its fragment manager for every dialog change below.
        activity = (MainActivity) getActivity();
        initCheckOut();
        View view = inflater.inflate(R.layout.dialog_card_book_paysafe, container, false);

        listView = view.findViewById(R.id.list_view);
        imgBack = view.findViewById(R.id.img_back);
        btnPayNow = view.findViewById(R.id.btn_pay_now);
        tvPayByNewCard = view.findViewById(R.id.tv_pay_by_new_card);
        lnErrorMessage = view.findViewById(R.id.ln_error_message);
        lnDuplicateIdempotencykey = view.findViewById(R.id.ln_duplicate_idempotencykey);
        tvErrorMessage = view.findViewById(R.id.tv_error_message);
        tvViewLastOrder = view.findViewById(R.id.tv_view_last_order);
        tvProcessOrder = view.findViewById(R.id.tv_process_new_order);
        tvTitleDuplicate = view.findViewById(R.id.tv_title_duplicate);
        tvTryAgain = view.findViewById(R.id.tv_try_again);
        // The button label appends the order subtotal, formatted as currency for the activity's
        // company.
        btnPayNow.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
        // With no saved cards there is nothing to pay with, so only the new-card option stays
        // usable.
        if (cards.size() == 0) {
            btnPayNow.setVisibility(View.GONE);
        }
        imgBack.setOnClickListener(this);
        tvTryAgain.setOnClickListener(this);
        tvViewLastOrder.setOnClickListener(this);
        tvProcessOrder.setOnClickListener(this);
        tvPayByNewCard.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);

        // Passes the field itself, not a copy, which keeps the adapter in step with addedCard and
        // deleteCard.
        adapter = new CardBookAdapter(cards);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Dispatches by comparing the clicked view against each stored view reference, so a view that
     * matches none does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnPayNow) {
            if (checkValidate()) {
                checkBranchOpen();
            }
        } else if (v == tvPayByNewCard) {
            // Hands the order to the new-card dialog, with the subtotal passed as a string, then
            // closes this dialog.
            PayByCheckOutDialog fragment = new PayByCheckOutDialog(shoppingCart, customer,paymentMethod, branch, customerOrder.getSubTotal().toString(), customerOrder, preOrderTimeSlot);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the risk of losing the transaction if the activity is later restored.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "pay_by_card").commitAllowingStateLoss();
            dismiss();
        } else if (v == tvTryAgain) {
            // False returns the user to checkout: only the order summary and this dialog close.
            if(!blBackToHome) {
                Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if (orderSummary != null) {
                    ((DialogFragment) orderSummary).dismiss();
                }
                dismiss();
            }else{
                // True closes every dialog of the ordering chain found by tag. Tags not present
                // return null and are skipped.
                Fragment dialogBusiness = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
                Fragment dialogBranches = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment dialogStore = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment dialogCarts = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");

                if (dialogBusiness != null) {
                    ((DialogFragment) dialogBusiness).dismiss();
                }
                if (dialogBranches != null) {
                    ((DialogFragment) dialogBranches).dismiss();
                }
                if (dialogStore != null) {
                    ((DialogFragment) dialogStore).dismiss();
                }
                if (dialogCarts != null) {
                    ((DialogFragment) dialogCarts).dismiss();
                }
                if (orderSummary != null) {
                    ((DialogFragment) orderSummary).dismiss();
                }
                dismiss();
            }
        }else if(v == tvViewLastOrder) {
            // Closes the whole ordering chain and this dialog, then opens the order history list
            // for the customer.
            Fragment dialogBusiness = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
            Fragment dialogBranches = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
            Fragment dialogStore = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
            Fragment dialogCarts = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
            Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");

            if (dialogBusiness != null) {
                ((DialogFragment) dialogBusiness).dismiss();
            }
            if (dialogBranches != null) {
                ((DialogFragment) dialogBranches).dismiss();
            }
            if (dialogStore != null) {
                ((DialogFragment) dialogStore).dismiss();
            }
            if (dialogCarts != null) {
                ((DialogFragment) dialogCarts).dismiss();
            }
            if (orderSummary != null) {
                ((DialogFragment) orderSummary).dismiss();
            }

            dismiss();
            OrdersDialog ordersDialog = new OrdersDialog(customer, true, 0);
            ordersDialog.show(activity.getSupportFragmentManager(), "order_history");
        }
    }

    /**
     * Scans only the rows the list view currently has as child views. It returns true when a
     * checked row has a CVV, and false if no visible row is checked or the checked row's CVV is
     * empty, in which case that field gets focus and an error. Example: row 2 checked with an
     * empty CVV gives false and an error on row 2.
     */
    private boolean checkValidate() {
        for (int index = 0; index < listView.getChildCount(); index++) {
            RadioButton radioButton = listView.getChildAt(index).findViewById(com.hbb20.R.id.radio);
            if (radioButton.isChecked()) {
                EditText edtCVV = listView.getChildAt(index).findViewById(R.id.edt_cvv);
                if (edtCVV.getText().toString().equals("")) {
                    edtCVV.requestFocus();
                    edtCVV.setError(getString(R.string.cvv_required));
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The progress dialog cannot be cancelled by the user. It stays up until a later step in the
     * payment chain cancels it.
     */
    private void checkBranchOpen() {
        // Not cancellable, so the user cannot start a second payment while this chain runs.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        // The branch is fetched again by id instead of trusting the copy passed in, so open and
        // active status reflect the server's state at pay time.
        final BranchService newBranchService  = new BranchService();

        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                try {
                    // Any exception becomes a null result, which onPostExecute treats as a
                    // response error.
                    return newBranchService.findBranchByID(false, branch.getId(), false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                // Once the fragment is detached, views and resources are not usable, so the result
                // is dropped.
                if (!isAdded()) return;
                if (branch != null) {
                    setOpenStatuses(branch);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void setOpenStatuses(Branch branch) {
        // Computes whether the branch takes this order type now and for later. Only one of the two
        // paths below is used, matched to whether the order is pre-ordered.
        boolean canOrderNow = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "NOW");
        boolean canPreOrder = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "LATER");

        // An inactive, offline or archived branch refuses the order whatever its hours.
        if (!branch.isActive() || branch.isOffline() || branch.isArchive()) {
            mProgressBar.cancel();
            Toast.makeText(activity, getResources().getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
        } else {
            // Immediate order: the first checked row supplies the CVV and card, and payment starts
            // with no slot check.
            if (canOrderNow && !customerOrder.isPreOrdered()) {
                for (int index = 0; index < listView.getChildCount(); index++) {
                    RadioButton radioButton = listView.getChildAt(index).findViewById(com.hbb20.R.id.radio);
                    if (radioButton.isChecked()) {
                        EditText edtCVV = listView.getChildAt(index).findViewById(R.id.edt_cvv);
                        cvv = edtCVV.getText().toString();

                        // Child index is relative to the first visible row, so the card index adds
                        // the first visible position. Example: first visible position 3 and
                        // checked child 1 gives cards.get(4).
                        card = cards.get(listView.getFirstVisiblePosition() + index);
                        makePaymentRequest(card);
                        break;
                    }
                }
            } else if (canPreOrder && customerOrder.isPreOrdered()) {
                for (int index = 0; index < listView.getChildCount(); index++) {
                    RadioButton radioButton = listView.getChildAt(index).findViewById(com.hbb20.R.id.radio);
                    if (radioButton.isChecked()) {
                        EditText edtCVV = listView.getChildAt(index).findViewById(R.id.edt_cvv);
                        cvv = edtCVV.getText().toString();
                        card = cards.get(listView.getFirstVisiblePosition() + index);
                        if (preOrderTimeSlot != null) {
                            confirmPreOrderTimeSlotCard(card);
                        } else {
                            makePaymentRequest(card);
                        }
                        // Stops at the first checked row, as break does in the branch above.
                        return;
                    }
                }
            } else {
                // Covers an order type the branch cannot take in the requested mode, for instance
                // a pre-order when only immediate orders are open.
                mProgressBar.cancel();
                Toast.makeText(activity, getResources().getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reserves the pre-order slot before payment, with three outcomes. True goes on to charge the
     * card, false means the slot is taken, and null (an exception) shows the generic payment
     * error.
     */
    private void confirmPreOrderTimeSlotCard(final CheckOutCard checkOutCard) {
        final PreOrderingService preOrderingService = new PreOrderingService();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return preOrderingService.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                if (!isAdded()) return;
                if (result != null) {
                    if (result) {
                        makePaymentRequest(checkOutCard);
                    } else {
                        mProgressBar.cancel();
                        showTimeSlotNotAvailableDialog();
                    }
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
                }
            }
        }.execute();
    }

    /**
     * Cannot be cancelled, so the user must press OK. That closes the order summary, resets the
     * stored pre-order date and time through the listener, and closes this dialog so a new slot
     * can be picked.
     */
    private void showTimeSlotNotAvailableDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(getResources().getString(R.string.time_slot_not_available_order))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                        if (orderSummary != null) {
                            ((DialogFragment) orderSummary).dismiss();
                        }
                        ResetPreOrderDateTimeListener.getIntance().resetPreOrderDateTime();
                        dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The gateway takes the amount in minor units: subtotal times 100, rounded half-even to a
     * whole number. Example: 12.345 gives 1234.5, which rounds to 1234, while 12.355 gives 1235.5,
     * which rounds to 1236.
     */
    private void makePaymentRequest(final CheckOutCard card) {
        BigDecimal amount = customerOrder.getSubTotal().multiply(new BigDecimal("100"));
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAmount(amount.setScale(0, RoundingMode.HALF_EVEN).toBigInteger());
        paymentRequest.setPaymentMethodId(paymentMethod.getId());
        paymentRequest.setCustomerOrderId(customerOrder.getId());
        paymentRequest.setCustomerId(customerOrder.getCustomerId());
        // Pays with the stored instrument id plus the CVV just entered, so no card token is sent.
        paymentRequest.setSourceType("id");
        paymentRequest.setSourceToken(null);
        paymentRequest.setCheckOutInstrumentId(card.getCheckoutInstrumentId());
        paymentRequest.setSourceCVV(cvv);
        // The order's transaction id is the payment reference, which ties the charge to this
        // order.
        paymentRequest.setReference(customerOrder.getTransId());
        // 3-D Secure and risk checks are requested, so the gateway may answer PENDING with a
        // redirect instead of approving at once.
        paymentRequest.setThreeDSEnabled(true);
        paymentRequest.setAttemptN3D(false);
        paymentRequest.setRiskEnabled(true);
        // Redirect targets the 3-D Secure flow returns to, for success and failure.
        paymentRequest.setSuccessURL("http://shop.example/payments/success");
        paymentRequest.setFailureURL("http://shop.example/payments/false");
        // The device IP address is sent with the payment.
        paymentRequest.setPaymentIP(Util.getIPAddress(true));
        paymentRequest.setReUseCard(true);
        paymentRequest.setSaveInstrument(false);

        final CheckoutService checkoutService = new CheckoutService();
        new AsyncTask<Void, Void, ResponseEntity<PaymentResponse>>() {
            @Override
            protected ResponseEntity<PaymentResponse> doInBackground(Void... params) {
                try {
                    return checkoutService.makePaymentRequest(paymentRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseEntity<PaymentResponse> response) {
                // Once the fragment is no longer added, the result is dropped, because every branch
                // below touches views, resources or the progress dialog.
                if(!isAdded())return;
                if (response == null) {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
                    return;
                }
                // A response may arrive without a body, and that case shows the generic error
                // below.
                PaymentResponse paymentResponse = response.getBody();
                if (paymentResponse != null) {
                    // Approved may be null, so it is compared only after a null check.
                    if (paymentResponse.getApproved() != null && paymentResponse.getApproved()) {
                        goToOrderConfirmation(customerOrder);
                    } else if ("PENDING".equals(paymentResponse.getStatus())) {
                        // The payment needs 3-D Secure verification at the returned redirect URL
                        start3DS(paymentResponse.getRedirectURL(), "", "");
                    } else if ("DECLINED".equals(paymentResponse.getStatus())) {
                        // A declined payment shows the gateway's own summary as the message.
                        mProgressBar.cancel();
                        refreshGetApiFailed(paymentResponse.getResponseSummary(), false);
                    } else {
                        mProgressBar.cancel();
                        refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
                    }
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
                }
            }
        }.execute();
    }

    /**
     * Cancels the progress dialog and shows the 3-D Secure page in a child dialog. Its outcome
     * comes back through status3DS.
     */
    private void start3DS(String url, String successUrl, String failureUrl) {
        mProgressBar.cancel();

        CheckOut3DSDialog checkoutWebDialog = new CheckOut3DSDialog(url, paymentMethod);
        checkoutWebDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Adds the order detail dialog first, then after 500 ms closes every ordering dialog found by
     * tag and this one. The delay runs the closing after the add transaction has had time to
     * commit.
     */
    private void goToOrderConfirmation(CustomerOrder customerOrder) {
        mProgressBar.cancel();
        OrderHistoryDetailDialog detailDialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);
        activity.getSupportFragmentManager().beginTransaction().add(detailDialog, "").commitAllowingStateLoss();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment dialogBusiness = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
                Fragment dialogBranches = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment dialogStore = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment dialogCarts = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");

                if (dialogBusiness != null) {
                    ((DialogFragment) dialogBusiness).dismiss();
                }
                if (dialogBranches != null) {
                    ((DialogFragment) dialogBranches).dismiss();
                }
                if (dialogStore != null) {
                    ((DialogFragment) dialogStore).dismiss();
                }
                if (dialogCarts != null) {
                    ((DialogFragment) dialogCarts).dismiss();
                }
                if (orderSummary != null) {
                    ((DialogFragment) orderSummary).dismiss();
                }
                dismiss();
            }
        }, 500);
    }

    /**
     * The backToHome flag decides what the try-again button does. True makes it close the whole
     * ordering chain back to home. False makes it close only the order summary and this dialog.
     */
    private void refreshGetApiFailed(String msg, boolean backToHome) {
        lnErrorMessage.setVisibility(View.VISIBLE);
        tvErrorMessage.setText(msg);
        if (backToHome) {
            blBackToHome = true;
            tvTryAgain.setText(getResources().getString(R.string.back_to_home));
        } else {
            blBackToHome = false;
            tvTryAgain.setText(getResources().getString(R.string.back_to_checkout));
        }

    }

    /**
     * Public entry for the 3-D Secure result. Success goes to order confirmation, and failure
     * shows the given message in the error panel with try-again returning to checkout.
     */
    public void status3DS(boolean success, String message) {
        if(success) {
            goToOrderConfirmation(customerOrder);
        } else {
            refreshGetApiFailed(message, false);
        }
    }

    /**
     * Returns the live registry itself, so the caller sees later registrations and removals.
     */
    public static List<CardBookCheckOutDialog> getInstances() {
        return instances;
    }

    /**
     * Appends a new card and makes it the selected position, so the next getView checks its radio.
     * The pay button shows again now that the list has a card.
     */
    public void addedCard(CheckOutCard card) {
        cards.add(card);
        this.positionSelect = cards.size() - 1;
        adapter.notifyDataSetChanged();
        if (cards.size() == 0) {
            btnPayNow.setVisibility(View.GONE);
        } else {
            btnPayNow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row per card with a radio, icon, label, CVV field and delete button. Selection is
     * kept in the outer positionSelect, not in the rows.
     */
    private class CardBookAdapter extends BaseAdapter {
        private List<CheckOutCard> cards = new ArrayList<>();

        public CardBookAdapter(List<CheckOutCard> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return cards == null ? 0 : cards.size();
        }

        @Override
        public CheckOutCard getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a card is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.item_card_book_paysafe, parent, false);

                holder.lnContainer = view.findViewById(R.id.ln_container);
                holder.imgIcon = view.findViewById(R.id.img_icon_card);
                holder.tvName = view.findViewById(R.id.tv_card_number);
                holder.tvType = view.findViewById(R.id.tv_type);
                holder.radio = view.findViewById(com.hbb20.R.id.radio);
                holder.imgDelete = view.findViewById(R.id.img_delete_address);
                holder.edtCVV = view.findViewById(R.id.edt_cvv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The radio follows positionSelect, so a row scrolled back into view shows the current
            // selection.
            if (position == positionSelect) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }
            // The label shows only the card's last four digits.
            holder.tvName.setText("Ending " + getItem(position).getLast4());
            // Schemes are matched without regard to case. Anything unrecognised is labelled
            // "Unknown" and its icon is hidden; a recycled row shows its icon again.
            holder.imgIcon.setVisibility(View.VISIBLE);
            if (getItem(position).getScheme().equalsIgnoreCase("Visa")) {
                holder.tvType.setText("Visa");
                holder.imgIcon.setImageResource(R.drawable.icon_visa);
            } else if (getItem(position).getScheme().equalsIgnoreCase("MasterCard")) {
                holder.tvType.setText("MasterCard");
                holder.imgIcon.setImageResource(R.drawable.icon_mastercard);
            } else if (getItem(position).getScheme().equalsIgnoreCase("American Express")) {
                holder.tvType.setText("American Express");
                holder.imgIcon.setImageResource(R.drawable.icon_american);
            } else if (getItem(position).getScheme().equalsIgnoreCase("Discover")) {
                holder.tvType.setText("Discover");
                holder.imgIcon.setImageResource(R.drawable.icon_discover);
            } else if (getItem(position).getScheme().equalsIgnoreCase("JCB")) {
                holder.tvType.setText("JCB");
                holder.imgIcon.setImageResource(R.drawable.icon_jcb);
            } else if (getItem(position).getScheme().equalsIgnoreCase("UnionPay")) {
                holder.tvType.setText("UnionPay");
                holder.imgIcon.setImageResource(R.drawable.icon_unionpay);
            } else {
                holder.tvType.setText("Unknown");
                holder.imgIcon.setVisibility(View.GONE);
            }

            final ViewHolder viewHolder = holder;

            // Tapping the row checks its radio, records its position, and unchecks the radios of
            // all other rows currently on screen. Off-screen rows pick up the change from
            // positionSelect when rebuilt.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.radio.setChecked(true);
                    positionSelect = position;
                    for(int index=0;index<listView.getChildCount();index++){
                        RadioButton radioButton = listView.getChildAt(index).findViewById(com.hbb20.R.id.radio);
                        if(radioButton!=viewHolder.radio){
                            radioButton.setChecked(false);
                        }
                    }
                }
            });

            // Same selection logic as the row tap, so tapping the radio itself keeps only one row
            // checked.
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.radio.setChecked(true);
                    positionSelect = position;
                    for(int index=0;index<listView.getChildCount();index++){
                        RadioButton radioButton = listView.getChildAt(index).findViewById(com.hbb20.R.id.radio);
                        if(radioButton!=viewHolder.radio){
                            radioButton.setChecked(false);
                        }
                    }
                }
            });

            // Deletion asks for confirmation first. The negative button only closes the prompt.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.alert_delete_card))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // getItem is called when Yes is pressed, so it uses the list
                                    // as it stands at that moment.
                                    deleteCard(getItem(position));
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    dialog.show();
                }
            });

            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            RadioButton radio;
            EditText edtCVV;
            ImageView imgDelete;
            ImageView imgIcon;
            LinearLayout lnContainer;
            TextView tvName;
            TextView tvType;
        }
    }

    /**
     * Deletes the card on the server in the background under a progress dialog. Only a thrown
     * exception counts as failure, so any normal return is treated as deleted.
     */
    private void deleteCard(final CheckOutCard card) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final CheckoutService checkoutService = new CheckoutService();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    checkoutService.deleteCardByID(customer.getId(), card.getId().toString());
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                if (!isAdded()) return;
                // The background step returns only true or false, never null, so unboxing here is
                // safe from null.
                if (deleted) {
                    mProgressBar.cancel();
                    // Removing from the shared list also removes the row from the adapter. The pay
                    // button hides once no card is left.
                    cards.remove(card);
                    adapter.notifyDataSetChanged();
                    if (cards.size() == 0) {
                        btnPayNow.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, getResources().getString(R.string.deleted_card), Toast.LENGTH_LONG).show();
                }else{
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.delete_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void initCheckOut() {

    }

}
