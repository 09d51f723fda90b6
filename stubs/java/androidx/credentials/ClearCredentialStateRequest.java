// Stand-in for androidx.credentials.ClearCredentialStateRequest (androidx.credentials AAR); a small stand-in.
package androidx.credentials;

public class ClearCredentialStateRequest {
    public ClearCredentialStateRequest() {
    }
}
