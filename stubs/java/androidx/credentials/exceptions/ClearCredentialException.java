// Stand-in for androidx.credentials' ClearCredentialException (the stand-in manager's clear never fails).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
}
