/*
 * Keeps the Wi-Fi radio active through one Wi-Fi lock, which lock creates and acquires and unlock
 * releases and drops, all under one private monitor.
 */
package com.zalvidor.wave512.thinclient.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

public class WaveWifiLock {
	
    private static final String TAG = WtcLog.TAG(WaveWifiLock.class);

	private WifiManager.WifiLock mWiFiLock;
    private final Object mSyncLock = new Object();
	
	private final Context mContext;
	
	public WaveWifiLock(Context context) {
		mContext = context;
	}
	
	@SuppressLint("InlinedApi")
	public void lock() {	
		WtcLog.info(TAG, "+lock()");
		synchronized (mSyncLock) {
            // Repeated lock calls reuse the existing lock.
            if (mWiFiLock == null) {
                WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                int lockType = WifiManager.WIFI_MODE_FULL;

                // On API 12 and later the high-performance mode is chosen; older systems keep
                // WIFI_MODE_FULL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                    lockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                }

                mWiFiLock = wm.createWifiLock(lockType, TAG);
                // Without reference counting, one release in unlock frees the lock whatever number
                // of acquires preceded it.
                mWiFiLock.setReferenceCounted(false);
                mWiFiLock.acquire();
			}
			WtcLog.info(TAG, "mWiFiLock.isHeld()="+mWiFiLock.isHeld(), WtcLog.LOG_CATEGORIES.DATA);
		}
		WtcLog.info(TAG, "-lock()");
	}
		
	public void unlock() {
		WtcLog.info(TAG, "+unlock()");
		synchronized (mSyncLock) {
			if (mWiFiLock != null) {
				mWiFiLock.release();
				mWiFiLock = null;
				WtcLog.info(TAG, "mWiFiLock Released", WtcLog.LOG_CATEGORIES.DATA);
			}
		}
		WtcLog.info(TAG, "-unlock()");
	}

	/**
	 * Reports only whether a lock object exists, not whether the system still holds it, unlike
	 * WavePowerLock.isLocked.
	 */
	public boolean isLocked() {
		synchronized (mSyncLock) {
			return mWiFiLock != null;
		}
	}
}
