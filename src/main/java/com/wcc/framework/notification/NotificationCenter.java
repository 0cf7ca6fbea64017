/*
 * There are two separate registries, by event class and by string key. Each maps its key to a list
 * of listeners and has its own lock. post queues a Runnable on a main-looper Handler. That
 * Runnable copies the current list under the lock and calls the listeners outside it, so a
 * listener may register or unregister while a delivery is running. Such a change only affects
 * later posts.
 */
package com.wcc.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches events to listeners registered by event class, and values to listeners registered by
 * key. Posting may happen on any thread; listeners are always called on the main thread, with
 * the listeners registered at the time of delivery.
 */
public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, List<NotificationListener<?>>> classListeners = new HashMap<>();
    private final Map<String, List<NotificationListener2<?>>> keyListeners = new HashMap<>();
    /**
     * Bound to the main looper, so every delivery runs on the main thread whichever thread posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> eventClass, NotificationListener<T> listener) {
        synchronized (classListeners) {
            add(classListeners, eventClass, listener);
        }
    }

    public <T> void unregister(Class<T> eventClass, NotificationListener<T> listener) {
        synchronized (classListeners) {
            remove(classListeners, eventClass, listener);
        }
    }

    public <T> void register(String key, NotificationListener2<T> listener) {
        synchronized (keyListeners) {
            add(keyListeners, key, listener);
        }
    }

    public <T> void unregister(String key, NotificationListener2<T> listener) {
        synchronized (keyListeners) {
            remove(keyListeners, key, listener);
        }
    }

    /**
     * Delivers the event to the listeners registered for its exact class.
     */
    public void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<NotificationListener<?>> listeners;
                synchronized (classListeners) {
                    // The lookup uses the event's exact class, so a listener registered for a
                    // superclass or interface of the event gets nothing.
                    listeners = copy(classListeners, event.getClass());
                }
                for (NotificationListener<?> listener : listeners) {
                    ((NotificationListener<Object>) listener).onNotification(event);
                }
            }
        });
    }

    /**
     * Delivers the value to the listeners registered under the key.
     */
    public <T> void post(final String key, final T value) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<NotificationListener2<?>> listeners;
                synchronized (keyListeners) {
                    listeners = copy(keyListeners, key);
                }
                for (NotificationListener2<?> listener : listeners) {
                    ((NotificationListener2<T>) listener).onNotification(key, value);
                }
            }
        });
    }

    /**
     * Callers hold the lock of the map they pass in.
     */
    private static <K, L> void add(Map<K, List<L>> map, K key, L listener) {
        List<L> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        // Registering a listener that equals one already listed under the key is ignored.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static <K, L> void remove(Map<K, List<L>> map, K key, L listener) {
        List<L> list = map.get(key);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                // Keys without listeners are dropped, so the map keeps only keys that have
                // listeners.
                map.remove(key);
            }
        }
    }

    private static <K, L> List<L> copy(Map<K, List<L>> map, K key) {
        List<L> list = map.get(key);
        // Always a new list, so delivery can iterate it while other threads change the registry.
        return list == null ? new ArrayList<L>() : new ArrayList<L>(list);
    }
}
