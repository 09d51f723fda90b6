package com.velvibex.overseas.thirdstats.sdk.base;

import android.content.Context;
import android.util.ArrayMap;

/**
 * The stats calls the game makes through MicaAdSDK.
 */
public interface IOverseasBaseMicaAdSDK {

    /**
     * One preset event name sent with the same values to every network that is turned on.
     */
    void statsEventPreSet(Context context, String eventName, ArrayMap<String, String> eventValues);

    /**
     * Per-network event names ("af", "google", "facebook") sent with the same values.
     */
    void statsEventCustomSet(Context context, ArrayMap<String, String> eventNames, ArrayMap<String, String> eventValues);

    /**
     * Turns on the networks' debug logging.
     */
    void openDebugMode();
}
