/*
 * Adapts an Android Handler to a scheduled-executor interface. Plain tasks go through post; timed
 * ones are wrapped in HandlerFuture and posted at an uptime instant, and periodic futures repost
 * themselves after each run. A volatile shutdown flag, read by both the service and its futures,
 * stops new submissions and further repeats.
 */
package com.zalvidor.wave512.thinclient.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A {@link HandlerExecutorService} that runs every task on the thread of the given handler's
 * looper. Delayed and periodic tasks are posted with {@link Handler#postAtTime}; cancelling a
 * future removes its pending post.
 */
public class HandlerExecutorServiceImpl extends AbstractExecutorService implements HandlerExecutorService {
    private final Handler handler;
    /**
     * Volatile because it can be set from any caller thread and is read on the handler thread when
     * a periodic task decides whether to repost.
     */
    private volatile boolean shutdown;

    public HandlerExecutorServiceImpl(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean isHandlerThread() {
        // True only when called on the thread whose looper backs the handler.
        return Looper.myLooper() == handler.getLooper();
    }

    @Override
    public void quit() {
        shutdown = true;
        // quitSafely lets the messages already due run and then stops the looper, dropping those
        // due later; the Handler refuses anything posted afterwards.
        handler.getLooper().quitSafely();
    }

    @Override
    public void execute(Runnable command) {
        // post returns false once the looper has quit, so a quit looper is reported the same way
        // as shutdown.
        if (shutdown || !handler.post(command)) {
            throw new RejectedExecutionException("Handler is not accepting tasks");
        }
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // A period of 0 marks a one-shot future.
        return post(new HandlerFuture<Void>(Executors.callable(command, (Void) null), 0), unit.toMillis(delay));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return post(new HandlerFuture<V>(callable, 0), unit.toMillis(delay));
    }

    /**
     * Each run is timed from the start time of the first, as in {@link java.util.concurrent.ScheduledExecutorService}.
     */
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // A positive period selects fixed-rate repetition in HandlerFuture.run; for example, a
        // first run due at 1000 with period 500 gives further runs due at 1500, 2000 and so on, in
        // uptime ms.
        return post(new HandlerFuture<Void>(Executors.callable(command, (Void) null), unit.toMillis(period)), unit.toMillis(initialDelay));
    }

    /**
     * Each run is timed from the end of the one before.
     */
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // The delay is negated so that HandlerFuture can tell fixed delay from fixed rate by its
        // sign.
        return post(new HandlerFuture<Void>(Executors.callable(command, (Void) null), -unit.toMillis(delay)), unit.toMillis(initialDelay));
    }

    @Override
    public void shutdown() {
        // Only blocks new submissions; tasks already posted still run, and periodic tasks stop
        // reposting after their next run.
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        // Passing null removes every pending callback and message of this handler, including posts
        // not made through this service; the removed tasks are not returned.
        handler.removeCallbacksAndMessages(null);
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * True once shut down. Tasks already posted still run on the looper unless shutdownNow removed
     * them.
     */
    @Override
    public boolean isTerminated() {
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        // Returns at once without waiting, whatever the timeout.
        return isTerminated();
    }

    private <V> HandlerFuture<V> post(HandlerFuture<V> future, long delayMillis) {
        if (shutdown) {
            throw new RejectedExecutionException("Handler is not accepting tasks");
        }
        // Due times use SystemClock.uptimeMillis, the clock postAtTime uses, so time in deep sleep
        // does not count; negative delays are clamped to now.
        future.runAt = SystemClock.uptimeMillis() + Math.max(0, delayMillis);
        // The future is both the runnable and the token, which lets cancel remove just this post
        // with removeCallbacks(this, this).
        if (!handler.postAtTime(future, future, future.runAt)) {
            throw new RejectedExecutionException("Handler is not accepting tasks");
        }
        return future;
    }

    /**
     * period: 0 runs once, above 0 at a fixed rate, below 0 with a fixed delay.
     */
    private final class HandlerFuture<V> extends FutureTask<V> implements ScheduledFuture<V> {
        private final long period;
        private volatile long runAt;

        HandlerFuture(Callable<V> callable, long period) {
            super(callable);
            this.period = period;
        }

        @Override
        public void run() {
            // One-shot: FutureTask.run stores the result or the exception and completes the
            // future.
            if (period == 0) {
                super.run();
            } else if (runAndReset() && !shutdown) {
                // Fixed rate adds the period to the previous due time; fixed delay subtracts the
                // negative period from now, e.g. period -200 finishing at 5000 gives 5200.
                runAt = period > 0 ? runAt + period : SystemClock.uptimeMillis() - period;
                // The return value is ignored, so if the looper has quit, the repetition simply
                // stops.
                handler.postAtTime(this, this, runAt);
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The pending post is removed first, so a cancelled periodic task does not run again
            // between repeats.
            handler.removeCallbacks(this, this);
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // Negative once the due time has passed.
            return unit.convert(runAt - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            // Compares remaining delays in whole milliseconds, so differences under a millisecond
            // compare as equal.
            return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
        }
    }
}
