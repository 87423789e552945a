package com.zalvidor.wave512.thinclient.util;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.util.NoSuchElementException;

/**
 * A blocking queue built on a {@link WtcArrayQueue}.  New elements wake a consumer waiting on the queue.
 */
public class WtcArrayBlockingQueue {
	
	private static final String TAG = WtcLog.TAG(WtcArrayBlockingQueue.class);
	
	private final WtcArrayQueue queue;
	
	/**
	 * The constructor to crate a blocking queue 
	 * @param name of the queue
	 */
	public WtcArrayBlockingQueue(String name){
		this.queue = new WtcArrayQueue(name);
	}
	
	/**
	 * Runs the maintenance of the underlying queue, telling it whether the queue is empty.
	 */
	public void maintenance(){
		synchronized(this.queue){
			this.queue.maintenance(this.queue.isEmpty());
		}
	}
	
	/**
	 * Clears the queue of all elements
	 */
	public void clear(){
		synchronized(this.queue){
			this.queue.clear();
		}
	}
	
	/**
	 * Returns currently element count in queue
	 * @return elementCount
	 */
	public int size(){
		int retval = 0;
		synchronized(this.queue){
			retval = this.queue.size();
		}
		return retval;
	}
	
	/**
	 * Inserts the specified element into this queue.  This method will not wait.
	 * @param element to insert
	 * @return true if successful
	 */
	public boolean add(Object element){
		
		synchronized(this.queue){
			this.queue.add(element);
			this.queue.notify();
		}
		
		return true;
	}
	
	/**
	 * Retrieves and removes the head of this queue, waiting if necessary until an element becomes available.
	 * @return the element
	 * @throws InterruptedException is the thread is interrupted
	 */
	public Object take() throws InterruptedException, NoSuchElementException {
		Object element;
		
		synchronized (this.queue) {
			while (this.queue.isEmpty()) {
				this.queue.wait();
			}

			element = this.queue.remove();	
		}
        
        return element;
		
	}
	
	/**
	 * Retrives and removes the head of this queue, waiting if necessary up to the specified wait time, if nothing is
	 * available
	 * 
	 * @param timeout Timeout in milliseconds
	 * 
	 * @return Object head of queue
	 * 
	 * @throws InterruptedException If the thread is interrupted
	 */
	public Object poll(long timeout) throws InterruptedException {
		Object element;
		
		// If the timeout is not positive then we will call the take() method so that the consumer will block on reads 
		// until data is received
		if(timeout <= 0)
		{
			element = take();
		} 
		else { // If timeout is greater than 0, then implement timeout
			synchronized (this.queue){
				if(this.queue.isEmpty()){
					this.queue.wait(timeout);
				}
				
				element = this.queue.isEmpty() ? null : this.queue.remove();
			}
		}
		
		return element;
	}
}
