package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Answers of ThirdAccountBindP: the confirmation mail was sent, or not.
 */
public interface IThirdAccountBindView extends IBaseView {

    void onThirdAccountBindSuccess();

    void onThirdAccountBindFail();
}
