package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the data map passed with an event. The map is serialised to JSON for Unity with the
 * constant names as keys, so the names are part of the contract with the C# side.
 */
public enum MTSCallbackField {
    /** collect-resource JSON object (as a string) */
    COLLECT_RES,
    /** JSON object string of name -> resource url */
    GAME_RES_URLS,
    /** "1" for a necessary-permission request, "0" for an optional one */
    PERMISSION_IS_NECESSARY,
    /** JSON string array of granted permissions */
    PERMISSION_SUCCESS_ARR,
    /** JSON string array of denied permissions */
    PERMISSION_FAILED_ARR,
    /** the device id the SDK got at init */
    DEVICE_ID,
    /** the account id the SDK got at init */
    ACCOUNT_ID,
    /** the user's token */
    TOKEN,
    /** the user's open id */
    OPEN_ID,
    /** the user's account name */
    ACCOUNT_NAME,
    /** the user's email, "" when none is bound */
    EMAIL,
    /** the user's pelnera id */
    PELNERA_ID,
    /** "email", "guest", "google" or "facebook" */
    ACCOUNT_TYPE,
    /** the SDK's order id of a payment */
    ORDER_ID
}
