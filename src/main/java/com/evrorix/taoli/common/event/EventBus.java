/*
 * A process-wide singleton that queues each post on the main looper. Listeners therefore run on
 * the main thread and only after post returns, even when post is called from the main thread.
 * QuPuManager posts download progress, failure and completion here by event name, with any data in
 * the Bundle.
 */
package com.evrorix.taoli.common.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers named events to the registered listeners on the main thread.
 */
public class EventBus {
    private static EventBus instance;
    /**
     * A plain list: adding the same listener twice delivers every event twice, and one remove
     * takes out only one copy.
     */
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so that two threads calling first cannot create two instances.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void post(final String name, final Bundle bundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating over a copy lets a listener add or remove listeners while an event is
                // being delivered.
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.handleEvent(name, bundle);
                }
            }
        });
    }
}
