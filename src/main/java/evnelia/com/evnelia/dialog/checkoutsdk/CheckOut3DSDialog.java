/*
 * Shows a full-screen dialog that loads a 3-D Secure authentication page in a WebView and reports
 * the outcome to CheckOut3DSListener. The two-argument constructor supplies the page and payment
 * method. onCreateView then inflates the layout, and init wires the views, enables JavaScript and
 * DOM storage, and starts loading. The inner WebViewClient keeps each navigation in this WebView
 * and checks every finished URL. A success URL reports true at once, while a failure URL starts a
 * background lookup of the payment by its session id, whose result becomes a failure message.
 * Every reported outcome is followed by dismiss.
 */
package evnelia.com.evnelia.dialog.checkoutsdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.paymentgateway.checkoutsdk.service.CheckoutService;
import com.selnenix.core.paymentgateway.checkoutsdk.service.Payment;
import com.selnenix.core.paymentgateway.checkoutsdk.service.PaymentActionSummary;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ordertiger.R;

import evnelia.com.evnelia.activity.MainActivity;

public class CheckOut3DSDialog  extends DialogFragment implements View.OnClickListener {
    private ImageView imgBack;
    private TextView tvTitle;
    private FrameLayout frTitle;
    private WebView webView;
    /**
     * Page opened first; set only by the two-argument constructor, so it stays null on the
     * no-argument path.
     */
    private String url;
    private MainActivity activity;
    private ProgressBar progressBar;
    private LinearProgressIndicator pbar;
    /**
     * Its id is sent with the session id in the failure lookup, and onCreate uses it being null to
     * detect an empty dialog.
     */
    private PaymentMethod paymentMethod;

    /**
     * Public no-argument constructor that the fragment framework calls when it recreates the
     * dialog.
     */
    public CheckOut3DSDialog() {
    }

    public CheckOut3DSDialog(String url, PaymentMethod paymentMethod) {
        this.url = url;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
        // Recreated by the framework, the dialog has no page or payment method, so it closes.
        if (paymentMethod == null) dismiss();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set animation to this DialogFragment
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_terms_conditions, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        tvTitle = view.findViewById(R.id.tv_title);
        webView = view.findViewById(R.id.webview);
        pbar = view.findViewById(R.id.ad_linear_progress);
        progressBar=view.findViewById(R.id.progressBar1);

        imgBack.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        tvTitle.setText("3D-Secure 2 Authentication");
        // The client is attached before loadUrl so the very first page's finish is also checked
        // for success or failure URLs.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(this.url);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        }
    }

    /**
     * Shares its simple name with the platform class it extends, so the unqualified WebViewClient
     * in init refers to this subclass.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation shows the spinner and is loaded again by this same WebView;
            // returning true tells the WebView the host has handled it. The spinner is hidden in
            // onPageFinished or after the lookup.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Matching is by substring anywhere in the URL. Any URL containing payments/success
            // reports true with no message. payments/false needs a server lookup because the URL
            // alone carries no reason.
            if (url.contains("payments/success")) {
                pbar.hide();
                progressBar.setVisibility(View.GONE);
                CheckOut3DSListener.getIntance().status3DS(true,null);
                dismiss();
            } else if (url.contains("payments/false")) {
                // The session id comes from the cko-session-id query parameter; when it is absent,
                // getQueryParameter returns null and that null is passed to the lookup.
                Uri uri = Uri.parse(url);
                String sessionId = uri.getQueryParameter("cko-session-id");
                // The indicators stay visible here and are hidden only when the lookup's result
                // arrives.
                findPaymentByCheckOutPaymentId(sessionId);
            }else {
                // Any other finished page just hides the indicators and waits for further
                // navigation.
                pbar.hide();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the CheckoutService lookup off the main thread with the session id and the payment
     * method's id, then maps the returned Payment to a failure message on the main thread. Any
     * exception is printed and treated as a null Payment, which gets the generic error message.
     */
    private void findPaymentByCheckOutPaymentId(String sessionId){
        CheckoutService checkoutService = new CheckoutService();
        new AsyncTask<Void, Void, Payment>() {
            @Override
            protected Payment doInBackground(Void... voids) {
                try {
                    return checkoutService.findPaymentByCheckOutPaymentId(sessionId,paymentMethod.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Payment payment) {
                // The fragment may have been removed while the request ran; without this check,
                // getResources and the view calls below would run on a detached fragment.
                if(!isAdded())return;
                pbar.hide();
                progressBar.setVisibility(View.GONE);
                if (payment != null) {
                    // The 3-D Secure response codes A, N and U each map to a fixed message. Any
                    // other value, including null, falls through to the action summaries.
                    if ("A".equals(payment.getThreeDSAuthenticationResponse())) {
                        CheckOut3DSListener.getIntance().status3DS(false, "Authentication was attempted but could not be completed.");
                        dismiss();
                    } else if ("N".equals(payment.getThreeDSAuthenticationResponse())) {
                        CheckOut3DSListener.getIntance().status3DS(false, "Authentication failed.");
                        dismiss();
                    } else if ("U".equals(payment.getThreeDSAuthenticationResponse())) {
                        CheckOut3DSListener.getIntance().status3DS(false, "Authentication could not be completed owing to technical or other problems.");
                        dismiss();
                    } else if(payment.getPaymentActionSummaries()!=null && !payment.getPaymentActionSummaries().isEmpty()){
                        // Only the first summary's response text is reported, because the loop
                        // breaks after one pass.
                        for(PaymentActionSummary paymentActionSummary: payment.getPaymentActionSummaries()){
                            CheckOut3DSListener.getIntance().status3DS(false, paymentActionSummary.getResponseSummary());
                            dismiss();
                            break;
                        }
                    } else {
                        // Used when no known code matched and there are no action summaries.
                        CheckOut3DSListener.getIntance().status3DS(false, getResources().getString(R.string.stripe_payment_error));
                        dismiss();
                    }
                }else{
                    CheckOut3DSListener.getIntance().status3DS(false, getResources().getString(R.string.stripe_payment_error));
                    dismiss();
                }

            }
        }.execute();
    }

}
