/*
 * Answers true only when the system connectivity service reports an active network that is
 * connected.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class CheckConnectInternet {
    private Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    public boolean checkMobileInternetConnect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give false, as does a network that
        // is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
