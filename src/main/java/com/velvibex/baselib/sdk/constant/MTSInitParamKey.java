package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the init params the game passes to the SDK. Unity sends them as a JSON object that Gson
 * reads into a map keyed by this enum, so the JSON keys are exactly these constant names
 * (e.g. {"GAME_NAME":"x","GAME_CHANNEL_ID":"5","SDK_ACCOUNT_BASE_URL":"https://.../account/"}).
 * A key Unity sends that is not listed here is read as a null key and ignored.
 */
public enum MTSInitParamKey {
    /** game name, required */
    GAME_NAME,
    /** numeric channel id (as a string), required */
    GAME_CHANNEL_ID,
    /** language code the SDK should use; empty = the stored one */
    LANGUAGE_TYPE,
    /** base url of the account server, required */
    SDK_ACCOUNT_BASE_URL,
    /** base url of the "other" server (register, mails), required */
    SDK_OTHER_BASE_URL,
    /** base url of the pay server, required */
    SDK_PAY_BASE_URL,
    /** base url of the config server, required */
    SDK_CONFIG_BASE_URL,
    /** base url of the customer-service server; no customer service without it */
    SDK_CS_BASE_URL,
    /** base url of the customer-service picture host */
    SDK_CS_OSS_URL,
    /** base url of static pages */
    SDK_STATIC_BASE_URL,
    /** set by the SDK itself: base url of the collect-resource requests */
    SDK_COLLECT_RES_CONST_BASE_URL,
    /** free JSON object string with extra values */
    EXTEND
}
