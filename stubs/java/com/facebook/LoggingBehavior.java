// Stand-in for com.facebook.LoggingBehavior (Facebook Android SDK); a small stand-in: the kinds of extra
// SDK logging a debug build can turn on.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS,
    DEVELOPER_ERRORS
}
