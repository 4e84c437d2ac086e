/*
 * Callback that ConfirmDialog runs after it has dismissed itself, when one of its buttons is
 * clicked.
 */
package com.sybelio.library.oralcommunication.customview;

/** A dialog button's action. */
public interface ActionCallback {
    void onAction();
}
