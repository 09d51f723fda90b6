package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Answers of ChangeOrForgetP: the reset mail went to email, or the request failed.
 */
public interface IChangeOrForgetPswView extends IBaseView {

    void onForgetSuccess(String email);

    void onForgetFail();

    void onChangeSuccess(String email);

    void onChangeFail();
}
