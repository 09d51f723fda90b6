// Stand-in for androidx.credentials.CredentialManagerCallback (androidx.credentials AAR); a small stand-in.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
