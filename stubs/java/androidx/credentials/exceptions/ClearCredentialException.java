// Stand-in for androidx.credentials.exceptions.ClearCredentialException (androidx.credentials AAR); a small
// stand-in (the stand-in manager's clear never fails, so no subclass is needed).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {

    private final String type;

    protected ClearCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
