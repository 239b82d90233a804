/*
 * Takes card details for an order, confirms that the order's branch can still accept it, confirms
 * the pre-order time slot when one is set, turns the card into a Stripe token and sends a payment
 * request to the checkout service. Each network step runs on an AsyncTask whose onPostExecute
 * starts the next, in the order loadData, checkBranchOpen, setOpenStatuses,
 * confirmPreOrderTimeSlotCard when a slot exists, createPaymentIntent, makePaymentRequest. An
 * authorised payment opens the order confirmation and closes the dialogs stacked beneath. A
 * pending one hands its redirect to a 3DS child dialog, and status3DS finishes the flow once the
 * outcome is known. While a request runs, the pay button's text is cleared and a progress
 * indicator shows; failures hide the indicator and report by toast, alert or the error panel.
 */
package evnelia.com.evnelia.dialog.checkoutsdk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentRequest;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentResponse;
import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.PreOrderingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ordertiger.R;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import com.stripe.android.view.ShippingInfoWidget;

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
 * Order, customer, branch and payment data arrive only through the constructors, so an instance
 * the framework rebuilds with the empty constructor holds nulls in all of them.
 */
public class PayByCheckOutDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Holds every instance between onCreate and its removal in onDetach or onDestroy; whichever of
     * those runs second finds nothing to remove and leaves the list unchanged.
     */
    private static List<PayByCheckOutDialog> instances = new ArrayList<>();

    /**
     * Hands out the static list itself, so callers see live instances and any change they make
     * affects the shared list.
     */
    public static List<PayByCheckOutDialog> getInstances() {
        return instances;
    }

    /**
     * Set in onCreateView by casting the host, so the host must be a MainActivity; many later
     * steps read its company field for currency formatting.
     */
    private MainActivity activity;
    private Customer customer;
    private ShoppingCart shoppingCart;
    private CustomerOrder customerOrder;
    private StripeUser stripeUser;
    private String stripePaymentMethodId;
    private String totalPrice;
    private Branch branch;
    private PaymentMethod paymentMethod;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private CardMultilineWidget mCardMultilineWidget;
    private ShippingInfoWidget shippingInfoWidget;
    private TextView tvErrorMessage, tvViewLastOrder, tvProcessOrder, tvTitleDuplicate;
    private LinearLayout lnErrorMessage, lnDuplicateIdempotencykey;
    private Button tvTryAgain;
    private TextView btnPay;
    private Stripe stripe;
    private WebView htmlWebView;
    private Token stripeToken;
    private CircularProgressIndicator mProgressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private int timesRefresh = 0;
    /**
     * Set false in init, so loadData only checks the card widget and never validates the hidden
     * billing widget.
     */
    private boolean shippingInformationEnable = false;
    /**
     * Chosen by refreshGetApiFailed and read when tvTryAgain is tapped: true closes the whole
     * dialog chain, false closes only the order summary and this dialog.
     */
    private boolean blBackToHome = false;
    private String stripeCustomerId = "";
    private PreOrderTimeSlot preOrderTimeSlot;
    private CheckBox ckbSaveCard;

    public PayByCheckOutDialog() {
    }
    /**
     * Used when no stored Stripe user is involved; customerOrder must be non-null or onCreate
     * dismisses at once, and a null preOrderTimeSlot makes pre-orders skip slot confirmation.
     */
    public PayByCheckOutDialog(ShoppingCart shoppingCart, Customer customer , PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder, PreOrderTimeSlot preOrderTimeSlot) {
        this.shoppingCart = shoppingCart;
        this.customer = customer;
        this.branch = branch;
        this.totalPrice = totalPrice;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
        this.preOrderTimeSlot = preOrderTimeSlot;
    }

    /**
     * Same as the constructor above, but also keeps the given Stripe user.
     */
    public PayByCheckOutDialog(StripeUser stripeUser, ShoppingCart shoppingCart, Customer customer , PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder, PreOrderTimeSlot preOrderTimeSlot) {
        this.stripeUser = stripeUser;
        this.shoppingCart = shoppingCart;
        this.customer = customer;
        this.branch = branch;
        this.totalPrice = totalPrice;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
        this.preOrderTimeSlot = preOrderTimeSlot;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog and its view are built.
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
        // Added before the null check, so even a dialog dismissed at once sits in the list until
        // onDetach or onDestroy removes it.
        instances.add(this);
        // Recreated by the framework, the dialog has no order to pay, so it closes.
        if (customerOrder == null) dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
            // Applies the fade animation each time the dialog starts; getWindow is assumed
            // non-null once a dialog exists.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }
    /**
     * The alert can't be cancelled by back or an outside tap, so OK is the only way out; close
     * decides whether that OK also dismisses this dialog.
     */
    private void displayMessage(String title, String message, boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    if(close)
                        PayByCheckOutDialog.this.dismiss();
                });
        builder.create().show();
    }
    /**
     * Hides the indicator and shows the 3DS dialog as a child fragment, so it belongs to this
     * dialog and goes away with it; only the redirect URL and payment method are passed on.
     */
    private void start3DS(String url, String successURL, String failureURL) {
        mProgressBar.hide();
        CheckOut3DSDialog checkOut3DSDialog = new CheckOut3DSDialog(url, paymentMethod);
        checkOut3DSDialog.show(getChildFragmentManager(), "");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // Analytics is set up only when an activity exists; the Firebase logging method checks for
        // null before using it.
        if (activity != null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        View view = inflater.inflate(R.layout.dialog_pay_by_checkout, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        mCardMultilineWidget = view.findViewById(R.id.card_multiline_widget);
        shippingInfoWidget = view.findViewById(R.id.billing_address_widget);
        btnPay = view.findViewById(R.id.tv_pay_btn);
        lnErrorMessage = view.findViewById(R.id.ln_error_message);
        lnDuplicateIdempotencykey = view.findViewById(R.id.ln_duplicate_idempotencykey);
        tvErrorMessage = view.findViewById(R.id.tv_error_message);
        tvViewLastOrder = view.findViewById(R.id.tv_view_last_order);
        tvProcessOrder = view.findViewById(R.id.tv_process_new_order);
        tvTitleDuplicate = view.findViewById(R.id.tv_title_duplicate);
        tvTryAgain = view.findViewById(R.id.tv_try_again);
        mProgressBar = view.findViewById(R.id.au_linear_progress);
        // Kept hidden until a request starts; checkBranchOpen shows it and each failure path hides
        // it again.
        mProgressBar.hide();
        ckbSaveCard = view.findViewById(R.id.ckb_save_card);

        // The label is the pay_now string followed by the order subtotal formatted for the
        // company's currency, in brackets; the same expression restores the label after each
        // failed step.
        btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");

        imgBack.setOnClickListener(this);
        tvTryAgain.setOnClickListener(this);
        tvViewLastOrder.setOnClickListener(this);
        tvProcessOrder.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // The billing widget stays hidden and its flag false, so loadData skips billing
        // validation.
        shippingInfoWidget.setVisibility(View.GONE);
        shippingInformationEnable = false;
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by comparing the view with the stored fields, so each listener set in
        // init needs a branch here.
        if (v == imgBack) {
            dismiss();
        } else if (v == tvTryAgain) {
            // Back to checkout: only the order summary and this dialog close, so the dialogs
            // beneath stay open.
            if (!blBackToHome) {
                Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if (orderSummary != null) {
                    DialogFragment fragment = (DialogFragment) orderSummary;
                    fragment.dismiss();
                }
                dismiss();
            } else {

                // Back to home: every dialog of the ordering chain found by tag is dismissed, then
                // this one; tags with no fragment are skipped.
                Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
                Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if (businessDialog != null) {
                    DialogFragment fragment = (DialogFragment) businessDialog;
                    fragment.dismiss();
                }
                if (selectStoreDialog != null) {
                    DialogFragment fragment = (DialogFragment) selectStoreDialog;
                    fragment.dismiss();
                }
                if (storeDialog != null) {
                    DialogFragment fragment = (DialogFragment) storeDialog;
                    fragment.dismiss();
                }
                if (checkoutDialog != null) {
                    DialogFragment fragment = (DialogFragment) checkoutDialog;
                    fragment.dismiss();
                }
                if (orderSummary != null) {
                    DialogFragment fragment = (DialogFragment) orderSummary;
                    fragment.dismiss();
                }
                dismiss();
            }
        } else if (v == btnPay) {
            // The keyboard is hidden first so it does not cover the progress indicator and result
            // views.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCardMultilineWidget.getWindowToken(), 0);
            // All validation and network work begins here; the pay button stays clickable while
            // the request runs.
            loadData();
        } else if (v == tvViewLastOrder) {
            // Before the order history opens, the whole ordering chain is closed by tag, then this
            // dialog.
            Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
            Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
            Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
            Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
            Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
            if (businessDialog != null) {
                DialogFragment fragment = (DialogFragment) businessDialog;
                fragment.dismiss();
            }
            if (selectStoreDialog != null) {
                DialogFragment fragment = (DialogFragment) selectStoreDialog;
                fragment.dismiss();
            }
            if (storeDialog != null) {
                DialogFragment fragment = (DialogFragment) storeDialog;
                fragment.dismiss();
            }
            if (checkoutDialog != null) {
                DialogFragment fragment = (DialogFragment) checkoutDialog;
                fragment.dismiss();
            }
            if (orderSummary != null) {
                DialogFragment fragment = (DialogFragment) orderSummary;
                fragment.dismiss();
            }
            dismiss();

            // The history dialog is added to the activity's fragment manager, not this one's, so
            // it outlives the dismissal above.
            OrdersDialog orderDialog = new OrdersDialog(customer, true, 0);
            orderDialog.show(activity.getSupportFragmentManager(), "order_history");
        }
    }
    private void loadData() {
        // The Stripe card widget gives null when the entered card is incomplete or invalid, so
        // nothing is sent in that case.
        if (mCardMultilineWidget.getCard() == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
            return;
        }
        // Billing fields are only checked when the shipping widget is enabled, which init never
        // does.
        if (shippingInformationEnable) {
            if (!shippingInfoWidget.validateAllFields()) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
                return;
            }
        }
        checkBranchOpen();
    }
    /**
     * Reloads the branch from the server so that open and active status reflect the moment of
     * payment, not when checkout began.
     */
    private void checkBranchOpen() {
        mProgressBar.show();
        // Clearing the text leaves room for the indicator inside the button; every failure path
        // puts the label back.
        btnPay.setText("");

        BranchService newBranchService = new BranchService();
        new AsyncTask<Void, Void, Branch>() {

            @Override
            protected Branch doInBackground(Void... voids) {
                try {
                    // Reads the id of the branch field; the onPostExecute parameter below shadows
                    // that field, and the fresh branch goes only to setOpenStatuses while the
                    // field stays unchanged.
                    return newBranchService.findBranchByID(false, branch.getId(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception ends as null, which onPostExecute reports as a response error
                // toast.
                return null;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                // Results that arrive after the fragment is gone are dropped, since the views and
                // getResources would no longer be usable.
                if (!isAdded()) return;
                if (branch != null)
                    setOpenStatuses(branch);
                else {
                    mProgressBar.hide();
                    btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
                    Toast.makeText(activity, getResources().getString(R.string.response_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
    /**
     * Decides whether payment may proceed from the fresh branch: inactive, offline or archived
     * blocks it, otherwise the order must fit the NOW rule when not pre-ordered or the LATER rule
     * when pre-ordered. Example: a pre-ordered order at a branch open for NOW but not LATER gets
     * the location-closed toast.
     */
    private void setOpenStatuses(Branch branch) {
        boolean isOpenNowOrder = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "NOW");
        boolean isOpenPreOrdered = Util.canOrderWithOrderType(branch, customerOrder.getOrderType(), "LATER");
        // Branch state is checked before the order-type rules, so an archived branch always gives
        // the not-accepting message even if both flags are true.
        if (!branch.isActive() || branch.isOffline() || branch.isArchive()) {
            mProgressBar.hide();
            btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
            Toast.makeText(activity, getResources().getString(R.string.text_not_accepting_orders), Toast.LENGTH_SHORT).show();
        } else {
            if (isOpenNowOrder && !customerOrder.isPreOrdered()) {
                createPaymentIntent();
            } else if (isOpenPreOrdered && customerOrder.isPreOrdered()) {
	            // With a chosen slot the server must confirm it first; without one the pre-order
	            // goes straight to payment.
	            if (preOrderTimeSlot != null)
		            confirmPreOrderTimeSlotCard();
	            else
	                createPaymentIntent();
            } else {
                mProgressBar.hide();
                btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
                Toast.makeText(activity, getResources().getString(R.string.location_is_closed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The result has three cases: true goes on to payment, false means the slot is taken and shows
     * the slot dialog, and null, from an exception, shows the error panel.
     */
    private void confirmPreOrderTimeSlotCard() {
		PreOrderingService preOrderingService = new PreOrderingService();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					return preOrderingService.confirmPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
				}catch (Exception err) {
					err.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean isAvailable) {
				// Stops once the fragment is detached, before touching views or resources.
				if (!isAdded()) return;
				if (isAvailable != null) {
					if (isAvailable) {
						createPaymentIntent();
					} else {
						mProgressBar.hide();
						btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
						showTimeSlotNotAvailableDialog();
					}
				} else {
					mProgressBar.hide();
					btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
					refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
				}
			}
		}.execute();
    }

	/**
	 * Once the slot is gone the order can't go on: OK closes the order summary, resets the chosen
	 * pre-order date and time through the listener singleton, then closes this dialog.
	 */
	private void showTimeSlotNotAvailableDialog() {
		new AlertDialog.Builder(activity)
				.setMessage(getResources().getString(R.string.time_slot_not_available_order))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Fragment fragmentOrderSummaryTop = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
						if (fragmentOrderSummaryTop != null) {
							DialogFragment orderSummaryFragment = (DialogFragment) fragmentOrderSummaryTop;
							orderSummaryFragment.dismiss();
						}
						ResetPreOrderDateTimeListener.getIntance().resetPreOrderDateTime();
						dismiss();
					}

				})
				.create().show();
	}

	/**
	 * Turns the card from the widget into a Stripe token and pays with its id. A failure restores
	 * the button and shows the error panel.
	 */
	private void createPaymentIntent() {
		// A new Stripe client is built with the publishable key from resources on every attempt.
		stripe = new Stripe(activity, getResources().getString(R.string.stripe_publishable_key));
		// The card is read from the widget again here, after the branch and slot checks have
		// finished.
		stripe.createToken(mCardMultilineWidget.getCard(), new ApiResultCallback<Token>() {
			@Override
			public void onSuccess(@NonNull Token token) {
				stripeToken = token;
				makePaymentRequest(stripeToken.getId());
			}

			@Override
			public void onError(@NonNull Exception e) {
				e.printStackTrace();
				// onError checks isAdded before touching the views, as the AsyncTask results do.
				if (!isAdded()) return;
				mProgressBar.hide();
				btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
				refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
			}
		});
	}

	/**
	 * Sends the order total in minor units with the Stripe token as the source, then routes the
	 * status as the comment in onPostExecute describes.
	 */
	private void makePaymentRequest(String tokenId) {
		BigDecimal subTotal = customerOrder.getSubTotal();
		// The total becomes minor units before rounding. Example: 12.345 becomes 1234.500 and
		// rounds to 1234; 12.505 becomes 1250.5 and rounds half to even, down to 1250.
		subTotal = subTotal.multiply(new BigDecimal("100"));
		PaymentRequest paymentRequest = new PaymentRequest();
		paymentRequest.setAmount(subTotal.setScale(0, RoundingMode.HALF_EVEN).toBigInteger());
		paymentRequest.setPaymentMethodId(paymentMethod.getId());
		paymentRequest.setCustomerOrderId(customerOrder.getId());
		paymentRequest.setCustomerId(customerOrder.getCustomerId());
		// The source is marked as a token, paired with the Stripe token id set next.
		paymentRequest.setSourceType("token");
		paymentRequest.setSourceToken(tokenId);
		// The order's transaction id serves as the payment reference.
		paymentRequest.setReference(customerOrder.getTransId());
		// 3DS is requested on every payment, so a PENDING status with a redirect URL is an
		// expected result.
		paymentRequest.setThreeDSEnabled(true);
		paymentRequest.setAttemptN3D(false);
		paymentRequest.setRiskEnabled(true);
		paymentRequest.setSuccessURL("http://shop.example/payments/success");
		paymentRequest.setFailureURL("http://shop.example/payments/false");
		paymentRequest.setPaymentIP(Util.getIPAddress(true));
		paymentRequest.setReUseCard(false);
		// The card is saved only when the user ticks the box; the card is never reused.
		paymentRequest.setSaveInstrument(ckbSaveCard.isChecked());

		CheckoutService checkoutService = new CheckoutService();
		new AsyncTask<Void, Void, ResponseEntity<PaymentResponse>>() {

			@Override
			protected ResponseEntity<PaymentResponse> doInBackground(Void... voids) {
				try {
					// Any exception ends as null, which onPostExecute sends to the general payment
					// error.
					return checkoutService.makePaymentRequest(paymentRequest);
				}catch (Exception err) {
					err.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ResponseEntity<PaymentResponse> paymentResponse) {
				// Stops here once the fragment is no longer added, so the views and resources below
				// are not touched.
				if (!isAdded()) return;
				if (paymentResponse != null) {
					PaymentResponse paymentResponseBody = paymentResponse.getBody();
					if (paymentResponseBody != null) {
						// AUTHORIZED opens the confirmation, PENDING hands off to the 3DS dialog,
						// DECLINED shows the gateway's summary in the error panel, and any other
						// status the general payment error.
						if("AUTHORIZED".equals(paymentResponseBody.getStatus())) {
							goToOrderConfirmation(customerOrder);
						} else if ("PENDING".equals(paymentResponseBody.getStatus())) {
							start3DS(paymentResponseBody.getRedirectURL(), "", "");
						} else if ("DECLINED".equals(paymentResponseBody.getStatus())) {
							mProgressBar.hide();
							refreshGetApiFailed(paymentResponseBody.getResponseSummary(), false);
						} else {
							mProgressBar.hide();
							btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
							refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
						}
					} else {
						mProgressBar.hide();
						btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
						refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
					}

				} else {
					mProgressBar.hide();
					btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
					refreshGetApiFailed(getResources().getString(R.string.stripe_payment_error), false);
				}
			}
		}.execute();
	}
	/**
	 * Shows the confirmation for the given order, then closes the ordering chain and this dialog.
	 */
	private void goToOrderConfirmation(CustomerOrder customerOrder) {
		mProgressBar.hide();
		btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()) + ")");
		OrderHistoryDetailDialog orderHistoryDetailDialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the confirmation be added even after the activity has saved
		// its state, where a plain commit would throw.
		ft.add(orderHistoryDetailDialog, "order_detail").commitAllowingStateLoss();

		// The dismissals run 500 ms later on the main thread, so the scheduled add of the
		// confirmation has gone through before the dialogs beneath close.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Fragment businessDialog = activity.getSupportFragmentManager().findFragmentByTag("business_dialog");
				Fragment selectStoreDialog = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
				Fragment storeDialog = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
				Fragment checkoutDialog = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
				Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
				if (businessDialog != null) {
					DialogFragment fragment = (DialogFragment) businessDialog;
					fragment.dismiss();
				}
				if (selectStoreDialog != null) {
					DialogFragment fragment = (DialogFragment) selectStoreDialog;
					fragment.dismiss();
				}
				if (storeDialog != null) {
					DialogFragment fragment = (DialogFragment) storeDialog;
					fragment.dismiss();
				}
				if (checkoutDialog != null) {
					DialogFragment fragment = (DialogFragment) checkoutDialog;
					fragment.dismiss();
				}
				if (orderSummary != null) {
					DialogFragment fragment = (DialogFragment) orderSummary;
					fragment.dismiss();
				}
				dismiss();
			}
		}, 500);
	}

	/**
	 * Logs the added-payment-info event through the Facebook SDK, with its success parameter set
	 * to 1 or 0.
	 */
	private void logAddPaymentInfoEvent(boolean success) {
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);

		// Record the success parameter.
		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);

		// Log the added payment info event.
		logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
	}

	/**
	 * Logs Firebase's ADD_PAYMENT_INFO event, with a custom parameter set to 1 or 0; nothing is
	 * logged when analytics was never set up.
	 */
	private void logAddPaymentInfoFirebaseEvent(boolean success) {
		// 1. prepare the event parameters
		Bundle params = new Bundle();
		params.putInt("add_payment_info_success", success ? 1 : 0);

		// 2. log the event
		if (mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);
	}

	/**
	 * Shows the error panel with the message and sets the action of its button. Hiding the pay
	 * button means there is no second attempt inside this dialog; the user must leave by the
	 * panel's button.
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

		btnPay.setVisibility(View.GONE);
	}


	/**
	 * Public entry that finishes a 3DS payment: success opens the confirmation for the stored
	 * order, and failure shows the given message in the error panel. The indicator was already
	 * hidden in start3DS.
	 */
	public void status3DS(boolean isSuccess, String errorMsg) {
		if (isSuccess)
			goToOrderConfirmation(customerOrder);
		else
			refreshGetApiFailed(errorMsg, false);
	}
}
