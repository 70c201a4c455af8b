/*
 * Runs work off the calling thread. Immediate tasks go straight to a shared cached pool, and
 * delayed tasks wait on one timer thread that then hands them to the same pool.
 */
package com.selmelia.jalvilio.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池：耗时任务（网络、数据库、文件）在这里执行。
 */
public abstract class ThreadUtils {

    /**
     * The cached pool creates threads on demand, reuses idle ones and has no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** 只负责计时，到时交给 EXECUTOR 执行 */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    /**
     * 在后台线程执行
     */
    public static void schedule(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * 延迟 delayMillis 毫秒后在后台线程执行
     */
    public static void schedule(final Runnable runnable, long delayMillis) {
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                // Handing the task off stops a slow task from holding the timer thread and
                // delaying other scheduled tasks.
                EXECUTOR.execute(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
