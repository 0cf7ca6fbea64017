package com.wcc.framework.util;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly and runs onRun only while the target is still reachable.
 */
public abstract class WeakRunnable<T> implements Runnable {

    private final WeakReference<T> ref;

    public WeakRunnable(T target) {
        ref = new WeakReference<T>(target);
    }

    @Override
    public final void run() {
        T target = ref.get();
        if (target != null) {
            onRun(target);
        }
    }

    protected abstract void onRun(T target);
}
