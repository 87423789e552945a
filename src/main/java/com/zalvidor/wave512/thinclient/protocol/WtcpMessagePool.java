/*
 * Recycles WtcpMessage objects through a queue and builds messages ready to fill from it. Each get
 * overload starts from get(), which resets and reuses a pooled message or creates a new one when
 * the pool is empty. The overload then writes a main header, a media sub-header, or a control
 * sub-header followed by arguments. Messages come back through add without a reset, because the
 * reset happens on the next get. All queue access locks the queue object, so threads can share one
 * pool.
 */
package com.zalvidor.wave512.thinclient.protocol;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.util.WtcArrayQueue;

public class WtcpMessagePool {
	private static final String TAG = WtcLog.TAG(WtcpMessagePool.class);

	private final WtcArrayQueue pool = new WtcArrayQueue("QueueWtcpMessagePool");

	public void maintenance(boolean shutdown) {
		synchronized (pool) {
			pool.maintenance(shutdown);
		}
	}

	public void add(WtcpMessage message) {
		synchronized (pool) {
				pool.add(message);
		}
	}

	/**
	 * Needs at least one queued message; get checks the size under the same lock, which this
	 * method re-acquires reentrantly.
	 */
	protected WtcpMessage remove(boolean reset) {
		synchronized (pool) {
			WtcpMessage message = (WtcpMessage) pool.remove();
			if (reset == true) {
				message.reset();
			} 
			return message;
		}
	}
	
	public WtcpMessage get() {
		synchronized (pool) {
			WtcpMessage message;
			if (pool.size() == 0) {
				message = new WtcpMessage(); 
			} else {
				message = remove(true);
			}
			return message;
		}
	}
	
	/**
	 * setHeader truncates the stream to zero, so the position is then moved just past the header,
	 * where later payload writes begin.
	 */
	public WtcpMessage get(WtcpHeader headerArg) {
		WtcpMessage message = get();
		
		// set header and update position
		message.setHeader(headerArg);
		message.stream.setPosition(headerArg.getSize());
		
		return message;
	}
	
	public WtcpMessage get(byte messageType) {
		return get(new WtcpHeader(messageType, 0, 0));
	}

	public WtcpMessage get(WtcpMediaHeader headerMedia) {
		WtcpMessage message = get();
		message.setSubHeader(headerMedia);
		return message;
	}

	public WtcpMessage get(int opCode) {
		return get(opCode, null);
	}
	
	/**
	 * msgUsage defaults to 1.
	 */
	public WtcpMessage get(int opCode, Object[] arguments ) {
		return get(1, opCode, arguments);
	}
	
	public WtcpMessage get(int msgUsage, int opCode) {
		return get(msgUsage, opCode, null);
	}
	
	/**
	 * Latency, transaction id and continuation bit all start at 0.
	 */
	public WtcpMessage get(int msgUsage, int opCode, Object[] arguments ) {
		WtcpControlHeader headerControl = new WtcpControlHeader(
				new WtcpControlHeader.WtcpLatencyHeader(0), // latency
				new WtcpControlHeader.WtcpVersionedOpCode(msgUsage, opCode),
				new WtcpControlHeader.WtcpTransactionIdAndContinuationBit(0, 0)
				);

		return get(headerControl, arguments);
	}
	
	public WtcpMessage get(WtcpControlHeader headerControl) {
		return get(headerControl, null);
	}

	/**
	 * setSubHeader leaves the position at the payload offset, so the arguments follow the control
	 * sub-header directly; a null array adds nothing.
	 */
	public WtcpMessage get(WtcpControlHeader headerControl, Object[] arguments) {
		WtcpMessage message = get();
		 
		message.setSubHeader(headerControl);
		message.payloadAppend(arguments);

		return message;
	}

}
