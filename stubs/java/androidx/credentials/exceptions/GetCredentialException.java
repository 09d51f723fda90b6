// Stand-in for androidx.credentials.exceptions.GetCredentialException (androidx.credentials AAR); a small
// stand-in: a failed getCredential, with its type.
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {

    private final String type;

    protected GetCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
