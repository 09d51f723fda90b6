package com.velvibex.overseas.micasdk.repository.cache;

/**
 * Values the SDK keeps in memory while the game runs.
 */
public class SDKRuntimeCache {

    /**
     * The device id got by the last successful init ("" when reading it was not allowed).
     */
    private static volatile String deviceId = "";

    private SDKRuntimeCache() {
    }

    public static void setDeviceIdAfterInitSucc(String id) {
        deviceId = id == null ? "" : id;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
