/*
 * Each construction stores the display density in the static AnswerDataStore.density field and
 * replaces any earlier value; the instance itself keeps nothing.
 */
package com.sybelio.utils;

import android.content.Context;

import com.sybelio.exoplayer.AnswerDataStore;

/** Reads the screen metrics of the device once, for the static helpers. */
public class DeviceInfo {

    public DeviceInfo(Context context) {
        AnswerDataStore.density = context.getResources().getDisplayMetrics().density;
    }
}
