/*
 * Implemented by the host to open a screen for a plug-in's request.
 */
package com.sybelio.service;

import android.content.Context;

/** A service the host program registers with {@link ServiceCenterManager}. */
public interface IService {
    void openActivity(Context context, PostMan postMan);
}
