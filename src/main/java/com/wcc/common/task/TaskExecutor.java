/*
 * Pools are created the first time a name is used and kept for the life of the process. Each pool
 * is cached: it starts a new daemon thread when none is idle, so tasks under one name can run at
 * the same time, and these threads do not keep the process alive.
 */
package com.wcc.common.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on background executors chosen by name; each name gets its own thread pool.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final Map<String, ExecutorService> executors = new HashMap<>();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(String name, Runnable task) {
        getExecutor(name).execute(task);
    }

    /**
     * Synchronized so that two first calls with the same name share a single pool.
     */
    private synchronized ExecutorService getExecutor(final String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    // For the name "download", threads are named "download-1", "download-2", and
                    // so on.
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executors.put(name, executor);
        }
        return executor;
    }
}
