/*
 * Which system bars StatusBarUtil.init hides: none, the status bar, or both.
 */
package com.sybelio.immersivebar;

public enum BarHide {
    FLAG_SHOW_BAR,
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_BAR
}
