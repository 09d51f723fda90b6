package com.velvibex.overseas.micasdk.ui.closeaccount;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * The agreement page as CloseAccountAgreementP reports to it. On a fail the presenter has already
 * shown the server's message (or the network notice).
 */
public interface IAgreementView extends IBaseView {

    /** The server lets the deletion of the account start. */
    void onTimeCheckSuccess();

    void onTimeCheckFail();

    /** The mail with the delete verification code is sent. */
    void onSendDeleteVerifyMailSuccess();

    void onSendDeleteVerifyMailFail();
}
