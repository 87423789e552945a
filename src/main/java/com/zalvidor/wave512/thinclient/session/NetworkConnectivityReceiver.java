/*
 * Tracks whether the device has a Wi-Fi or mobile data connection and reports changes as numeric
 * codes to a WaveConnectionCallback. start registers this object for Wi-Fi network-state and
 * connectivity broadcasts and refreshes the listener's shared WaveDataConnectionInfo; stop
 * unregisters it and drops the callback. onReceive compares each broadcast with
 * currentNetworkType, so a Wi-Fi connection is reported once per connection and a tracked Wi-Fi
 * masks mobile connect events. Start and stop state is guarded by mSyncLock, while
 * currentNetworkType is written only in onReceive, outside that lock.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WtcString;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{
	private final String TAG = WtcLog.TAG(NetworkConnectivityReceiver.class);

	/**
	 * Guards mIsStarted in start, stop and isStarted, so the receiver is registered at most once
	 * and is unregistered only while registered.
	 */
	private final Object mSyncLock = new Object();
	
	/**
	 * Receives every code sent from onReceive; it is replaced on each start call and set to null
	 * by stop.
	 */
	private WaveConnectionCallback mCallback;
	// -1 means no network type is currently tracked
	private int currentNetworkType = -1;
	private final ConnectivityManager mConnectivityManager;
	private final WifiManager mWifiManager;

	/**
	 * Owner of the shared WaveDataConnectionInfo that start refreshes when it registers the
	 * receiver.
	 */
	private WaveDataConnectionListener mListener;

	/**
	 * True between a registering start and the next stop; it prevents a second registerReceiver
	 * and an unregisterReceiver without registration, which Android rejects with an
	 * IllegalArgumentException.
	 */
	private boolean mIsStarted;

	
	/**
	 * Registers nothing, so the receiver stays idle until start is called, and the callback given
	 * here is replaced by the one passed to start.
	 */
	public NetworkConnectivityReceiver(ConnectivityManager connectivityManager, WifiManager wifiManager, WaveConnectionCallback callback, WaveDataConnectionListener listener)
	{
		this.mConnectivityManager = connectivityManager;
		this.mWifiManager = wifiManager;
		mCallback = callback;
		mListener = listener;
	}

	public void setCallbacks(WaveConnectionCallback callbacks)
	{
		mCallback = callbacks;
	}
	
	//============================================================================================================================================================================
	// start/stop
	//============================================================================================================================================================================
	
	public void start(Context context, WaveConnectionCallback callback)
	{
		WtcLog.info(TAG, "+start(...)");
		
		synchronized (mSyncLock)
		{
			// The callback is replaced even when already started, so a repeated start call only
			// redirects the codes.
			setCallbacks(callback);

			if (!mIsStarted)
			{
				//======================================================================================================================================================
				// Register the NetworkConnectivity receiver
				//======================================================================================================================================================
				
				IntentFilter filter = new IntentFilter();

				//Handles Wifi network state changes.
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

				//Handles connectivity changes, including MOBILE data.
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

				// Registration happens before mIsStarted is set, so if it throws, the receiver
				// stays marked as not started.
				context.registerReceiver(this, filter);

				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				// mIsStarted is still false here, so the listener's getDataConnectionInfo
				// refreshes the info itself; its call to isStarted on this thread re-enters
				// mSyncLock, which Java monitors allow.
				WaveDataConnectionInfo dataConnectionInfo = mListener.getDataConnectionInfo();
				// Applies the active network and Wi-Fi snapshot taken just above to the shared
				// info object.
				dataConnectionInfo.update(networkInfo, wifiInfo);
				mIsStarted = true;
			}
		}
		
		WtcLog.info(TAG, "-start(...)");
	}
	
	public void stop(Context context)
	{
		WtcLog.info(TAG, "+stop()");
		
		synchronized (mSyncLock)
		{
			// The callback is dropped even if the receiver was never started.
			setCallbacks(null);
			if (mIsStarted)
			{
				// unregister network broadcast receiver
				context.unregisterReceiver(this);
				mIsStarted = false;
			}
		}
		
		WtcLog.info(TAG, "-stop()");
	}
	
	public boolean isStarted()
	{
		synchronized (mSyncLock)
		{
			return mIsStarted;
		}
	}

	//============================================================================================================================================================================
	// onReceives
	//============================================================================================================================================================================
	
	@Override
	public void onReceive(Context context, final Intent intent)
	{
		String action = intent.getAction();
		WtcLog.info(TAG, "onReceive: action=" + WtcString.quote(action), WtcLog.LOG_CATEGORIES.CONNECTING);

		//================================================================================================================================================================
		// NetworkState change handling
		//================================================================================================================================================================
		
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
		{
			// Reads the network info carried by the Wi-Fi broadcast itself rather than querying
			// ConnectivityManager.
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			//------------------------------------------------------------------------------------------------------------------------------------------------------------
			// Checking if this is Wifi traffic.
			//------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				if (networkInfo.getDetailedState() != null)
				{
					// Every Wi-Fi DISCONNECTED broadcast clears tracking and sends code 9, even
					// when nothing was tracked, so repeated broadcasts repeat the code.
					if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
					{
						currentNetworkType = -1;
						mCallback.onConnectionCallback(9);
					}
				}
			}
		}
		//================================================================================================================================================================
		// Connectivity change handling
		//================================================================================================================================================================
		
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			// The broadcast's own extras are not read; the current active network is queried
			// instead and is null when nothing is connected.
			NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

			//------------------------------------------------------------------------------------------------------------------------------------------------------------
			// Checking the network is not null
			//------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			if (networkInfo != null)
			{
				//====================================================================================================================================================
				// Wifi case
				//====================================================================================================================================================
				
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					// Worked case: with currentNetworkType at -1 and Wi-Fi connected, code 7 is
					// sent and TYPE_WIFI is tracked; another connectivity broadcast for the same
					// Wi-Fi sends nothing until a Wi-Fi DISCONNECTED broadcast resets tracking to
					// -1.
					if (networkInfo.isConnected() && currentNetworkType != ConnectivityManager.TYPE_WIFI)
					{
						//------------------------------------------------------------------------------------------------------------------------------------------------
						// Checking if already connected then we will ignore it.
						//------------------------------------------------------------------------------------------------------------------------------------------------
						
						currentNetworkType = ConnectivityManager.TYPE_WIFI;
						mCallback.onConnectionCallback(7);
					}
				}
				//====================================================================================================================================================
				// Mobile Data case
				//====================================================================================================================================================
				
				else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					//------------------------------------------------------------------------------------------------------------------------------------------------
					//Checking status.
					//below code notifies error / success to connect to cellular network.
					//------------------------------------------------------------------------------------------------------------------------------------------------
					
					if (networkInfo.isConnected())
					{
						// Wifi takes precedence over cellular
						if (currentNetworkType != ConnectivityManager.TYPE_WIFI)
						{
							// Unlike the Wi-Fi branch, this check does not skip an already tracked
							// mobile network, so every connected mobile broadcast sends code 10
							// again.
							currentNetworkType = ConnectivityManager.TYPE_MOBILE;
							mCallback.onConnectionCallback(10);
						}
					}
					else
					{
						// A mobile network that is neither connected nor DISCONNECTED, such as one
						// still connecting, changes nothing.
						if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
						{
							currentNetworkType = -1;
							mCallback.onConnectionCallback(12);
						}
					}
				}
			
			}
			else
			{
				// With no active network, code 12 is sent only if mobile was tracked; a lost Wi-Fi
				// is handled by the Wi-Fi DISCONNECTED branch above.
				if (currentNetworkType == ConnectivityManager.TYPE_MOBILE)
				{
					currentNetworkType = -1;
					mCallback.onConnectionCallback(12);
				}
			}
		}
	}
}
