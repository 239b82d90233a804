/*
 * Loads branches in the background and shows them through OrderAdapter, which is given this dialog
 * as its OnClick and reports back the open-store count shown in the header. Each created dialog
 * sits in the static instances list from onCreate until onDestroy, which lets changeProgress and
 * callers of getInstances reach the open lists from outside. With a location the branches are
 * searched by coordinates; without one a search with empty filters runs instead.
 */
package evnelia.com.evnelia.dialog.order_now;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.service.api.v2.BranchService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.order_now.custom_tab.TypeDto;
import evnelia.com.evnelia.dialog.order_now.custom_tab.delivery.OnClick;
import evnelia.com.evnelia.dialog.order_now.custom_tab.delivery.OrderAdapter;

/**
 * Store list: branches delivering to a location, or, without one, every branch for collection.
 * Each dialog joins getInstances() while it exists, so the listeners can reach it.
 */
public class NewSelectStoreGeoLocationDialog extends DialogFragment implements OnClick, View.OnClickListener {
    /**
     * Static, so it lives as long as the process; each dialog has to leave it in onDestroy or it
     * would stay referenced.
     */
    private static List<NewSelectStoreGeoLocationDialog> instances = new ArrayList<>();

    public static List<NewSelectStoreGeoLocationDialog> getInstances() {
        return instances;
    }

    /**
     * Shows or hides the progress bar of every open store list.
     */
    public static void changeProgress(boolean show) {
        for (NewSelectStoreGeoLocationDialog instance : instances) {
            // A dialog created but not yet given a view has no progress bar, so it is skipped.
            if (instance.progress != null) {
                if (show) instance.progress.show();
                else instance.progress.hide();
            }
        }
    }

    private LatLng latLng;
    private boolean isOrderCollection;
    private MainActivity activity;
    private LinearProgressIndicator progress;
    private RecyclerView listView;
    private TextView tvType;
    private ImageView imgBack;

    public NewSelectStoreGeoLocationDialog() {
    }

    public NewSelectStoreGeoLocationDialog(LatLng latLng, boolean isOrderCollection) {
        this.latLng = latLng;
        this.isOrderCollection = isOrderCollection;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
        // Added in onCreate and removed in onDestroy, so the list holds the dialogs between those
        // two calls.
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_select_store, container, false);
        progress = view.findViewById(R.id.linear_progress);
        listView = view.findViewById(R.id.list_view);
        tvType = view.findViewById(R.id.tv_type);
        imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        loadBranches();
        return view;
    }

    private void loadBranches() {
        progress.show();
        final BranchService branchService = new BranchService();
        // Read on the main thread before the task; the company's delivery zone type is the query
        // type for both searches.
        final String queryType = activity.company.getDeliveryZoneType();
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                try {
                    // A location picks the coordinate search; a null one falls back to the search
                    // with empty filters.
                    if (latLng != null) {
                        return branchService.findBranches(queryType, latLng.latitude, latLng.longitude, 189);
                    }
                    return branchService.findBranches(queryType, "", "", "", "", 189, 15, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                // The dialog may have gone while the request ran; then nothing is touched.
                if (getView() == null) return;
                // Hidden before the null check, so a failed load also stops the bar.
                progress.hide();
                if (branches == null) {
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty result shows the no-stores message over the empty list.
                getView().findViewById(R.id.tv_no_stores).setVisibility(branches.isEmpty() ? View.VISIBLE : View.GONE);
                String orderType = getString(isOrderCollection ? R.string.storeinfo_collection : R.string.storeinfo_delivery);
                // This dialog is passed as the OnClick, so the count the adapter reports reaches
                // tvType through setOnClick.
                listView.setAdapter(new OrderAdapter(activity, branches, activity.company, "", "", "", activity, false,
                        isOrderCollection, NewSelectStoreGeoLocationDialog.this, orderType, new TypeDto(orderType)));
            }
        }.execute();
    }

    @Override
    public void setOnClick(int count) {
        // The plural form follows the count, so 1 and 3 pick different forms of the same resource.
        tvType.setText(getResources().getQuantityString(R.plurals.open_stores, count, count));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        // Closing with state loss allowed works even after the activity has saved its state, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
