/*
 * The launch path is onCreate, which registers the instance and starts the load, then the worker
 * thread, then onPostExecute on the main thread, and finally one of two address screens. Only the
 * business screen is started for a result; onActivityResult turns its returned location into a
 * store-list dialog. The public fields hold state for code that reaches the activity through
 * getInstances(), and the reset methods replace that state instead of mutating it. Each dialog is
 * added through the fragment manager with commitAllowingStateLoss.
 */
package evnelia.com.evnelia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.CompanyService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.dialog.menu.MenuDialog;
import evnelia.com.evnelia.dialog.order_now.NewSelectStoreGeoLocationDialog;
import evnelia.com.evnelia.listener.DismissListener;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoActivity;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoBusinessActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Launcher. Loads company 189 and its first branch, then opens the address screen. Listeners reach
 * the live instances through getInstances() to open the store list and the menu.
 */
public class MainActivity extends BaseActivity {
    /**
     * Sent with the business address screen and matched in onActivityResult; results with any
     * other request code are ignored.
     */
    public static final int REQUEST_ADDRESS = 1;

    /**
     * Static, so one list serves every instance in the process; onCreate adds and onDestroy
     * removes, leaving only activities that are created and not yet destroyed.
     */
    private static List<MainActivity> instances = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so callers see later adds and removes and can also
     * change it.
     */
    public static List<MainActivity> getInstances() {
        return instances;
    }

    public Company company;
    public Branch branch;
    public int branchId = -1;
    public int branchIdMenu = -1;
    /**
     * Starts empty; clearAllBasket swaps in a new cart, so a reference to the old cart held
     * elsewhere keeps its items.
     */
    public ShoppingCart shoppingCart = new ShoppingCart();
    /**
     * Set only in onPostExecute; it picks the address screen and is passed into every MenuDialog.
     */
    public boolean isBusiness = false;
    /**
     * Nothing in this class sets this field to a value; resetPreOrderDateTime sets it back to
     * null.
     */
    public PreOrderTimeSlot preOrderTimeSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before onPostExecute looks up tv_title.
        setContentView(R.layout.activity_main);
        // Registered before the load starts, so the instance is reachable as soon as listeners
        // might need it.
        instances.add(this);
        loadCompany();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate; without it the static list would keep a destroyed
        // activity reachable.
        instances.remove(this);
    }

    private void loadCompany() {
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so the UI is touched only after both service calls finish.
        new AsyncTask<Void, Void, Branch>() {
            // Carries the company from the worker to onPostExecute, since the task's result type
            // holds only the branch.
            private Company loaded;

            @Override
            protected Branch doInBackground(Void... voids) {
                try {
                    loaded = new CompanyService().findById(189);
                    // If this returns null, isEmpty throws, the catch below returns null, and the
                    // error toast is shown.
                    Collection<Branch> branches = new BranchService().findBranches(189);
                    // An empty collection yields null; otherwise the first branch in the
                    // collection's iteration order is used.
                    return branches.isEmpty() ? null : branches.iterator().next();
                } catch (Exception e) {
                    // Any failure, in either call, becomes a null branch. If findById threw,
                    // loaded also stays null.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Branch firstBranch) {
                // Skips the toast and the screen launch when the activity is already closing.
                if (isFinishing()) return;
                // Both values are required; a company with no branch, or branches with no company,
                // gives the error toast and leaves the company field null.
                if (loaded == null || firstBranch == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.response_error), Toast.LENGTH_LONG).show();
                    return;
                }
                company = loaded;
                ((TextView) findViewById(R.id.tv_title)).setText(company.getName());
                // A null or empty category list gives false, so the plain address screen opens.
                isBusiness = company.getBusinessCategories() != null && !company.getBusinessCategories().isEmpty();
                // The branch is passed along but never stored in the branch field.
                openAddressScreen(firstBranch);
            }
        }.execute();
    }

    private void openAddressScreen(Branch firstBranch) {
        Intent intent = new Intent(this, isBusiness ? SearchPlaceNoGeoBusinessActivity.class : SearchPlaceNoGeoActivity.class);
        // The company travels to the next screen as Gson JSON text.
        intent.putExtra("COMPANY", new Gson().toJson(company));
        intent.putExtra("HAS_COLLECTION", Util.canOrderWithOrderType(firstBranch, "COLLECTION", "AVAILABLE"));
        intent.putExtra("HAS_CURB_SIDE", Util.canOrderWithOrderType(firstBranch, "CURB-SIDE", "AVAILABLE"));
        intent.putExtra("TYPE", company.getCompanyType());
        intent.putExtra("COUNTRY_CODE", Util.getCompanyLocale(company).getCountry());
        // Only the business path waits for a result; the plain screen's outcome never reaches
        // onActivityResult.
        if (isBusiness) {
            startActivityForResult(intent, REQUEST_ADDRESS);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one with no data, does nothing.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            // Casts the "DATA" extra to LatLng; an extra of any other type throws
            // ClassCastException.
            openStoreListing((LatLng) data.getParcelableExtra("DATA"));
        }
    }

    public void openStoreListing(LatLng latLng) {
        // The location path passes false, and openSelectStore passes null and true.
        showStoreList(new NewSelectStoreGeoLocationDialog(latLng, false));
    }

    public void openSelectStore() {
        showStoreList(new NewSelectStoreGeoLocationDialog(null, true));
    }

    private void showStoreList(NewSelectStoreGeoLocationDialog dialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss does not throw once state is saved, as it may be when
        // onActivityResult runs, but the add can then be lost on restore. Each call adds a new
        // dialog under the same tag, so repeated calls stack dialogs.
        ft.add(dialog, "select_store_dialog").commitAllowingStateLoss();
    }

    /**
     * The store lists open for the old postcode no longer apply.
     */
    public void resetSectionDataZipcode2NoGeo() {
        // Delegates to the DismissListener instance; no field of this activity changes.
        DismissListener.getIntance().dismissDialog();
    }

    public void resetPreOrderDateTime() {
        preOrderTimeSlot = null;
    }

    public void clearAllBasket() {
        // Replaces the cart instead of emptying the old one.
        shoppingCart = new ShoppingCart();
    }

    public void openMenuScreen(Branch newBranch, Integer reviewCount, Double reviewScore, boolean isOrderCollection, String deliveryFee, String minDeliveryAmount) {
        // A null reviewCount picks the shorter constructor, so reviewScore is then dropped; both
        // branches pass three nulls.
        MenuDialog dialog = reviewCount != null
                ? new MenuDialog(newBranch, reviewCount, reviewScore, isOrderCollection, isBusiness, null, null, null, deliveryFee, minDeliveryAmount)
                : new MenuDialog(newBranch, isOrderCollection, isBusiness, null, null, null, deliveryFee, minDeliveryAmount);
        // Added with commitAllowingStateLoss, like the store list, under the tag "store_dialog".
        getSupportFragmentManager().beginTransaction().add(dialog, "store_dialog").commitAllowingStateLoss();
    }
}
