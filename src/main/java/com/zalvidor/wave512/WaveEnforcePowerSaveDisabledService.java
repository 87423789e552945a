package com.zalvidor.wave512;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

/**
 * When this service starts, it will set the runnable to post a message on a regular basis,
 * if the application is not exempted from power saving.
 */
public class WaveEnforcePowerSaveDisabledService extends Service {
    static String TAG = WtcLog.TAG(WaveEnforcePowerSaveDisabledService.class);
    /**
     * 30 * 60 * 1000 = 1800000 ms.
     */
    private static final int RUNNABLE_DELAY = 1800000;//30 minutes
    private Handler mHandler;
    private Looper mLooper;

    /**
     * Check if doze is enabled on devices that are API23 or above, and if true it sends a message on a
     * regular basis (Every 30mins).
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run posts itself again, which repeats the check every 30 minutes on the handler
            // thread until onDestroy removes the callback.
            checkForDozeEnabledAndSendMessage();
            mHandler.postDelayed(runnable, RUNNABLE_DELAY);
        }
    };

    /**
     * Check if the device is enabling doze and if it should prevent a logged in session from staying logged in, and
     * if so send a message.
     */
    @TargetApi(23)
    private void checkForDozeEnabledAndSendMessage() {
        final ApplicationWave APP = ((ApplicationWave) this.getApplication());
        // Message 710 goes out only while the app is not exempt from battery optimization and the
        // session is connected or connecting.
        if (checkIfDozeAndShouldPreventSignIn((PowerManager) getSystemService(POWER_SERVICE), APP.getSession()) &&
                (APP.getSession().isConnected() || APP.getSession().isConnecting())) {
            WtcLog.info(TAG, "checkForDozeEnabled: battery optimization enabled", WtcLog.LOG_CATEGORIES.DATA);
            APP.getSession().sendEmptyMessage(710);
        }
    }

    /**
     * Check if the device is optimized or not, i.e if it is in power save on mode.
     * This checks if app is not exempt from Doze Mode restrictions.
     *
     * @param mPowerManager instance of {PowerManager} to check exemption settings.
     * @param mSession instance of {WaveSessionController} to get information on device and state.
     * @return TRUE if device set to power save on mode.
     */
    public static boolean checkIfDozeAndShouldPreventSignIn(PowerManager mPowerManager, WaveSessionController mSession) {

        boolean optimized = false;

        // isIgnoringBatteryOptimizations exists from API 23. Below that, optimized stays false, so
        // older devices never send the message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            WtcLog.info(TAG, "optimized = " + !mPowerManager.isIgnoringBatteryOptimizations(mSession.getPlatformManager().getPackageName()), WtcLog.LOG_CATEGORIES.DATA);
            optimized = !mPowerManager.isIgnoringBatteryOptimizations(mSession.getPlatformManager().getPackageName());
        }

        return optimized;
    }

    @Override
    public void onCreate() {

        // The periodic check runs on a background-priority thread rather than the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WtcLog.debug(TAG, "starting service: WaveEnforcePowerSaveDisabledService", WtcLog.LOG_CATEGORIES.DATA);
        // The first check runs at once. START_STICKY asks the system to recreate the service if it
        // is killed.
        mHandler.post(runnable);
        return START_STICKY;
    }

    /**
     * Hang up any ongoing private call if the task is removed from the android recent tasks list.
     *
     * @param rootIntent The original root Intent that was used to launch the task that is being removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        final ApplicationWave application = ((ApplicationWave) this.getApplication());

        // Each link is null-checked because the task can be removed while the session or its PTT
        // manager is not set up.
        if (application != null && application.getSession() != null && application.getSession().getPushToTalkManager() != null) {
            application.getSession().getPushToTalkManager().hangupPrivateCallOnTimeout(); //to hangup any on going private call
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {

        // Drops any pending run, which ends the 30-minute cycle.
        mHandler.removeCallbacks(runnable);
        mLooper.quit();
        super.onDestroy();
    }


}
