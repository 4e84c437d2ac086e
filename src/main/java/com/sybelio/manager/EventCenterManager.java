/*
 * Listeners are kept in a static list for each event id, guarded by the class lock. Sending copies
 * the matching list under that lock and calls each listener outside it, either right away on the
 * sender's thread or later on the main thread through a Handler that is created on first use.
 */
package com.sybelio.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/** App-wide event bus: listeners per event id. */
public class EventCenterManager {

    public interface OnHandleEventListener {
        void onHandleEvent(EventMessage msg);
    }

    public static class EventMessage {
        public int mEvent;
        public Object mObject;

        public EventMessage(int event) {
            this(event, null);
        }

        public EventMessage(int event, Object object) {
            mEvent = event;
            mObject = object;
        }
    }

    /**
     * A list stays in place after its last listener is removed; an id that was never registered
     * yields null, and sending to it does nothing.
     */
    private static final SparseArray<List<OnHandleEventListener>> listeners = new SparseArray<>();
    private static Handler handler;

    /**
     * Duplicates are not checked: a listener added twice is called twice for each event, and each
     * delete removes only one of the two.
     */
    public static synchronized void addEventListener(int event, OnHandleEventListener listener) {
        List<OnHandleEventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public static synchronized void deleteEventListener(int event, OnHandleEventListener listener) {
        List<OnHandleEventListener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Dispatches on the caller's thread; listeners may add, remove or send while it runs. */
    public static void synSendEvent(EventMessage msg) {
        List<OnHandleEventListener> copy;
        synchronized (EventCenterManager.class) {
            List<OnHandleEventListener> list = listeners.get(msg.mEvent);
            if (list == null) {
                return;
            }
            // Because of the copy, a listener added during dispatch first hears the next event,
            // and one removed during dispatch still gets this one. An exception thrown by a
            // listener reaches the sender and skips the listeners after it.
            copy = new ArrayList<>(list);
        }
        for (OnHandleEventListener listener : copy) {
            listener.onHandleEvent(msg);
        }
    }

    /** Posts the dispatch to the main looper. */
    public static void asynSendEvent(final EventMessage msg) {
        synchronized (EventCenterManager.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is copied when this runs on the main thread, not when the event was
                // posted, so listeners removed in between are not called.
                synSendEvent(msg);
            }
        });
    }
}
