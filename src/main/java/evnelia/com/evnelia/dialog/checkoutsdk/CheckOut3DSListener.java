/*
 * Relays a 3-D Secure outcome to the payment dialogs through a lazily created singleton. status3DS
 * passes the same flag and message first to each instance from PayByCheckOutDialog.getInstances,
 * then to each from CardBookCheckOutDialog.getInstances.
 */
package evnelia.com.evnelia.dialog.checkoutsdk;

import java.util.List;

public class CheckOut3DSListener {
    private static CheckOut3DSListener instance;

    /**
     * The constructor stores itself in instance, so getIntance only needs to call it once and
     * return the field.
     */
    private CheckOut3DSListener() {
        instance = this;
    }

    public static CheckOut3DSListener getIntance() {
        if (instance == null) new CheckOut3DSListener();
        return instance;
    }

    public void status3DS(boolean status, String message) {
        List<PayByCheckOutDialog>payByCheckOutDialogList = PayByCheckOutDialog.getInstances();
        for (PayByCheckOutDialog dialog : payByCheckOutDialogList) dialog.status3DS(status, message);

        List<CardBookCheckOutDialog>cardBookCheckOutDialogList = CardBookCheckOutDialog.getInstances();
        for (CardBookCheckOutDialog dialog : cardBookCheckOutDialogList) dialog.status3DS(status, message);
    }
}
