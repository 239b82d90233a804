/*
 * Robolectric tests follow the app from startup to a store menu. start clears saved preferences,
 * builds MainActivity and keeps the intent it fires for its address screen. open builds either
 * address activity from a copy of that intent, so it gets the same extras, and every controller
 * built is kept in started for teardown. Tests search postcodes, choose collection, pick a place,
 * or call openStoreListing and openMenuScreen directly. They read results from saved preferences,
 * toasts, alert dialogs, bound store rows and the menu, each found by fragment tag.
 */
package evnelia.com.evnelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ordertiger.AppTestRunner;
import com.ordertiger.Host;
import com.ordertiger.R;
import com.selnenix.core.model.Company;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.menu.MenuDialog;
import evnelia.com.evnelia.dialog.order_now.NewSelectStoreGeoLocationDialog;
import evnelia.com.evnelia.dialog.order_now.custom_tab.delivery.OrderAdapter;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoActivity;
import evnelia.com.evnelia.placepicker.SearchPlaceNoGeoBusinessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, postcode search, collection, address pick, store list, menu.
 */
@RunWith(AppTestRunner.class)
@SuppressWarnings("unchecked")
public class StoreJobsTest {
    /**
     * Holds every controller built, main's first; stop destroys them in turn, so a test that
     * destroys one early removes it from here first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity main;
    /**
     * The address intent MainActivity starts on launch; open copies it, and
     * pickedAddressReturnsToMainAndListsStores answers it.
     */
    private Intent addressIntent;

    @Before
    public void start() {
        Host.startProviders();
        // Cleared so a postcode or location saved by an earlier test is not reused.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        main = controller.get();
        // The intent is captured inside the wait, so addressIntent is set once the activity has
        // started its address screen.
        Host.waitUntil(() -> (addressIntent = shadowOf(main).peekNextStartedActivity()) != null);
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type) {
        // Keeps the extras main sent but points the intent at the requested screen, so either
        // address screen opens with the same company data and flags.
        Intent intent = new Intent(addressIntent).setClass(main, type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Fragment waitForFragment(String tag) {
        // Unlike fragment, this also waits for the view, so callers can find views in it at once.
        Host.waitUntil(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag);
    }

    private RecyclerView waitForStoreRows() {
        RecyclerView list = waitForFragment("select_store_dialog").getView().findViewById(R.id.list_view);
        // Waits for at least one bound row, which means the store request has answered.
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private void searchPostcode(SearchPlaceNoGeoActivity screen, String postcode) {
        ((AutoCompleteTextView) screen.findViewById(R.id.googleplacesearch)).setText(postcode);
        screen.findViewById(R.id.btn_find).performClick();
    }

    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startLoadsCompanyAndOpensAddressScreen() {
        // Company 189 is loaded, the business address screen is requested, and the company goes
        // along as JSON with the collection, curb-side, type and country extras.
        assertEquals(189, (int) main.company.getId());
        assertTrue(main.isBusiness);
        assertEquals(SearchPlaceNoGeoBusinessActivity.class.getName(), addressIntent.getComponent().getClassName());
        assertEquals(189, (int) new Gson().fromJson(addressIntent.getStringExtra("COMPANY"), Company.class).getId());
        assertTrue(addressIntent.getBooleanExtra("HAS_COLLECTION", false));
        assertTrue(addressIntent.getBooleanExtra("HAS_CURB_SIDE", false));
        assertEquals("RESTAURANT", addressIntent.getStringExtra("TYPE"));
        assertEquals("GB", addressIntent.getStringExtra("COUNTRY_CODE"));
    }

    @Test
    public void postcodeWithOneBranchOpensItsMenu() {
        SearchPlaceNoGeoActivity screen = open(SearchPlaceNoGeoActivity.class);
        // Typed lowercase, the postcode is saved upper-cased; with one branch there the store list
        // is skipped, its menu opens and the address screen finishes.
        searchPostcode(screen, "m1 1ae");
        MenuDialog menu = (MenuDialog) waitForFragment("store_dialog");
        assertEquals("Evnelia Manchester", ((TextView) menu.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("M1 1AE", PreferenceManager.getDefaultSharedPreferences(main).getString("POST_CODE", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postcodeWithSeveralBranchesOpensStoreList() {
        searchPostcode(open(SearchPlaceNoGeoActivity.class), "SW1A 1AA");
        assertTrue(waitForStoreRows().getAdapter().getItemCount() >= 2);
    }

    /** The threads started since before whose stack runs code of the given screen. */
    private static List<Thread> threadsOf(Class<?> screen, Set<Thread> before) {
        // Inner and anonymous classes of a screen are named with the screen's name and a dollar
        // sign, so a stack frame from one marks a thread running that screen's code; threads alive
        // before the snapshot are ignored.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> !before.contains(t.getKey()) && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$")))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Test
    public void addressScreensStopPollingWhenDestroyed() {
        for (Class<? extends Activity> type : Arrays.asList(SearchPlaceNoGeoActivity.class, SearchPlaceNoGeoBusinessActivity.class)) {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            open(type);
            // The screen must first be seen polling in a thread of its own.
            Host.waitUntil(() -> !threadsOf(type, before).isEmpty());
            List<Thread> polling = threadsOf(type, before);
            // Removes and destroys the controller just opened, so stop does not destroy it again;
            // every polling thread it had started must then end.
            started.remove(started.size() - 1).pause().stop().destroy();
            Host.waitUntil(() -> polling.stream().noneMatch(Thread::isAlive));
        }
    }

    @Test
    public void postcodeErrors() {
        SearchPlaceNoGeoActivity screen = open(SearchPlaceNoGeoActivity.class);
        // An outward code alone and an unknown postcode each end in a toast, while a known
        // postcode without stores ends in an alert and the screen stays open.
        assertEquals(main.getString(R.string.full_postcode_required), toastAfter(() -> searchPostcode(screen, "SW1A")));
        assertEquals(main.getString(R.string.postcode_invalid), toastAfter(() -> searchPostcode(screen, "ZZ9 9ZZ")));
        ShadowDialog.reset();
        searchPostcode(screen, "EH1 1YZ");
        // The progress dialog shown during the lookup is skipped so the wait ends on the alert.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(main.getString(R.string.no_stores), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedPostcodeIsReusedWithoutLookup() {
        // Not in the geocoding table: only the saved location can find the Manchester branch.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("POST_CODE", "M9 9ZZ")
                .putString("LAT_LONG", new Gson().toJson(new LatLng(53.4808, -2.2426))).commit();
        // Typed without a space and in lowercase, it must still match the saved M9 9ZZ so the
        // saved coordinates are used.
        searchPostcode(open(SearchPlaceNoGeoActivity.class), "m99zz");
        assertNotNull(waitForFragment("store_dialog"));
    }

    @Test
    public void collectionListsStoresWithoutLocation() {
        SearchPlaceNoGeoActivity screen = open(SearchPlaceNoGeoActivity.class);
        // Collection is offered because main sent HAS_COLLECTION.
        View collection = screen.findViewById(R.id.btn_order_collection);
        assertEquals(View.VISIBLE, collection.getVisibility());
        collection.performClick();
        assertTrue(waitForStoreRows().getAdapter().getItemCount() >= 2);
    }

    @Test
    public void pickedAddressReturnsToMainAndListsStores() {
        SearchPlaceNoGeoBusinessActivity screen = open(SearchPlaceNoGeoBusinessActivity.class);
        // Find with no place picked only toasts.
        screen.findViewById(R.id.btn_find).performClick();
        assertEquals(main.getString(R.string.cant_find_stores), ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView field = screen.findViewById(R.id.googleplacesearch);
        field.setText("Downing");
        Host.waitUntil(() -> field.getAdapter().getCount() > 0);
        // Picks the first suggestion through the listener, as a tap on it would.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Find is pressed on every check until the screen finishes, so a press made before the
        // picked place is ready is simply repeated.
        Host.waitUntil(() -> {
            screen.findViewById(R.id.btn_find).performClick();
            return screen.isFinishing();
        });
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LatLng picked = result.getParcelableExtra("DATA");
        assertEquals(51.50, picked.latitude, 0.01);

        // Delivers the screen's result to main as the answer to its address request, which opens
        // the store list.
        shadowOf(main).receiveResult(addressIntent, Activity.RESULT_OK, result);
        assertTrue(waitForStoreRows().getAdapter().getItemCount() >= 2);
    }

    /** Name, status label and its colour of every row, bound as the list binds them. */
    private static Map<String, String> rowLabels(RecyclerView list) {
        Map<String, String> labels = new HashMap<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so rows off screen are read
            // too; keys are store names, so equal names would share one entry.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            TextView status = holder.itemView.findViewById(R.id.tv_is_open);
            labels.put(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString(),
                    status.getText() + " " + Integer.toHexString(status.getCurrentTextColor()));
        }
        return labels;
    }

    private String label(int text, int color) {
        // Builds the expected label text the same way rowLabels does, from a string and a colour
        // resource.
        return main.getString(text) + " " + Integer.toHexString(main.getColor(color));
    }

    @Test
    public void storeRowsShowStatusFeesAndOpenMenu() {
        main.openStoreListing(new LatLng(51.501009, -0.141588));
        RecyclerView list = waitForStoreRows();
        Map<String, String> labels = rowLabels(list);
        TextView openCount = fragment("select_store_dialog").getView().findViewById(R.id.tv_type);
        // Only one of the listed stores is open, so the quantity is 1.
        assertEquals(main.getResources().getQuantityString(R.plurals.open_stores, 1, 1), openCount.getText().toString());
        assertEquals(label(R.string.store_open, R.color.open_retaurant), labels.get("Evnelia Westminster"));
        assertEquals(label(R.string.pre_order, R.color.pre_order_retaurant), labels.get("Evnelia Covent Garden"));
        assertEquals(label(R.string.store_offline, R.color.offline_retaurant), labels.get("Evnelia Soho Bakery"));
        // Three distinct stores, each with its own status.
        assertEquals(3, labels.size());

        View row = list.getChildAt(0);
        assertEquals("Evnelia Westminster", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Delivery: £2.50  •   " + main.getString(R.string.minimum) + "£10.00",
                ((TextView) row.findViewById(R.id.tv_delivery_fee)).getText().toString());
        assertEquals("4.3 (3)", ((TextView) row.findViewById(R.id.tv_count_reviews)).getText().toString());
        TextView discount = row.findViewById(R.id.ad_item_tv_price);
        assertEquals(View.VISIBLE, discount.getVisibility());
        // The discount line joins the spend threshold £20.00 and the saving £2.00.
        assertEquals(main.getString(R.string.spend) + "£20.00, " + main.getString(R.string.user_info_save) + " £2.00", discount.getText().toString());

        row.performClick();
        MenuDialog menu = (MenuDialog) waitForFragment("store_dialog");
        // Tapping Westminster's row records branch 101 as the menu's branch.
        assertEquals(101, main.branchIdMenu);
        assertEquals("Evnelia Westminster", ((TextView) menu.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void recycledRowShowsReviewsOfItsStore() {
        main.openStoreListing(new LatLng(51.501009, -0.141588));
        RecyclerView list = waitForStoreRows();
        OrderAdapter adapter = (OrderAdapter) list.getAdapter();
        // The second store loses its services, so binding must cope with null services.
        adapter.getItem(1).setServices(null); // a store without services binds as well
        OrderAdapter.MyViewHolder holder = adapter.createViewHolder(list, 0);
        // One holder is bound from the last position down to 0, so it ends on Westminster; its
        // reviews must show, so nothing is left over from earlier rows.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) adapter.bindViewHolder(holder, i);
        assertEquals("Evnelia Westminster", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.relative_reviews).getVisibility());
    }

    @Test
    public void closedStoreIsLabelledClosed() {
        main.openStoreListing(new LatLng(51.514124, -0.08846));
        // This location lists a store that is shown as closed, with the closed colour.
        assertEquals(label(R.string.store_close, R.color.closed_retaurant), rowLabels(waitForStoreRows()).get("Evnelia City"));
    }

    @Test
    public void otherStoreWithFullBasketAsksFirstThenClearsIt() {
        main.openStoreListing(new LatLng(51.501009, -0.141588));
        RecyclerView list = waitForStoreRows();
        list.getChildAt(0).performClick();
        MenuDialog menu = (MenuDialog) waitForFragment("store_dialog");
        ListView products = menu.getView().findViewById(R.id.list_products);
        Host.waitUntil(() -> products.getAdapter() != null);
        // Adds one product from Westminster's menu before going back to the list.
        products.performItemClick(null, 0, 0);
        assertEquals(1, main.shoppingCart.getItemCount());
        menu.getView().findViewById(R.id.img_back).performClick();
        Host.waitUntil(() -> fragment("store_dialog") == null);
        ShadowDialog.reset();
        // Choosing another store with a full basket asks first, and no menu opens until the
        // answer.
        list.getChildAt(1).performClick();
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(question);
        assertNull(fragment("store_dialog"));
        // Accepting empties the basket and only then opens the other store's menu.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> main.shoppingCart.getItemCount() == 0);
        assertNotNull(waitForFragment("store_dialog"));
    }

    @Test
    public void storeListWithoutStoresSaysSo() {
        // A location with no stores shows the empty-list text.
        main.openStoreListing(new LatLng(55.952061, -3.189541));
        View view = waitForFragment("select_store_dialog").getView();
        Host.waitUntil(() -> view.findViewById(R.id.tv_no_stores).getVisibility() == View.VISIBLE);
    }

    @Test
    public void menuShowsWhatItIsGiven() {
        main.openStoreListing(new LatLng(53.4808, -2.2426));
        RecyclerView list = waitForStoreRows();
        // The menu shows exactly what it is passed: 4 reviews with rating 4.5 read "4.5 (4)",
        // "2.5" becomes £2.50 delivery and "10" a £10.00 minimum; branchId is taken from the item,
        // here 201.
        main.openMenuScreen(((OrderAdapter) list.getAdapter()).getItem(0), 4, 4.5, false, "2.5", "10");
        View menu = waitForFragment("store_dialog").getView();
        assertEquals("4.5 (4)", ((TextView) menu.findViewById(R.id.tv_count_reviews)).getText().toString());
        assertEquals("Delivery: £2.50", ((TextView) menu.findViewById(R.id.tv_delivery_fee)).getText().toString());
        assertEquals(main.getString(R.string.minimum) + "£10.00", ((TextView) menu.findViewById(R.id.tv_min_order)).getText().toString());
        assertEquals(201, main.branchId);
    }

    @Test
    public void newPostcodeClosesOldStoreLists() {
        main.openStoreListing(new LatLng(51.501009, -0.141588));
        waitForStoreRows();
        // A new postcode search with one branch replaces the open store list with that branch's
        // menu.
        searchPostcode(open(SearchPlaceNoGeoActivity.class), "M1 1AE");
        waitForFragment("store_dialog");
        // After the new search, no store-list dialog instances remain.
        assertTrue(NewSelectStoreGeoLocationDialog.getInstances().isEmpty());
    }
}
