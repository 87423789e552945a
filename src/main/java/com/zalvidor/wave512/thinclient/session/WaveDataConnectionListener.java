/*
 * Holds one WaveDataConnectionInfo describing the active network and Wi-Fi connection, and owns
 * the NetworkConnectivityReceiver that reports connection changes. The constructor fills the info
 * and builds the receiver with no callback. start and stop pass straight through to the receiver,
 * and getDataConnectionInfo refreshes the info only while the receiver is not started.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 *	Provide the networking details of active interface, wifi and cellular.
 */
public class WaveDataConnectionListener
{

	private static final String TAG = WtcLog.TAG(WaveDataConnectionListener.class);
	
	private final Object mSyncLock = new Object();
	
	private final ConnectivityManager mConnectivityManager;
	private final WifiManager mWifiManager;
	/**
	 * Created once and then updated in place, so every caller of getDataConnectionInfo gets the
	 * same object.
	 */
	private final WaveDataConnectionInfo mDataConnectionInfo;
	private final NetworkConnectivityReceiver mNetworkReceiver;

	WaveDataConnectionListener(ConnectivityManager connectivityManager, WifiManager wifiManager)
	{
		mConnectivityManager = connectivityManager;
		mWifiManager = wifiManager;
		
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		mDataConnectionInfo = new WaveDataConnectionInfo(networkInfo, wifiInfo);
		WtcLog.debug(TAG, "WaveDeviceConnectionListener: mDataConnectionInfo="+mDataConnectionInfo, WtcLog.LOG_CATEGORIES.CONNECTING);
		
		// Passes this listener so the receiver can refresh mDataConnectionInfo on start; the
		// receiver's callback stays null until start supplies one.
		mNetworkReceiver = new NetworkConnectivityReceiver(mConnectivityManager, mWifiManager, null, this);
	}
	
	WaveDataConnectionInfo getDataConnectionInfo()
	{
		synchronized (mSyncLock)
		{
			// Refresh the info only while the receiver is not keeping it up to date
			if (!isStarted())
			{
				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				mDataConnectionInfo.update(networkInfo, wifiInfo);
			}
			
			// Returns the shared instance rather than a copy, so callers see later updates made to
			// it.
			return mDataConnectionInfo;
		}
	}
	
	//============================================================================================================================================================================
	// start/stop
	//============================================================================================================================================================================
	
	public void start(Context context, WaveConnectionCallback callback)
	{
		mNetworkReceiver.start(context, callback);
	}
	
	public void stop(Context context)
	{
		mNetworkReceiver.stop(context);
	}
	
	public boolean isStarted()
	{
		return mNetworkReceiver.isStarted();
	}

}
