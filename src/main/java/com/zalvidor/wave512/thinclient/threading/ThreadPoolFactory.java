package com.zalvidor.wave512.thinclient.threading;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of a pool; each thread sets the given Android thread priority (e.g.
 * Process.THREAD_PRIORITY_BACKGROUND) before it runs its task.
 */
public class ThreadPoolFactory implements ThreadFactory {

    private final int threadPriority;

    public ThreadPoolFactory(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(threadPriority);
                runnable.run();
            }
        });
    }
}
