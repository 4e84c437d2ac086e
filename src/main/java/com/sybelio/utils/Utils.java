/*
 * Small static helpers: null-aware string checks, dp-to-pixel conversion and a reflective lookup
 * of the running application's Context.
 */
package com.sybelio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

public class Utils {

    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before the int cast so the result rounds: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The host application's context, which the static helpers of this library use. */
    @SuppressLint("PrivateApi")
    public static Context getContext() {
        try {
            // Reflectively invokes the static ActivityThread.currentApplication, which is why
            // invoke takes null as its target.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
