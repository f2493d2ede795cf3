package com.soldanor.client.android.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work on a shared pool: at once, or after a delay. A scheduled task
 * can be cancelled until it starts.
 */
public final class TaskExecutor {
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private static final Map<Runnable, ScheduledFuture<?>> scheduled =
            new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void schedule(final Runnable task, int delayMillis) {
        scheduled.put(task, executor.schedule(new Runnable() {
            public void run() {
                scheduled.remove(task);
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    public static void cancel(Runnable task) {
        ScheduledFuture<?> future = scheduled.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }
}
