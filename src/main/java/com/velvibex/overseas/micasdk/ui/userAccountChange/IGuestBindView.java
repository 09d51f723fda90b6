package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Answers of GuestBindP (the confirmation mail was sent, or not); a page overrides those it waits for.
 */
public interface IGuestBindView extends IBaseView {

    default void onGuestBindANewSuccess() {
    }

    default void onGuestBindANewFail() {
    }

    default void onGuestBindExistSuccess() {
    }

    default void onGuestBindExistFail() {
    }
}
