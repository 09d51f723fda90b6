// Stand-in for com.facebook.FacebookException (Facebook Android SDK, facebook-core); a small stand-in.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
