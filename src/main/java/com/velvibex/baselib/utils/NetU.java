package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Network state and device identifiers.
 */
public final class NetU {

    /** what Android answers for the MAC to apps since 6.0 */
    public static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

    private static final String SP_NAME = "mts_baselib_device";
    private static final String KEY_APP_UUID = "app_uuid";

    private NetU() {
    }

    /**
     * @return true when the device has a connected network (needs ACCESS_NETWORK_STATE; without
     * it the state cannot be read and true is assumed so requests can still try)
     */
    public static boolean isNetOK(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            LogU.e("NetU isNetOK: no ACCESS_NETWORK_STATE permission, %s", e.getMessage());
            return true;
        }
    }

    /**
     * @return this installation's id: a random UUID made on first call and kept in the app's
     * preferences, so it stays the same until the app's data is cleared
     */
    public static synchronized String getAppUUID(Context context) {
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_APP_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_APP_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * @return the wlan MAC ("aa:bb:...") when the system lets the app read it, else
     * {@link #PLACEHOLDER_MAC}
     */
    public static String getMAC(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                String mac = toMac(ni.getHardwareAddress());
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception e) {
            LogU.e("NetU getMAC fail: %s", e.getMessage());
        }
        return PLACEHOLDER_MAC;
    }

    private static String toMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        boolean allZero = true;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b != 0) {
                allZero = false;
            }
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return allZero ? null : sb.toString();
    }
}
