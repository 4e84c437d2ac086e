/*
 * Hands out one shared Gson instance, which Gson allows across threads.
 */
package com.sybelio.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static Gson getGsson() {
        return gson;
    }
}
