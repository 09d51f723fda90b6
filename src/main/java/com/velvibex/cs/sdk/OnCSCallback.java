package com.velvibex.cs.sdk;

/**
 * The game's listener for the customer-service library. Called on the main thread.
 */
public interface OnCSCallback {

    /**
     * Answer of CSLib.queryUnreadMsg: true when the staff wrote messages the user has not read yet.
     */
    void onHaveNewMsg(boolean hasNew);
}
