package com.wcc.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the activities that are alive, in the order they were created, through the
 * Application's activity lifecycle callbacks (registered by init).
 */
public class AppExit {

    private static final List<Activity> activities = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * The number of activities that are alive.
     */
    public static int getExitCount() {
        synchronized (activities) {
            return activities.size();
        }
    }

    /**
     * The most recently created activity that is still alive, or null.
     */
    public static Activity getCurrentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * Finishes every activity, the given one included.
     */
    public static void clearTasks(Activity current) {
        finishAll();
        current.finish();
    }

    /**
     * Leaves the app by finishing every activity.
     */
    public static void exit() {
        finishAll();
    }

    private static void finishAll() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
