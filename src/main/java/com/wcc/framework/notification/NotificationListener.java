package com.wcc.framework.notification;

/**
 * Receives events posted by class through NotificationCenter.
 */
public interface NotificationListener<T> {

    void onNotification(T event);
}
