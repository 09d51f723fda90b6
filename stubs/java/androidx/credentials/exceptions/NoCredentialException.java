// Stand-in for androidx.credentials' NoCredentialException: the device has no credential of the kind asked for.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {

    public NoCredentialException() {
        super("no Google account on this device");
    }
}
