package com.wcc.framework.notification;

/**
 * Receives values posted under a key through NotificationCenter.
 */
public interface NotificationListener2<T> {

    void onNotification(String key, T value);
}
