/*
 * Lazily created singleton that forwards a request to open a branch menu screen, with its review
 * and delivery figures, to each MainActivity returned by MainActivity.getInstances().
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import evnelia.com.evnelia.activity.MainActivity;

public class OpenMenuListener {
    private static OpenMenuListener instance;

    private OpenMenuListener() {
        instance = this;
    }

    public static OpenMenuListener getIntance() {
        if (instance == null) {
            instance = new OpenMenuListener();
        }
        return instance;
    }

    /**
     * Review count and score may be null when the branch has no review data; all arguments pass
     * through unchanged.
     */
    public void openMenuScreen(Branch newBranch, Integer reviewCount, Double reviewScore, boolean isOrderCollection, String deliveryFee, String minDeliveryAmount) {
        for (MainActivity instance : MainActivity.getInstances()) {
            instance.openMenuScreen(newBranch, reviewCount, reviewScore, isOrderCollection, deliveryFee, minDeliveryAmount);
        }
    }
}
