package evnelia.com.evnelia.listener;

import com.google.android.gms.maps.model.LatLng;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Opens the store list on every MainActivity in MainActivity.getInstances().
 */
public class OrderCollectionListener {
    private static OrderCollectionListener instance;

    private OrderCollectionListener() {
        instance = this;
    }

    public static OrderCollectionListener getIntance() {
        if (instance == null) {
            instance = new OrderCollectionListener();
        }
        return instance;
    }

    /**
     * Branches delivering to latLng.
     */
    public void openStoreListing(LatLng latLng) {
        for (MainActivity instance : MainActivity.getInstances()) {
            instance.openStoreListing(latLng);
        }
    }

    /**
     * Branches listed without a location, for collection or curb-side.
     */
    public void openSelectStore() {
        for (MainActivity instance : MainActivity.getInstances()) {
            instance.openSelectStore();
        }
    }
}
