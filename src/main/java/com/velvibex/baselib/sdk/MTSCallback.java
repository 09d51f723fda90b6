package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * The SDK's single callback: every result (init, login, pay, permissions, ...) reaches the game
 * through onBack with its event type and the event's data keyed by {@link MTSCallbackField}.
 */
public interface MTSCallback {

    /**
     * @param type      what happened
     * @param backParam the event's data; may be empty, never expected to be null
     */
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> backParam);
}
