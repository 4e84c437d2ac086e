/*
 * Contract for the loading, error and content states that a screen's presenter drives.
 */
package com.sybelio.library.oralcommunication.ui;

public interface OralView {

    void showError(int errorType, int subErrorType, String msg, boolean retryAble);

    void showLoading(String msg);

    void showContent();

    void hideLoading();
}
