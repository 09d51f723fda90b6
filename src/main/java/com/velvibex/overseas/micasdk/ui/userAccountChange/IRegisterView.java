package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Answers of RegisterP; a page overrides those it waits for.
 */
public interface IRegisterView extends IBaseView {

    /** the saved logged-in user is a guest */
    default void onIsGuestExist(User user) {
    }

    default void onIsGuestNotExist() {
    }

    /** the activation mail was sent again */
    default void onRegisterEmailRecentSuccess() {
    }

    default void onRegisterEmailRecentFail() {
    }

    /** registered, activation mail sent */
    default void onRegisterSuccess() {
    }

    default void onRegisterFail() {
    }
}
