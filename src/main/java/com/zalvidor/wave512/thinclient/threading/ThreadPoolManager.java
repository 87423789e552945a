package com.zalvidor.wave512.thinclient.threading;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles the starting of all background and mainthread tasks
 */
public class ThreadPoolManager {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile ThreadPoolManager manager;

    // Number of cores
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    // 2 threads per core
    private static final int CORE_POOL_SIZE = NUMBER_OF_CORES * 2;
    // 4 threads per core
    private static final int MAX_POOL_SIZE = NUMBER_OF_CORES * 4;
    // Reduce the number of threads after 60 seconds of inactivity
    private static final long KEEP_ALIVE_TIME = 60;
    private static final TimeUnit SECONDS = TimeUnit.SECONDS;

    private final ThreadPoolExecutor mForBackgroundTasks;
    private final Executor mMainThreadExecutor;

    /**
     * Default and only constructor started by the getInstance function.
     * Creates a pool of threads for background tasks and an executor
     * for the MainThread.
     */
    private ThreadPoolManager() {
        // The queue is unbounded, so tasks wait in it rather than being rejected. Threads beyond
        // CORE_POOL_SIZE are added only when the queue is full. Example: 4 cores gives 8 core
        // threads.
        mForBackgroundTasks = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));
        mMainThreadExecutor = new MainThreadExecutor();
    }

    /**
     * Gets the instance of "this"
     *
     * @return This
     */
    public static ThreadPoolManager getInstance() {
        // The unlocked first check avoids synchronizing once the instance exists. The second check
        // inside the lock stops two racing threads from both constructing.
        if (manager == null) {
            synchronized (ThreadPoolManager.class) {
                if (manager == null) {
                    manager = new ThreadPoolManager();
                }
            }
        }
        return manager;
    }

    /**
     * This is the getter for the ThreadPoolExecutor that handles background
     * tasks.
     *
     * @return A background thread pool
     */
    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }

    /**
     * This is the getter for the MainThreadExecutor that handles the
     * foreground MainThread
     *
     * @return A MainThread executor pool
     */
    public Executor forMainThreadTasks() {
        return mMainThreadExecutor;
    }

    /**
     * Used for creating a new background handler.
     *
     * @param handlerThreadName The name of the HandlerThread to create
     * @return A new background handler
     */
    static public Handler createNewBackgroundHandler(String handlerThreadName) {
        HandlerThread handlerThread = new HandlerThread(handlerThreadName);
        // start() must precede getLooper(), which blocks until the new thread has prepared its
        // looper. Each call creates a thread that runs until its looper quits, and the caller is
        // responsible for quitting it.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }
}
