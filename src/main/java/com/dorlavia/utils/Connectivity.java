package com.dorlavia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the current network for the "Network" property of analytics events.
 */
public class Connectivity {

    /**
     * "Offline" when there is no connected network (or no context), "Mobile Networks" on a cellular
     * link, and "Wifi" on any other link (Wi-Fi, or the wired network of a TV).
     */
    public static String getTagValue(Context context) {
        if (context == null) {
            return MixpanelUtils.CONNECTIVITY_OFFLINE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return MixpanelUtils.CONNECTIVITY_OFFLINE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_WIMAX:
                return MixpanelUtils.CONNECTIVITY_MOBILE_NETWORKS;
            default:
                return MixpanelUtils.CONNECTIVITY_WIFI;
        }
    }
}
