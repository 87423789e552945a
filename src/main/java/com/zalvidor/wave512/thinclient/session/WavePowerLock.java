/*
 * Keeps the CPU running through one partial wake lock, which lock creates and acquires and unlock
 * releases and drops. All three methods synchronize on one private monitor, so they can be called
 * from any thread.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.os.PowerManager;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

public class WavePowerLock {

    private static final String TAG = WtcLog.TAG(WavePowerLock.class);

    private PowerManager.WakeLock mPowerLock;
    private final Object mSyncLock = new Object();

    private final Context mContext;

    public WavePowerLock(Context context) {
        mContext = context;
    }

    public void lock() {
        WtcLog.info(TAG, "+lock()");
        synchronized (mSyncLock) {

            // Repeated lock calls reuse the existing lock instead of acquiring again.
            if (mPowerLock == null) {
                PowerManager wm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

                final int lockType = PowerManager.PARTIAL_WAKE_LOCK;

                mPowerLock = wm.newWakeLock(lockType, TAG);
                // Without reference counting, one release frees the lock however many acquires
                // came before.
                mPowerLock.setReferenceCounted(false);
                mPowerLock.acquire();
            }
            WtcLog.info(TAG, "mPowerLock.isHeld()="+mPowerLock.isHeld(), WtcLog.LOG_CATEGORIES.DATA);
        }
        WtcLog.info(TAG, "-lock()");
    }

    public void unlock() {
        WtcLog.info(TAG, "+unlock()");
        synchronized (mSyncLock) {
            // Releases only a lock that is currently held.
            if (isLocked()) {
                mPowerLock.release();
                mPowerLock = null;
                WtcLog.info(TAG, "mPowerLock Released", WtcLog.LOG_CATEGORIES.DATA);
            }
        }
        WtcLog.info(TAG, "-unlock()");
    }

    public boolean isLocked() {
        synchronized (mSyncLock) {
            return (mPowerLock != null && mPowerLock.isHeld());
        }
    }
}
