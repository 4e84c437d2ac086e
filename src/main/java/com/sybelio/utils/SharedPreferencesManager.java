/*
 * Every call looks up the named file in private mode through the context from Utils.getContext()
 * and works on one key. Writes use apply, so they reach disk in the background, while a read made
 * right after already sees them.
 */
package com.sybelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Static access to the host application's preference files. */
public class SharedPreferencesManager {

    private static SharedPreferences prefs(String prefName) {
        return Utils.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void clear(String prefName) {
        prefs(prefName).edit().clear().apply();
    }

    public static void remove(String prefName, String key) {
        prefs(prefName).edit().remove(key).apply();
    }

    public static String getString(String prefName, String key, String defValue) {
        return prefs(prefName).getString(key, defValue);
    }

    public static void putString(String prefName, String key, String value) {
        prefs(prefName).edit().putString(key, value).apply();
    }
}
