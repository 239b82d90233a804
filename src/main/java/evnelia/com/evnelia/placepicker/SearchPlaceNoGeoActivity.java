/*
 * Turns a typed postcode into a branch choice. Find first checks with PostCodeAnywhereService that
 * the postcode is full for the company locale, then geocodes it through the same service's Google
 * Maps call, stores the coordinates, postcode and street name in default SharedPreferences, and
 * searches branches near that point. One branch is fetched in full and its menu opened through
 * OpenMenuListener; several open a store listing through OrderCollectionListener; none shows an
 * alert. The collection and curbside buttons search branches without a location. Each step runs in
 * its own AsyncTask and starts the next from onPostExecute, while a polling thread keeps Find
 * enabled only while the field has text.
 */
package evnelia.com.evnelia.placepicker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.model.Success;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.PostCodeAnywhereService;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evnelia.com.evnelia.activity.BaseActivity;
import evnelia.com.evnelia.listener.ChangeSectionDataListener;
import evnelia.com.evnelia.listener.OpenMenuListener;
import evnelia.com.evnelia.listener.OrderCollectionListener;
import evnelia.com.evnelia.util.Util;

/**
 * Handles clicks for all three buttons itself; one progress dialog field is shared by whichever
 * request chain is running, and each chain replaces it when it starts.
 */
public class SearchPlaceNoGeoActivity extends BaseActivity implements View.OnClickListener {

    private Button btnFind;
    private Button btnOrderCollection;
    private Button btnOrderCurbSide;
    /**
     * Coordinates of the last geocoded or restored postcode; cleared when the field is emptied,
     * and reused by Find only while the typed text still matches postCodeSave.
     */
    private LatLng latLngPicker;
    /**
     * Polling thread started in onCreate and interrupted in onDestroy.
     */
    private Thread thread;

    private ProgressDialog mProgressBar;
    private Company company;
    private AutoCompleteTextView mAutocompleteView;

    /**
     * Last accepted postcode, stored upper-cased as typed, so spaces may remain; compared with the
     * field after stripping whitespace.
     */
    public String postCodeSave;
    /**
     * Latitude and longitude as strings, taken from the last OK geocoding response.
     */
    public String lat;
    public String lng;
    /**
     * Street name from the last geocoding response, or null when no route component was found;
     * restored from preferences as an empty string by default.
     */
    public String addressSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place_no_geo);

        btnFind = findViewById(R.id.btn_find);
        btnOrderCollection = findViewById(R.id.btn_order_collection);
        btnOrderCurbSide = findViewById(R.id.btn_order_curb_side);
        btnFind.setOnClickListener(this);
        btnOrderCollection.setOnClickListener(this);
        btnOrderCurbSide.setOnClickListener(this);

        // The company arrives as JSON in the COMPANY extra; Gson returns null for a missing extra,
        // which leaves the button texts and visibility as set by the layout.
        Intent intent = getIntent();
        String companyStr = intent.getStringExtra("COMPANY");
        Gson gson = new Gson();
        company = gson.fromJson(companyStr, Company.class);

        boolean enableCollection = intent.getBooleanExtra("HAS_COLLECTION", false);
        boolean enableCurbSide = intent.getBooleanExtra("HAS_CURB_SIDE", false);

        if (company != null) {
            // PORTAL shows the find-stores text, RESTAURANT shows the delivery text plus whichever
            // collection and curbside buttons the extras enable, and any other type shows the
            // confirm-address text.
            if (company.getCompanyType().equals("PORTAL")) {
                btnFind.setText(getResources().getString(R.string.find_stores));
            } else if (company.getCompanyType().equals("RESTAURANT")) {
                btnFind.setText(getResources().getString(R.string.delivery_to_address));

                if (enableCollection) {
                    btnOrderCollection.setVisibility(View.VISIBLE);
                }

                if (enableCurbSide) {
                    btnOrderCurbSide.setVisibility(View.VISIBLE);
                }
            } else {
                btnFind.setText(getResources().getString(R.string.confirm_address));
            }
        }
        mAutocompleteView = findViewById(R.id.googleplacesearch);

        // Restoring saved data first may prefill the field, so the polling started next sees that
        // text and enables Find at once.
        setupZipcode2Address();
        loopButtonEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it no longer posts button updates for this activity.
        thread.interrupt();
    }

    /**
     * Every 100 ms posts a check to the UI thread: an empty field disables Find and gives it the
     * border_button_map background, any text enables it with border_button.
     */
    private void loopButtonEnabled() {
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Thread.interrupted() clears the flag as it reads it, so an interrupt arriving
                // between sleeps also ends the loop.
                while (!Thread.interrupted())
                    try {
                        Thread.sleep(100);
                        // View state may only be changed on the UI thread, hence the post instead
                        // of a direct update.
                        runOnUiThread(new Runnable() // start actions in UI thread
                        {

                            @Override
                            public void run() {
                                if (mAutocompleteView.getText().toString().equals("")) {
                                    btnFind.setEnabled(false);
                                    btnFind.setBackground(ContextCompat.getDrawable(SearchPlaceNoGeoActivity.this, R.drawable.border_button_map));
                                } else {
                                    btnFind.setEnabled(true);
                                    btnFind.setBackground(ContextCompat.getDrawable(SearchPlaceNoGeoActivity.this, R.drawable.border_button));
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the thread here.
                        return;
                    }
            }
        });

        thread.start();
    }

    /**
     * Configures the postcode field, its clear and close touch areas, and restores the last saved
     * location.
     */
    private void setupZipcode2Address() {
        mAutocompleteView.setHint(getString(R.string.enter_postcode));
        mAutocompleteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A touch released over the right compound drawable clears the text; a touch at or left of
        // the left drawable's width closes the activity.
        mAutocompleteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so 0 and 2 select the
                // left and right icons.
                final int DRAWABLE_LEFT = 0;
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the touch's screen X with the field's right edge minus the icon
                    // width; for a right edge of 1000 and an icon 48 wide, any X of 952 or more
                    // clears the field.
                    if (event.getRawX() >= (mAutocompleteView.getRight() - mAutocompleteView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        mAutocompleteView.setText("");
                        return true;
                    }
                }

                // This check runs for every touch action, not only ACTION_UP, so merely pressing
                // on the left icon closes the activity.
                if (event.getRawX() <= (mAutocompleteView.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        mAutocompleteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the cached coordinates when the field is emptied forces the next Find
                // to validate and geocode again.
                if (mAutocompleteView.getText().toString().equals("")) {
                    latLngPicker = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Restores LAT_LONG, POST_CODE and ADDRESS_SAVE; both strings default to empty, and the
        // coordinates and field text are restored only when coordinates and postcode were both
        // saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String latLngStr = preferences.getString("LAT_LONG", "");
        postCodeSave = preferences.getString("POST_CODE", "");
        addressSave = preferences.getString("ADDRESS_SAVE", "");
        if (!latLngStr.equals("") && !postCodeSave.equals("")) {
            latLngPicker = gson.fromJson(latLngStr, LatLng.class);
            mAutocompleteView.setText(postCodeSave);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                // Takes the quick path only when cached coordinates exist and the typed text
                // equals the saved postcode once all whitespace is removed, ignoring case; saved
                // "SW1A 1AA" and typed "sw1a1aa" both become "SW1A1AA" and match, so validation
                // and geocoding are skipped.
                if (postCodeSave != null && latLngPicker != null && postCodeSave.replaceAll("\\s", "")
                        .equalsIgnoreCase(mAutocompleteView.getText().toString().replaceAll("\\s", "").toUpperCase())) {
                    mProgressBar = new ProgressDialog(SearchPlaceNoGeoActivity.this);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                    mProgressBar.show();
                    gotoStoreScreen(latLngPicker);
                } else {
                    checkisFullPostCodeZipcode2NoGeo(mAutocompleteView.getText().toString());
                }
                break;
            // Collection and curbside both run the same location-free branch search, and both open
            // the menu as order collection.
            case R.id.btn_order_collection:
                getBranches();
                break;
            case R.id.btn_order_curb_side:
                getBranches();
                break;
        }
    }

    /**
     * Searches branches by the company's delivery zone type with empty location strings; exactly
     * one result is fetched in full with the progress dialog still showing, while zero or several
     * results both close the dialog, open store selection and finish this activity.
     */
    private void getBranches() {
        mProgressBar = new ProgressDialog(SearchPlaceNoGeoActivity.this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final BranchService branchService = new BranchService();
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> branches = null;
                try {
                    branches = branchService.findBranches(company.getDeliveryZoneType(), "", "", "", "", 189, 15, 0);
                } catch (Exception e) {
                    // A failed request falls through as null, which shows the response error
                    // toast.
                    e.printStackTrace();
                }
                return branches;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null) {
                    if (branches.size() == 1) {
                        Branch branch = (Branch) branches.toArray()[0];
                        findBranchByID(branch, true);
                    } else {
                        mProgressBar.cancel();
                        OrderCollectionListener.getIntance().openSelectStore();
                        finish();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(SearchPlaceNoGeoActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows the progress dialog and asks whether the postcode is full for the company locale; on
     * success the dialog stays up and geocoding follows, otherwise a toast explains the failure
     * and the dialog is closed.
     */
    private void checkisFullPostCodeZipcode2NoGeo(final String postCode) {
        mProgressBar = new ProgressDialog(SearchPlaceNoGeoActivity.this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        new AsyncTask<Void, Void, Success>() {

            @Override
            protected Success doInBackground(Void... params) {
                Success result = null;
                try {
                    result = postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(company), postCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Success result) {
                // The activity may have closed while the request ran, so no UI is touched then.
                if (isFinishing()) {
                    return;
                }

                if (result != null) {
                    if (result.getSuccessful()) {
                        hitGoogleMapAPI(postCode);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.full_postcode_required),
                                Toast.LENGTH_LONG).show();

                        cancelProgressDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error),
                            Toast.LENGTH_LONG).show();

                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Geocodes the postcode with all whitespace removed, using the API key resource and the
     * company, and parses the JSON reply on the UI thread.
     */
    private void hitGoogleMapAPI(final String postCode) {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String strJS = null;
                try {
                    strJS = postCodeAnywhereService.hitGoogleMapAPI(postCode.replaceAll("\\s", ""),
                            getResources().getString(R.string.google_api_key), company);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strJS;
            }

            @Override
            protected void onPostExecute(String strJS) {
                if (isFinishing()) {
                    return;
                }

                if (strJS != null) {
                    try {
                        JSONObject json = new JSONObject(strJS);

                        // OK means at least one match; a reply with an empty results array makes
                        // getJSONObject(0) throw, which the catch below turns into the response
                        // error toast.
                        if (json.getString("status").equalsIgnoreCase("OK")) {
                            JSONArray results = json.getJSONArray("results");
                            JSONObject firstResult = results.getJSONObject(0);

                            lat = firstResult.getJSONObject("geometry").getJSONObject("location").getString("lat");
                            lng = firstResult.getJSONObject("geometry").getJSONObject("location").getString("lng");
                            addressSave = null;
                            JSONArray addressComponents = firstResult.getJSONArray("address_components");
                            // Keeps the long_name of the first component whose first type is
                            // "route"; components typed postal_code then route with long_name
                            // "High Street" give "High Street", and no route leaves addressSave
                            // null.
                            for (int i = 0; i < addressComponents.length(); i++) {
                                JSONArray types = addressComponents.getJSONObject(i).getJSONArray("types");
                                if (types.getString(0).equals("route")) {
                                    addressSave = addressComponents.getJSONObject(i).getString("long_name");
                                    break;
                                }
                            }

                            LatLng latLng = null;
                            // Coordinates are built only when both strings are non-empty and
                            // Util.convertToDouble returns non-null for each, so unusable values
                            // lead to the error branch below.
                            if (lat != null && lng != null && !lat.equals("") && !lng.equals("")
                                    && Util.convertToDouble(lat) != null && Util.convertToDouble(lng) != null) {
                                latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                            }

                            if (company == null || company.getCompanyType() == null || latLng == null) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error),
                                        Toast.LENGTH_SHORT).show();

                                cancelProgressDialog();
                            } else {
                                // Caches the result in memory and in preferences so a later Find
                                // with the same postcode can take the quick path; apply writes
                                // asynchronously.
                                latLngPicker = latLng;
                                postCodeSave = mAutocompleteView.getText().toString().toUpperCase();
                                SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext()).edit();
                                Gson gson = new Gson();
                                String latLngStr = gson.toJson(latLng);
                                editor.putString("LAT_LONG", latLngStr);
                                editor.putString("POST_CODE", postCodeSave);
                                editor.putString("ADDRESS_SAVE", addressSave);
                                editor.apply();
                                // Listeners are notified before the branch search starts, so they
                                // reset section data for the new postcode.
                                ChangeSectionDataListener.getIntance().resetSectionDataZipcode2NoGeo();

                                gotoStoreScreen(latLng);
                            }
                        } else if (json.getString("status").equalsIgnoreCase("ZERO_RESULTS")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.postcode_invalid),
                                    Toast.LENGTH_LONG).show();

                            cancelProgressDialog();
                        } else {
                            // Any other status shows the service's error_message; if that field is
                            // absent getString throws and the generic error toast is shown
                            // instead.
                            Toast.makeText(getApplicationContext(), json.getString("error_message"), Toast.LENGTH_LONG)
                                    .show();

                            cancelProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error),
                                Toast.LENGTH_LONG).show();

                        cancelProgressDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error),
                            Toast.LENGTH_LONG).show();

                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Shared entry for the quick path and the geocoded path; both expect the progress dialog to be
     * showing already.
     */
    private void gotoStoreScreen(LatLng latLng) {
        getBranchesGeoLocation(latLng);
    }

    /**
     * Searches branches near the coordinates; one result opens its menu as delivery, several open
     * a store listing at those coordinates and finish, none shows an alert while the activity
     * stays open for another postcode.
     */
    private void getBranchesGeoLocation(final LatLng latLng) {
        final BranchService branchService = new BranchService();
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> branches = null;
                try {
                    branches = branchService.findBranches(company.getDeliveryZoneType(), latLng.latitude, latLng.longitude, 189);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return branches;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (isFinishing()) {
                    return;
                }
                if (branches != null) {
                    if (branches.size() > 0) {
                        if (branches.size() == 1) {
                            Branch branch = (Branch) branches.toArray()[0];
                            findBranchByID(branch, false);
                        } else {
                            cancelProgressDialog();
                            OrderCollectionListener.getIntance().openStoreListing(latLng);
                            finish();
                        }
                    } else {
                        cancelProgressDialog();
                        showNoStores();
                    }
                } else {
                    cancelProgressDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Non-cancelable alert whose only button dismisses it, leaving the user on this screen.
     */
    private void showNoStores() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_stores));
        builder.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads deliveryFee and minDeliveryAmount from the listed branch's metadata before fetching
     * the full branch by id; each defaults to an empty string and the last matching entry wins.
     */
    private void findBranchByID(final Branch fullBranch, final boolean isOrderCollection) {
        Iterable<LocationMetaData> iterableMetadatas = fullBranch.getLocationMetaDatas();
        String deliveryFee = "";
        String minDeliveryAmount = "";
        for (LocationMetaData metaData : iterableMetadatas) {
            if (metaData.getParamName().equals("deliveryFee")) {
                deliveryFee = metaData.getParamValue();
            }

            if (metaData.getParamName().equals("minDeliveryAmount")) {
                minDeliveryAmount = metaData.getParamValue();
            }
        }

        // Final copies are needed so the anonymous task can read these values.
        final String finalDeliveryFee = deliveryFee;
        final String finalMinDeliveryAmount = minDeliveryAmount;

        final BranchService branchService = new BranchService();
        new AsyncTask<Void, Void, Branch>() {

            @Override
            protected Branch doInBackground(Void... params) {
                Branch branch = null;
                try {
                    branch = branchService.findBranchByID(false, fullBranch.getId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return branch;
            }

            @Override
            protected void onPostExecute(Branch newBranch) {
                if (isFinishing()) {
                    return;
                }

                // A branch with reviews goes through the review-reading path; otherwise the menu
                // opens with null review count and score.
                if (newBranch != null) {
                    if (newBranch.getHasReviews()) {
                        moveToMenuScreenHasReview(newBranch, isOrderCollection, finalDeliveryFee, finalMinDeliveryAmount);
                    } else {
                        cancelProgressDialog();
                        OpenMenuListener.getIntance().openMenuScreen(newBranch, null, null, isOrderCollection, finalDeliveryFee, finalMinDeliveryAmount);
                        finish();
                    }
                } else {
                    // On a failed fetch the activity stays open so the user can retry.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Closes the progress dialog, reads reviewCount and averageReviewScore from the fetched
     * branch's metadata, and opens the menu; metadata "12" and "4.5" give 12 and 4.5, and missing
     * entries stay null.
     */
    private void moveToMenuScreenHasReview(Branch fullBranch, boolean isOrderCollection, String deliveryFee, String minDeliveryAmount) {
        cancelProgressDialog();
        Integer reviewCount = null;
        Double reviewScore = null;
        Iterable<LocationMetaData> locationMetas = fullBranch.getLocationMetaDatas();
        if (locationMetas != null) {
            for (LocationMetaData locationMetaData : locationMetas) {
                if (locationMetaData.getParamName().equals("reviewCount")) {
                    reviewCount = Integer.valueOf(locationMetaData.getParamValue());
                }

                if (locationMetaData.getParamName().equals("averageReviewScore")) {
                    reviewScore = Double.valueOf(locationMetaData.getParamValue());
                }
            }
        }

        OpenMenuListener.getIntance().openMenuScreen(fullBranch, reviewCount, reviewScore, isOrderCollection, deliveryFee, minDeliveryAmount);
        finish();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every end path can call it.
     */
    private void cancelProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.cancel();
        }
    }
}
