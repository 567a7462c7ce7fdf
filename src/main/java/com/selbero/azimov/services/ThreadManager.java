package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's thread pools. Each pool runs tasks on its own threads and gives an Rx worker to
 * schedule delayed or periodic tasks on them. getInstance() is the default pool.
 */
public final class ThreadManager {

    private static final int CPUS = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ThreadManager DEFAULT = new ThreadManager("default", CPUS * 2);

    private static final ThreadManager BACKGROUND = new ThreadManager("background", CPUS);

    private static final ThreadManager SYNC = new ThreadManager("sync", 1);

    private static final ThreadManager NETWORK = new ThreadManager("network", 4);

    private static final ThreadManager IMAGE = new ThreadManager("image", 2);

    private static final ThreadManager TIMER = new ThreadManager("timer", 1);

    private final ExecutorService executor;

    private final Scheduler scheduler;

    private ThreadManager(final String name, final int threads) {
        final AtomicInteger count = new AtomicInteger();
        final ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "ThreadManager-" + name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        };
        this.executor = Executors.newFixedThreadPool(threads, factory);
        this.scheduler = Schedulers.from(executor);
    }

    /**
     * The default pool.
     */
    public static ThreadManager getInstance() {
        return DEFAULT;
    }

    public static ThreadManager getDefault() {
        return DEFAULT;
    }

    public static ThreadManager defaultPool() {
        return DEFAULT;
    }

    public static ThreadManager getDefaultExecutor() {
        return DEFAULT;
    }

    public static ThreadManager listPool() {
        return DEFAULT;
    }

    /**
     * The pool of long background work (database, files).
     */
    public static ThreadManager getBackground() {
        return BACKGROUND;
    }

    public static ThreadManager getBackgroundExecutor() {
        return BACKGROUND;
    }

    public static ThreadManager getWorker() {
        return BACKGROUND;
    }

    public static ThreadManager getStoreWorker() {
        return BACKGROUND;
    }

    public static ThreadManager getSecondaryExecutor() {
        return BACKGROUND;
    }

    /**
     * One thread: the syncs with the server run one after the other.
     */
    public static ThreadManager getSyncExecutor() {
        return SYNC;
    }

    /**
     * The pool of network requests.
     */
    public static ThreadManager getNetwork() {
        return NETWORK;
    }

    public static ThreadManager getApiExecutor() {
        return NETWORK;
    }

    public static ThreadManager getDownloadExecutor() {
        return NETWORK;
    }

    /**
     * The pool of image loading and decoding.
     */
    public static ThreadManager getImageWorker() {
        return IMAGE;
    }

    /**
     * One thread for timed tasks.
     */
    public static ThreadManager getTimer() {
        return TIMER;
    }

    /**
     * Run the task on this pool.
     */
    public void execute(final Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Run the task on the background pool.
     */
    public void runInBackground(final Runnable runnable) {
        BACKGROUND.executor.execute(runnable);
    }

    /**
     * Run the task on this pool, away from the caller's thread.
     */
    public void runAsync(final Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * A worker to schedule (delayed, periodic) tasks on this pool; its Disposables cancel them.
     */
    public Scheduler.Worker getScheduler() {
        return scheduler.createWorker();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }
}
