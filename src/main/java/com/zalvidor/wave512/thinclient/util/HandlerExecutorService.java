package com.zalvidor.wave512.thinclient.util;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A HandlerExecutorService has all the same capabilities of the
 * preexisting {@link ScheduledExecutorService}, but with the added benefit of
 * detecting when the Runnable is scheduled on the looper thread that the
 * Handler uses.
 */
public interface HandlerExecutorService extends ScheduledExecutorService {
	/**
	 * Indicates whether the thread that this is called on is the handler thread.
	 * 
	 * @return True if the calling thread matches that of the handler's thread.
	 */
	public boolean isHandlerThread();
	
    /**
     * Allows the handler thread to exit.
     */
    void quit();
}
