/*
 * Lets a user request a password reset by email. A click on the reset button strips all whitespace
 * from the typed address. It then checks that the address is non-empty, matches the platform email
 * pattern and that the device is online. Once those pass, it swaps the button label for a progress
 * indicator and creates a reset token in a background task. The result restores the button and
 * shows a toast: sent when a token comes back, a generic error for unexpected exceptions, and
 * email-not-found otherwise, including a 404 answer.
 */
package evnelia.com.evnelia.dialog.forgot;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerPasswordResetToken;
import com.selnenix.core.service.api.v2.CustomerPasswordResetTokenService;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ordertiger.R;

import java.util.Locale;
import java.util.regex.Pattern;

import org.springframework.web.client.HttpClientErrorException;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;

public class ForgotLoginDialog extends DialogFragment implements View.OnClickListener {
    private ImageView imgBack;
    private MaterialToolbar frTitle;
    private CardView btnResetPass;
    private TextView tv_title_btn;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private CircularProgressIndicator mProgressBar;
    private EditText edtEmail;
    private String email;
    private Customer customer;
    private Locale localeSendMail = null;
    public ForgotLoginDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);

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
        // The cast requires a MainActivity host. The connectivity checker is built from it before
        // init, because onClick needs it.
        activity = (MainActivity) getActivity();
        checkConnectInternet=new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_forgot_login, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        tv_title_btn = view.findViewById(R.id.tv_title_btn);
        mProgressBar = view.findViewById(R.id.linear_progress);
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        btnResetPass = view.findViewById(R.id.btn_reset_password);
        edtEmail = view.findViewById(R.id.edt_email);
        // Both clickable views share this fragment as listener, and onClick tells them apart by
        // reference identity.
        imgBack.setOnClickListener(this);
        btnResetPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnResetPass) {
            final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
           email = edtEmail.getText().toString().replaceAll("\\s","");
            // Checks run in order (empty, pattern, connectivity); a failing check only shows a
            // toast and leaves the form unchanged.
            if (email.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.email2_required), Toast.LENGTH_LONG).show();
            } else if (!emailPattern.matcher(email).matches()) {
                Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
            }else{
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    // The label is cleared and the indicator shown before the request starts;
                    // onPostExecute undoes both whatever the result.
                    tv_title_btn.setText("");
                    mProgressBar.show();
                    mProgressBar.setProgressCompat(100, true);
                    createCustomerPasswordResetToken(email);
                } else {
                    Toast.makeText(activity,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads the first entry of the locale list on API 24 and up, where the single locale field is
     * deprecated, and that field on older versions.
     */
    private Locale getCurrentLocale(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return activity.getResources().getConfiguration().getLocales().get(0);
        } else{
            return activity.getResources().getConfiguration().locale;
        }
    }

    /**
     * Sends the email to the reset-token service off the main thread and turns the outcome into a
     * toast on the main thread.
     */
    private void createCustomerPasswordResetToken(final String email) {
        CustomerPasswordResetTokenService customerPasswordResetTokenService = new CustomerPasswordResetTokenService();
        new AsyncTask<Void,Void,CustomerPasswordResetToken>() {
            // Separates a general failure from a 404, since both return null. Only the general
            // catch sets it, and onPostExecute reads it after doInBackground ends.
            private boolean failed;

            @Override
            protected CustomerPasswordResetToken doInBackground(Void... voids) {
                try {
                    return customerPasswordResetTokenService.createCustomerPasswordResetToken(email,189);
                }catch (HttpClientErrorException.NotFound e){
                    return null;
                }catch (Exception e){
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CustomerPasswordResetToken customerPasswordResetToken) {
                // Skips all UI work if the dialog was removed while the request ran; getString and
                // getResources would fail on a detached fragment.
                if(!isAdded())return;
                if(customerPasswordResetToken!=null){
                    mProgressBar.hide();
                    tv_title_btn.setText(getString(R.string.reset_pass));
                    mProgressBar.setProgressCompat(100, true);
                    Toast.makeText(activity, getResources().getString(R.string.sent_to_email), Toast.LENGTH_SHORT).show();
                }else{
                    mProgressBar.hide();
                    tv_title_btn.setText(getString(R.string.reset_pass));
                    mProgressBar.setProgressCompat(100, true);
                    // A general failure shows the response error; a 404 or a null token without an
                    // exception shows the email-not-exist message.
                    Toast.makeText(activity,getResources().getString(failed ? R.string.response_error : R.string.email_not_exist),Toast.LENGTH_LONG).show();
                }
            }
        }.execute();

    }

}
