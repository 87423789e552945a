package com.zalvidor.wave512.thinclient.session;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class manages messages being passed to EfficientHandler instances.
 * <p>
 * This class allows for attaching/detaching of handlers to the WaveSessionController instance.
 * These Handlers can then be the targets of messages sent to the WaveSessionController object.
 * Messages will be copied to each Handler that the message is intended for; multiple Handlers can
 * receive copies of the same message if they have been registered as the target of the message.
 * </p>
 */
public class HandlerManager {
	private static final String TAG = "HandlerManager";
	/**
	 * The LinkedHashSet holds a handler at most once and gives copies in attach order. Every
	 * access that changes it or loops over it locks the set itself.
	 */
	private final Set<EfficientHandler> mHandlers = new LinkedHashSet<>();
	private WaveSessionController mSession;
	private HandlerThread mWorkerThread;

	public HandlerManager(WaveSessionController session, HandlerThread workerThread) {
		mSession = session;
		mWorkerThread = workerThread;
	}

	/**
	 * Removes pending messages of this type, delayed ones included, from every handler that
	 * handles it.
	 */
	public void removeMessageFromQueue(int what) {
		final StringBuilder sb = new StringBuilder();
		boolean msgWasRemoved = false;
		sb.append("Msg=").append(WaveSessionController.Messages.getName(what))
				.append(" removed from:");
		synchronized (mHandlers) {
			for (EfficientHandler handler : mHandlers) {
				if (handler.doesHandle(what)) {
					msgWasRemoved = true;
					sb.append(" ").append(handler.getHandlerName());
					handler.removeMessages(what);
				}
			}
		}
		if (msgWasRemoved) {
			WtcLog.info(TAG, sb.toString(), WtcLog.LOG_CATEGORIES.DATA);
		}
	}

	public void sendEmptyMessage(int what) {
		// The null target does not matter, because sendMessage builds a copy aimed at each
		// handler.
		final Message msg = Message.obtain(null, what, 0, 0, null);
		sendMessage(msg);
	}

	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		final Message msg = Message.obtain(null, what, arg1, arg2, obj);
		sendMessage(msg);
	}

	public void sendMessageDelayed(int what, int arg1, int arg2, Object obj,
			long delayMillis) {
		final Message msg = Message.obtain(null, what, arg1, arg2, obj);
		sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Sends the specified message to each Handler that has registered for receiving messages of
	 * that type.
	 * 
	 * This method copies 'msg' so the message can be delivered to multiple Handlers. This should
	 * save the caller of the method from needing to also worry about receiving multiple copies of
	 * the message.
	 * 
	 * @param msg
	 *            The message to send to each associated Handler. It is safe for the caller to
	 *            recycle the message after calling this method.
	 */
	public void sendMessage(Message msg) {
		final StringBuilder sb = new StringBuilder();
		boolean msgWasSent = false;
		sb.append("Msg=").append(WaveSessionController.Messages.getName(msg.what))
				.append(" sent to:");
		synchronized (mHandlers) {
			for (EfficientHandler handler : mHandlers) {
				if (handler.doesHandle(msg.what)) {
					msgWasSent = true;
					sb.append(" ").append(handler.getHandlerName());
					// Each handler needs its own Message, since one Message can be queued only
					// once. The copy carries only what, arg1, arg2 and obj, and all copies share
					// the same obj.
					Message copyMsg = Message.obtain(handler, msg.what, msg.arg1, msg.arg2, msg.obj);
					handler.sendMessage(copyMsg);
				}
			}
		}
		// A message that no handler handles is dropped, and only then is nothing logged.
		if (msgWasSent) {
			WtcLog.info(TAG, sb.toString(), WtcLog.LOG_CATEGORIES.DATA);
		}
	}

	public void sendMessageDelayed(Message msg, long delayMillis) {
		final StringBuilder sb = new StringBuilder();
		boolean msgWasSent = false;
		sb.append("Msg=").append(WaveSessionController.Messages.getName(msg.what))
				.append(" sent to:");
		synchronized (mHandlers) {
			for (EfficientHandler handler : mHandlers) {
				if (handler.doesHandle(msg.what)) {
					msgWasSent = true;
					sb.append(" ").append(handler.getHandlerName());
					Message copyMsg = Message.obtain(handler, msg.what, msg.arg1, msg.arg2, msg.obj);
					// Each copy's delay is counted from this call.
					handler.sendMessageDelayed(copyMsg, delayMillis);
				}
			}
		}
		if (msgWasSent) {
			WtcLog.info(TAG, sb.toString(), WtcLog.LOG_CATEGORIES.DATA);
		}
	}

	/**
	 * Adds a Handler that will receive the session messages it handles.
	 * 
	 * @param handler
	 *            The Handler that will receive session messages.
	 */
	public void attachHandler(EfficientHandler handler) {
		if (handler != null) {
			synchronized (mHandlers) {
				// Attaching the same handler twice does nothing and logs nothing.
				if (!mHandlers.contains(handler)) {
					WtcLog.info(TAG, "Attached Handler(" + handler.getHandlerName() + ")",
							WtcLog.LOG_CATEGORIES.DATA);
					mHandlers.add(handler);
				}
			}
		}
	}

	/**
	 * Removes a Handler that was previously added so it will no longer receive messages from the
	 * WaveSessionController.
	 * 
	 * @param handler
	 *            The Handler that should get no longer get session messages.
	 */
	public void detachHandler(EfficientHandler handler) {
		if (handler != null) {
			synchronized (mHandlers) {
				if (mHandlers.contains(handler)) {
					WtcLog.info(TAG, "Detached Handler(" + handler.getHandlerName() + ")",
							WtcLog.LOG_CATEGORIES.DATA);
					mHandlers.remove(handler);
				}
			}
		}
	}

	/**
	 * Returns how many handlers are attached.
	 */
	public int getNumberOfHandlers() {
		return mHandlers.size();
	}

	/**
	 * Returns the looper of the worker thread.
	 */
	public Looper getWorkerThreadLooper() {
		// HandlerThread.getLooper waits for the looper to be ready and returns null if the thread
		// is not alive.
		return mWorkerThread.getLooper();
	}

}
