// Stand-in for the Facebook SDK's LoggingBehavior: a kind of extra SDK logging.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
