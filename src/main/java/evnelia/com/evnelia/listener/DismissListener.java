/*
 * Lazily created singleton that forwards a dismiss request to each dialog returned by
 * NewSelectStoreGeoLocationDialog.getInstances(), so callers need no dialog reference.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.order_now.NewSelectStoreGeoLocationDialog;

public class DismissListener {
    private static DismissListener instance;

    private DismissListener() {
        instance = this;
    }

    public static DismissListener getIntance() {
        if (instance == null) {
            instance = new DismissListener();
        }
        return instance;
    }

    /**
     * Does nothing when no dialogs are returned.
     */
    public void dismissDialog() {
        for (NewSelectStoreGeoLocationDialog instance : NewSelectStoreGeoLocationDialog.getInstances()) {
            instance.dismissDialog();
        }
    }
}
