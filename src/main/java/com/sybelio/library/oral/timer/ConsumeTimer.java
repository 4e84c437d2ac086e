/*
 * Keeps elapsed times by id in one static map that all callers share, and every public method
 * holds the class lock. Each entry holds the accumulated milliseconds and the start of the running
 * period. Times come from elapsedRealtime, so changes to the wall clock do not affect them.
 */
package com.sybelio.library.oral.timer;

import android.os.SystemClock;
import android.util.SparseArray;

/** Stopwatches by id: time counts from start to stop and is kept until the next start or clear. */
public class ConsumeTimer {

    private static final SparseArray<long[]> timers = new SparseArray<>();

    /** {accumulated ms, start of the running period or -1} */
    private static long[] timer(int id) {
        long[] t = timers.get(id);
        if (t == null) {
            t = new long[]{0, -1};
            timers.put(id, t);
        }
        return t;
    }

    /** A new count: a screen's time is its own, not added to an earlier screen's. */
    public static synchronized void start(int id) {
        timers.put(id, new long[]{0, SystemClock.elapsedRealtime()});
    }

    public static synchronized void stop(int id) {
        long[] t = timer(id);
        // Stopping a timer that is already stopped, or an unknown id, leaves the time unchanged.
        // An unknown id gets a zero entry.
        if (t[1] >= 0) {
            t[0] += SystemClock.elapsedRealtime() - t[1];
            t[1] = -1;
        }
    }

    public static synchronized void clear(int id) {
        timers.remove(id);
    }

    public static synchronized long getConsumeTime(int id) {
        long[] t = timer(id);
        // While a timer runs, the live period is added without stopping it. After stop, the frozen
        // total is returned. An unknown id reads 0.
        return t[0] + (t[1] >= 0 ? SystemClock.elapsedRealtime() - t[1] : 0);
    }
}
