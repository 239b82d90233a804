/*
 * An address-search screen where the user picks a place from country-filtered Places autocomplete
 * suggestions and either hands its coordinates back to the caller or, for restaurant launches,
 * starts a collection or curbside order. onCreate reads the company, starting coordinates, type
 * and country code from the launching intent, sets up the adapter, and starts a polling thread
 * that toggles the find button. Choosing a suggestion resolves its place id to coordinates stored
 * in latLng, which the find button returns through setResult. The order buttons run getBranches,
 * which may chain into findBranchByID and moveToMenuScreenHasReview before opening a menu through
 * OpenMenuListener, with mProgressBar shown at the start and cancelled on the exits.
 */
package evnelia.com.evnelia.placepicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.service.api.v2.BranchService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.gson.Gson;
import com.ordertiger.R;

import java.util.Collection;

import evnelia.com.evnelia.activity.BaseActivity;
import evnelia.com.evnelia.listener.OpenMenuListener;
import evnelia.com.evnelia.listener.OrderCollectionListener;
import evnelia.com.evnelia.util.Util;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate needs a failure
 * listener, and this activity passes itself.
 */
public class SearchPlaceNoGeoBusinessActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    private Button btnFind;
    private Button btnOrderCollection;
    private Button btnOrderCurbSide;
    private ProgressDialog mProgressBar;
    private String type = "";
    private String countryCode = "";
    /**
     * The chosen location: seeded from the intent, replaced when a suggestion resolves, and set to
     * null when the field is emptied; the find button returns it only when it is non-null.
     */
    private LatLng latLng;
    private AutoCompleteTextView mAutocompleteView;
    private PlaceAutocompleteAdapter mAdapter;
    private Company company;
    /**
     * Polling thread created in loopButtonEnabled at the end of onCreate and interrupted in
     * onDestroy.
     */
    private Thread thread;

    /**
     * Looks up the tapped suggestion's place id asynchronously; only a successful lookup updates
     * latLng, so text typed without picking a suggestion leaves latLng at its earlier value.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String placeId = String.valueOf(mAdapter.getItem(position).placeId);
            GeoDataClient geoDataClient = Places.getGeoDataClient(SearchPlaceNoGeoBusinessActivity.this);
            Task<PlaceBufferResponse> placeResult = geoDataClient.getPlaceById(placeId);
            placeResult.addOnSuccessListener(new OnSuccessListener<PlaceBufferResponse>() {
                @Override
                public void onSuccess(PlaceBufferResponse places) {
                    // Copies the coordinates of the first result into a new LatLng before
                    // releasing the buffer, because the Place belongs to the buffer and cannot be
                    // used once it is released.
                    Place place = places.get(0);
                    hideKeyboard();
                    latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                    places.release();
                }
            });
        }
    };
    protected GoogleApiClient mGoogleApiClient;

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

        Intent intent = getIntent();
        String companyStr = intent.getStringExtra("COMPANY");
        Gson gson = new Gson();
        company = gson.fromJson(companyStr, Company.class);
        // May be absent, leaving latLng null until a suggestion is picked.
        latLng = intent.getParcelableExtra("LATLNG");
        type = intent.getStringExtra("TYPE");
        countryCode = intent.getStringExtra("COUNTRY_CODE");

        // These flags are only consulted when type is RESTAURANT.
        boolean hasOrderCollection = intent.getBooleanExtra("HAS_COLLECTION", false);
        boolean hasOrderCurbSide = intent.getBooleanExtra("HAS_CURB_SIDE", false);

        // PORTAL and RESTAURANT show confirm_your_address and any other type shows
        // confirm_address; only RESTAURANT can reveal the order buttons, each according to its own
        // flag. A null type keeps the layout's defaults.
        if (type != null) {
            if (type.equals("PORTAL")) {
                btnFind.setText(getResources().getString(R.string.confirm_your_address));
            } else {
                if (type.equals("RESTAURANT")) {
                    btnFind.setText(getResources().getString(R.string.confirm_your_address));
                    if (hasOrderCollection) {
                        btnOrderCollection.setVisibility(View.VISIBLE);
                    }
                    if (hasOrderCurbSide) {
                        btnOrderCurbSide.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnFind.setText(getResources().getString(R.string.confirm_address));
                }
            }
        }

        mAutocompleteView = findViewById(R.id.googleplacesearch);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // using client id 0.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .build();

        // Restricts suggestions to the country code taken from the intent.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry(countryCode)
                .build();

        mAdapter = new PlaceAutocompleteAdapter(this, R.layout.google_places_search_items, mGoogleApiClient, null, autocompleteFilter);

        // Prefills the field with an address looked up from the starting coordinates.
        if (latLng != null) {
            mAutocompleteView.setText(Util.getCompleteAddressString(this, latLng.latitude, latLng.longitude));
        }
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field drops the previous selection, so find cannot hand back
                // coordinates that no longer match the text.
                if(mAutocompleteView.getText().toString().equals("")){
                    latLng = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the right drawable clears the text, tapping the left drawable closes the screen
        mAutocompleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The adapter is attached again on every touch, before the drawable hit tests.
                mAutocompleteView.setAdapter(mAdapter);
                // Compound drawables come in the order left, top, right, bottom, so index 2 is the
                // clear icon and index 0 is the close icon. The clear test needs ACTION_UP; the
                // close test runs for any action. Returning true consumes the event.
                if ((event.getAction() == MotionEvent.ACTION_UP) && event.getRawX() >= (mAutocompleteView.getRight() - mAutocompleteView.getCompoundDrawables()[2].getBounds().width())) {
                    mAutocompleteView.setText("");
                    return true;
                } else {
                    if (event.getRawX() <= (mAutocompleteView.getCompoundDrawables()[0].getBounds().width())) {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });

        loopButtonEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the polling loop, either at the interrupted check or by making sleep
        // throw.
        thread.interrupt();
    }

    // Polls the search field every 100 ms and enables the find button only when it has text
    private void loopButtonEnabled() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps 100 ms and then queues the button update, so the button follows
                // the field about ten times a second.
                while (!Thread.interrupted())
                    try {
                        Thread.sleep(100);
                        // View changes must run on the main thread; the background thread only
                        // schedules them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mAutocompleteView.getText().toString().equals("")){
                                    btnFind.setEnabled(false);
                                    btnFind.setBackground(ContextCompat.getDrawable(SearchPlaceNoGeoBusinessActivity.this, R.drawable.border_button_map));
                                }else{
                                    btnFind.setEnabled(true);
                                    btnFind.setBackground(ContextCompat.getDrawable(SearchPlaceNoGeoBusinessActivity.this, R.drawable.border_button));
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                // With a location, returns it under "DATA" with RESULT_OK and closes; without one,
                // shows a toast and the screen stays open.
                if (latLng != null) {
                    Intent intent = new Intent();
                    intent.putExtra("DATA", latLng);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(SearchPlaceNoGeoBusinessActivity.this,
                            getResources().getString(R.string.cant_find_stores), Toast.LENGTH_LONG).show();
                }
                break;
            // Both order buttons start the same branch lookup; findBranchByID later receives true
            // for isOrderCollection either way.
            case R.id.btn_order_collection:
                getBranches();
                break;
            case R.id.btn_order_curb_side:
                getBranches();
                break;
            default:
                break;
        }
    }

    private void getBranches() {
        // The dialog cannot be dismissed by the user, so input is blocked until the network chain
        // calls cancelProgressDialog.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final BranchService branchService = new BranchService();
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                try {
                    // Any exception is printed and turned into null, which onPostExecute reports
                    // as a response_error toast.
                    return branchService.findBranches(company.getDeliveryZoneType(),
                            "", "", "", "", 189, 15, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null) {
                    // Exactly one branch goes straight to that branch's menu; zero or several
                    // branches close this screen and open store selection through
                    // OrderCollectionListener.
                    if (branches.size() == 1) {
                        findBranchByID(((Branch) branches.toArray()[0]), true);
                    } else {
                        cancelProgressDialog();
                        OrderCollectionListener.getIntance().openSelectStore();
                        finish();
                    }
                } else {
                    cancelProgressDialog();
                    Toast.makeText(SearchPlaceNoGeoBusinessActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Reads deliveryFee and minDeliveryAmount from the listed branch's metadata before fetching
     * the full branch; a missing name stays an empty string, and if a name repeats, the last value
     * wins.
     */
    private void findBranchByID(final Branch fullBranch, final boolean isOrderCollection) {
        String deliveryFee = "";
        String minDeliveryAmount = "";

        Collection<LocationMetaData> branchMetaDatas = fullBranch.getLocationMetaDatas();
        for (LocationMetaData metaData : branchMetaDatas) {
            if (metaData.getParamName().equals("deliveryFee")) {
                deliveryFee = metaData.getParamValue();
            }

            if (metaData.getParamName().equals("minDeliveryAmount")) {
                minDeliveryAmount = metaData.getParamValue();
            }
        }

        // Final copies are needed because the anonymous AsyncTask captures them.
        final String finalDeliveryFee = deliveryFee;
        final String finalMinDeliveryAmount = minDeliveryAmount;

        final BranchService branchService = new BranchService();
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... voids) {
                try {
                    // Fetches the branch again by id; on failure it returns null, which leads to
                    // the error toast.
                    return branchService.findBranchByID(false, fullBranch.getId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Branch branch) {

                // If the activity is already finishing, the result is dropped and nothing further
                // is opened.
                if (isFinishing()) {
                    return;
                }

                if (branch != null) {
                    // Branches with reviews go through moveToMenuScreenHasReview so the review
                    // count and score can be read from the fetched metadata.
                    if (branch.getHasReviews()) {
                        moveToMenuScreenHasReview(branch, isOrderCollection, finalDeliveryFee, finalMinDeliveryAmount);
                    } else {
                        cancelProgressDialog();
                        OpenMenuListener.getIntance().openMenuScreen(branch, null, null, isOrderCollection,
                                finalDeliveryFee, finalMinDeliveryAmount);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                }
            }
        }.execute();
    }

    private void moveToMenuScreenHasReview(Branch branch, boolean isOrderCollection, String deliveryFee, String minDeliveryAmount) {
        cancelProgressDialog();
        // Both stay null when the metadata or the entry is missing, and the menu is opened with
        // nulls. Values are parsed as numbers, for example "12" becomes 12 and "4.5" becomes 4.5;
        // non-numeric text makes valueOf throw NumberFormatException.
        Integer reviewCount = null;
        Double averageScore = null;
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        if (locationMetaDatas != null) {
            for (LocationMetaData metaData : locationMetaDatas) {
                if (metaData.getParamName().equals("reviewCount")) {
                    reviewCount = Integer.valueOf(metaData.getParamValue());
                }
                if (metaData.getParamName().equals("averageReviewScore")) {
                    averageScore = Double.valueOf(metaData.getParamValue());
                }
            }
        }
        OpenMenuListener.getIntance().openMenuScreen(branch, reviewCount, averageScore, isOrderCollection,
                deliveryFee, minDeliveryAmount);
        finish();
    }

    /**
     * The checks make repeated calls do nothing, which matters because several paths cancel the
     * dialog.
     */
    private void cancelProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.cancel();
        }
    }

    /**
     * Uses the focused view's window token to close the soft keyboard; if no view has focus,
     * nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
