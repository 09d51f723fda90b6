// Stand-in for com.facebook.FacebookSdkNotInitializedException (Facebook Android SDK); a small stand-in:
// thrown when a part of the SDK that needs the app id is used while the SDK is not initialized.
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {

    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
