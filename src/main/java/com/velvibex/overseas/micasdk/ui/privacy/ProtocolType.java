package com.velvibex.overseas.micasdk.ui.privacy;

/**
 * The protocol pages the SDK can show.
 */
public enum ProtocolType {
    /** the user agreement (account base url + "agreement/user") */
    AGREEMENT_PROTOCOL,
    /** the privacy policy (account base url + "agreement/privacy") */
    PRIVACY_PROTOCOL
}
