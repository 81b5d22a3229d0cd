/*
 * Maps the active network to its ConnectivityManager type constant. A missing service, no active
 * network, or a network not yet connected all count as NETWORK_NONE.
 */
package sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The type of the active network. */
public final class NetworkUtil {

    /** Says that no network is connected. */
    public static final int NETWORK_NONE = -1;

    /** The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), or NETWORK_NONE. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting counts as none until isConnected turns true.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }
}
