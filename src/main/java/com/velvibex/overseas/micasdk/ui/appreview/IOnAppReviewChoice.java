package com.velvibex.overseas.micasdk.ui.appreview;

/**
 * The player's choice on the app review page, reported to the game.
 */
public interface IOnAppReviewChoice {

    /**
     * The player chose to contact customer service.
     */
    void onChoiceCustomServer();

    /**
     * The player chose to review the game on Google Play.
     */
    void onToGoogleReviewApi();

    /**
     * The page was closed without a choice.
     */
    void onClose();
}
