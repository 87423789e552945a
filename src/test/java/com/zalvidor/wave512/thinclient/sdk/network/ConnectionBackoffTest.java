/*
 * Checks the reconnect delays of ConnectionManagerImpl by scripting connect outcomes and
 * intercepting scheduling. ScriptedConnectors decides each attempt's outcome from a shared attempt
 * counter. RecordingScheduler notes each requested delay and runs the attempt at once. A state
 * listener releases one semaphore permit per CONNECTED, so the test can wait for each reconnect to
 * finish. Attempt 1 is the initial connect, the first reconnect runs attempts 2 to 9, and the
 * second reconnect runs attempt 10.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Okio;
import okio.Pipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A lost connection is retried at once, then after 2, 4, 8, 16, 32 and 60 s, and every 60 s after
 * that; a successful reconnect starts the sequence over. The manager's reconnect scheduler is
 * replaced by one that notes each requested delay and runs the attempt at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionBackoffTest {

    /**
     * Synchronized because the scheduler thread adds to it while the test thread reads it after
     * awaitConnected.
     */
    private final List<Long> delays = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger attempt = new AtomicInteger();
    /** One permit for every change to CONNECTED. */
    private final Semaphore connected = new Semaphore(0);

    @Test
    public void lostConnectionIsRetriedWithGrowingDelays() throws Exception {
        ConnectionManagerImpl manager = new ConnectionManagerImpl(new MessageProcessor.Factory(), new ScriptedConnectors(),
                Executors.newSingleThreadExecutor());
        // The private field is swapped by reflection after construction and before connect;
        // renaming the field breaks the test with NoSuchFieldException.
        Field scheduler = ConnectionManagerImpl.class.getDeclaredField("reconnectExecutor");
        scheduler.setAccessible(true);
        scheduler.set(manager, new RecordingScheduler());
        manager.addConnectionStateListener((oldState, state, reason) -> {
            if (state == ConnectionManager.State.CONNECTED) {
                connected.release();
            }
        });

        manager.connect("wtcp://proxy.example");
        awaitConnected();
        manager.reconnect();
        awaitConnected();
        // Eight delays. The first is 0, for attempt 2; each failure of attempts 2 to 8 then adds
        // one, doubling from 2 s and capped at 60 s. The last is the wait before attempt 9, which
        // succeeds.
        assertEquals(Arrays.asList(0L, 2000L, 4000L, 8000L, 16000L, 32000L, 60000L, 60000L), delays);

        delays.clear();
        manager.reconnect();
        awaitConnected();
        // After a success only the immediate attempt 10 is scheduled, so the sequence has
        // restarted at 0.
        assertEquals(Collections.singletonList(0L), delays);
        manager.disconnect();
    }

    private void awaitConnected() throws InterruptedException {
        // A missing CONNECTED within 10 s fails the test instead of letting it hang.
        assertTrue("not connected", connected.tryAcquire(10, TimeUnit.SECONDS));
    }

    /** Attempt 1 (the first connect) succeeds, attempts 2-8 fail, the later ones succeed. */
    private class ScriptedConnectors extends Connector.Factory {
        ScriptedConnectors() {
            // Both arguments are null; createConnector is overridden and builds its own
            // connectors.
            super(null, null);
        }

        @Override
        public Connector createConnector(Connector.ConnectorListener listener, String serverAddress) {
            return new Connector() {
                @Override
                public void connect() {
                    // The counter is shared by all connectors, so numbering continues across every
                    // reconnect.
                    int n = attempt.incrementAndGet();
                    if (n >= 2 && n <= 8) {
                        listener.onConnectionError(new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC));
                    } else {
                        Pipe pipe = new Pipe(1024);
                        // The source is a pipe with no data, so reads wait until the close
                        // callback closes its sink; anything written goes to a blackhole.
                        listener.onConnected(() -> pipe.sink().close(), pipe.source(), Okio.blackhole());
                    }
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    private class RecordingScheduler extends ScheduledThreadPoolExecutor {
        RecordingScheduler() {
            super(1);
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            // Records the requested delay in milliseconds, then schedules with 0 delay, so the
            // test never waits the real 2 s to 60 s.
            delays.add(unit.toMillis(delay));
            return super.schedule(command, 0, unit);
        }
    }
}
