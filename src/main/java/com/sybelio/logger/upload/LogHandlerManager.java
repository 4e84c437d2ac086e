/*
 * Logs the id, the operation and the map's text as one info line; a null map prints as null.
 */
package com.sybelio.logger.upload;

import android.util.Log;

import java.util.Map;

/** Records usage events; here each event goes to the log under the tag "LogHandler". */
public class LogHandlerManager {

    public static void onEvent(String eventId, String operation, Map<String, Object> params) {
        Log.i("LogHandler", eventId + " " + operation + " " + params);
    }
}
