package com.velvibex.baselib.sdk.constant;

/**
 * Event types passed to {@link com.velvibex.baselib.sdk.MTSCallback#onBack}. Each *_SUCCESS has its
 * *_FAIL counterpart where the game can be told of a failure.
 */
public enum MTSCallBackEventType {
    /** SDK init finished (configs fetched) */
    INIT_SUCCESS,
    INIT_FAIL,
    /** collect-resource info fetched; data in COLLECT_RES */
    GET_COLLECT_RES_SUCCESS,
    GET_COLLECT_RES_FAIL,
    /** game resource urls built; data in GAME_RES_URLS */
    GET_GAME_RES_URLS_SUCCESS,
    GET_GAME_RES_URLS_FAIL,
    LOGIN_SUCCESS,
    LOGIN_FAIL,
    /** the logged-in account's info changed (e.g. a bind) */
    ACCOUNT_INFO_REFRESH,
    REGISTER_SUCCESS,
    REGISTER_FAIL,
    LOGOUT_SUCCESS,
    LOGOUT_FAIL,
    ACCOUNT_SWITCH_SUCCESS,
    ACCOUNT_SWITCH_FAIL,
    GUEST_BIND_PHONE_SUCCESS,
    GUEST_BIND_PHONE_FAIL,
    /** an SDK page was closed by the player */
    SDK_CLOSED,
    /** the game asks to exit and the SDK side shows its own exit dialog */
    EXIT_SELF_SHOW_DIALOG,
    /** the channel already confirmed the exit: the game may finish */
    EXIT_CHANNEL_HAD_DIALOG_OK,
    ANTI_ADDICTION_OUT,
    /** every requested permission is granted */
    PERMISSION_ALL_SUCCESS,
    /** some requested permissions are denied; see the PERMISSION_* fields */
    PERMISSION_PART_FAIL,
    PAY_SUCCESS,
    PAY_FAIL,
    PAY_CANCEL,
    CHANGE_SDK_SERVER_SUCCESS_FOR_X,
    CHANGE_SDK_SERVER_FAIL_FOR_X
}
