// Stand-in for androidx.credentials.exceptions.NoCredentialException (androidx.credentials AAR); a small
// stand-in: no credential of the kinds asked for is available on the device.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {

    public static final String TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    public NoCredentialException(String errorMessage) {
        super(TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL, errorMessage);
    }
}
