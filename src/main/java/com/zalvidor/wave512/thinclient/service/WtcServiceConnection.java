package com.zalvidor.wave512.thinclient.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

/**
 * Used to bind to a service and exchange messages with it.
 */
public class WtcServiceConnection implements ServiceConnection {
	/** Used for logging messages */
	private final static String TAG = WtcLog.TAG(WtcServiceConnection.class);

	/** Context needed to bind to service. */
	private final Context mContext;

	/** The service we're binding to. */
	private final Class<?> mClassService;

	/** An optional message that will be sent to the service once the service is connected. */
	private Message mMessageOnServiceConnected;

	/** Messenger used to send messages to the service. */
	private Messenger mMessengerService;

	/** Messenger used to receive replies from the service. */
	private final Messenger mMessengerActivity;

	/** Whether we are bound to the service. */
	private boolean mIsBound;

	/** Whether bind registered this connection and unbind has not released it yet. */
	private boolean mIsBindRequested;

	/** Whether we started the service. */
	private boolean mIsStarted;

	/**
	 * Constructs a new service connection.
	 *
	 * @param context
	 *            Context needed to bind to service. Cannot be null.
	 * @param classService
	 *            The service to bind to. Cannot be null.
	 * @param handler
	 *            Wtc handler used to process messages from service. Cannot be null.
	 */
	public WtcServiceConnection(Context context, Class<?> classService,
			WtcWeakReferenceHandler<?> handler) {
		mContext = context;
		mClassService = classService;
		mMessengerActivity = new Messenger(handler);
	}

	/**
	 * Get the context for this service connection.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Get the class of the service.
	 */
	public Class<?> getClassService() {
		return mClassService;
	}

	/**
	 * Get the {@link Messenger} used to send messages to the activity.
	 */
	public Messenger getMessengerActivity() {
		return mMessengerActivity;
	}

	/**
	 * Get the {@link Messenger} used to send messages to the service.
	 */
	public Messenger getMessengerService() {
		return mMessengerService;
	}

	/**
	 * Returns true if this is bound to the service.
	 */
	public synchronized boolean isBound() {
		return mIsBound;
	}

	/**
	 * Asks the ActivityManager, so the answer does not depend on mIsBound or mIsStarted.
	 */
	public boolean isRunning() {
		return isServiceRunning(mContext, mClassService);
	}

	/**
	 * Returns TRUE if the specified service (e.g. PsService.class) is running
	 */
	public static boolean isServiceRunning(Context context, Class<?> classService) {
		final String classServiceCanonicalName = classService.getCanonicalName();

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service, so no limit can hide the one being
		// looked for.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			String tempServiceCanonicalName = service.service.getClassName();
			if (tempServiceCanonicalName.equals(classServiceCanonicalName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts the service with the specified extras.
	 *
	 * @param extras
	 *            The extras to pass to the service. May be null.
	 */
	public boolean start(Bundle extras) {
		Intent intent = new Intent(mContext, mClassService);
		if (extras != null) {
			intent.putExtras(extras);
		}

		ComponentName componentName = mContext.startService(intent);
		// startService returns null when the service cannot be found. mIsStarted records only that
		// result.
		mIsStarted = (componentName != null);

		return mIsStarted;
	}

	/**
	 * Binds to a service, and will optionally send a message to the service once it is connected.
	 *
	 * @param extras
	 *            The extras to pass to the service. May be null.
	 * @param onServiceConnected
	 *            A message to send to the service once it is bound. May be null.
	 */
	public boolean bind(Bundle extras, Message onServiceConnected) {
		// Stored for onServiceConnected, which runs later as a callback. A later bind replaces the
		// stored message.
		mMessageOnServiceConnected = onServiceConnected;

		Intent intent = new Intent(mContext, mClassService);
		if (extras != null) {
			intent.putExtras(extras);
		}

		// The result only says whether binding was requested. mIsBound stays false until
		// onServiceConnected runs.
		mIsBindRequested = true;
		return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds from the service, optionally sending a message to it first.
	 *
	 * @param message
	 *            A message to send to the service. May be null.
	 */
	public synchronized void unbind(Message message) {
		// Send a message to the server.
		if (mMessengerService != null && message != null) {
			if (mMessengerActivity != null) {
				// Sets replyTo so the service can answer this connection's handler.
				message.replyTo = mMessengerActivity;
			}

			try {
				mMessengerService.send(message);
			} catch (RemoteException e) {
				WtcLog.warn(TAG, "EXCEPTION: unbind(...)", e, WtcLog.LOG_CATEGORIES.CONNECTING);
			}
		}

		// Unbind to the server.
		try {
			// unbindService throws IllegalArgumentException when this connection is not
			// registered, for example on a second unbind. Catching it lets unbind be called in any
			// state, and mIsBound is cleared either way.
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			WtcLog.warn(TAG, "EXCEPTION: unbind(...)", e, WtcLog.LOG_CATEGORIES.CONNECTING);
		}

		mIsBound = false;
		mIsBindRequested = false;
	}

	/**
	 * Stops the service. If a bind is registered, it first unbinds, optionally sending a message to
	 * the service.
	 *
	 * @param message
	 *            A message to send to the service when unbinding.
	 */
	public void stop(Message message) {
		// Unbinding happens only while a bind is registered, connected or not, but stopService is
		// always requested.
		if (mIsBindRequested) {
			unbind(message);
		}

		Intent intent = new Intent(mContext, mClassService);
		mContext.stopService(intent);
		mIsStarted = false;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		WtcLog.debug(TAG, "+onServiceConnected(\"" + name + "\", " + service + ")",
				WtcLog.LOG_CATEGORIES.CONNECTING);
		WtcUtilsPlatform.toastShort(mContext, name.getShortClassName() + " Connected");

		// Only a connection to mClassService sets the messenger and bound state. Any other
		// component is only logged.
		if (name.getClassName().equals(mClassService.getCanonicalName())) {
			mMessengerService = new Messenger(service);

			// Binding is now complete.
			mIsBound = true;

			// If they supplied a message, send it now!
			if (mMessageOnServiceConnected != null) {
				try {
					// Replies from the service go to the handler given to the constructor.
					mMessageOnServiceConnected.replyTo = mMessengerActivity;
					mMessengerService.send(mMessageOnServiceConnected);
				} catch (RemoteException e) {
					WtcLog.warn(TAG, "Unable to register client to service.", e,
							WtcLog.LOG_CATEGORIES.DATA);
				}
			}
		}

		WtcLog.debug(TAG, "-onServiceConnected(\"" + name + "\", " + service + ")",
				WtcLog.LOG_CATEGORIES.DATA);
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		WtcLog.debug(TAG, "+onServiceDisconnected(\"" + name + "\")");
		WtcUtilsPlatform.toastShort(mContext, name.getShortClassName() + " Disconnected");

		// Binding was broken.

		mMessengerService = null;
		// The system may reconnect after the service process dies. onServiceConnected then runs
		// again and sends the stored message again.
		mIsBound = false;

		WtcLog.debug(TAG, "-onServiceDisconnected(\"" + name + "\")");
	}

	/**
	 * Send a message to the service.
	 *
	 * @param message
	 *            message to send, may not be <code>null</code>
	 */
	public void send(Message message) {
		WtcLog.debug(TAG, "+send(" + message + ")");
		// While not connected, the message is dropped, and only the debug log shows it.
		if (mMessengerService != null) {
			try {
				mMessengerService.send(message);
			} catch (RemoteException e) {
				WtcLog.warn(TAG, "could not send message " + message, e);
			}
		}
		WtcLog.debug(TAG, "-send(" + message + ")");
	}
}
