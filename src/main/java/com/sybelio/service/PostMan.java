/*
 * Both fields are final and set once, but the Bundle they point to can still be changed.
 */
package com.sybelio.service;

import android.os.Bundle;

/** What a plug-in hands to a host service: who sends it and its data. */
public class PostMan {
    public final String from;
    public final Bundle data;

    public PostMan(String from, Bundle data) {
        this.from = from;
        this.data = data;
    }
}
