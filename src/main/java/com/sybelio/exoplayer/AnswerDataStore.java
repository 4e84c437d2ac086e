/*
 * Holds a screen-density value, tells large-screen devices apart and writes string pairs into a
 * JSONObject without throwing.
 */
package com.sybelio.exoplayer;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/** Device facts and the answer parameters handed to the host's web view. */
public class AnswerDataStore {

    /**
     * Starts at 1f; nothing here assigns it.
     */
    public static float density = 1f;

    public static boolean isTablet(Context context) {
        // The size values are ordered, so >= LARGE also counts XLARGE screens as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void put(String key, String value, JSONObject target) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
