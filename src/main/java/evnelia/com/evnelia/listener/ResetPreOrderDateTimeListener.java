/*
 * Lazily created singleton whose one method passes resetPreOrderDateTime on to each MainActivity
 * that getInstances returns, in that collection's order.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Tells every MainActivity in MainActivity.getInstances() to drop the pre-order slot it holds.
 */
public class ResetPreOrderDateTimeListener {
    private static ResetPreOrderDateTimeListener instance;

    private ResetPreOrderDateTimeListener() {
        instance = this;
    }

    public static ResetPreOrderDateTimeListener getIntance() {
        if (instance == null) {
            instance = new ResetPreOrderDateTimeListener();
        }
        return instance;
    }

    /**
     * When no MainActivity is registered, the loop runs zero times and nothing is reset.
     */
    public void resetPreOrderDateTime() {
        for (MainActivity instance : MainActivity.getInstances()) {
            instance.resetPreOrderDateTime();
        }
    }
}
