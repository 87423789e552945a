package com.zalvidor.wave512;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

/**
 * The Class WaveParentActivity.
 * <p/>
 * This base Activity class serves as simple base class for all the Wave
 * activities. It provides the sign out handling and DOES NOT IMPLEMENT
 * onPause, onStop etc.
 */
public class WaveParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setPreferencesAndSignout(WaveSessionController mSession, Intent data) {
        setPreferencesAndSignout(mSession, data, this);
    }

    /**
     * Order: the preferences are marked as logged out first, then this activity finishes and login
     * starts, then sign-out is requested, and finally the services stop.
     */
    public static void setPreferencesAndSignout(WaveSessionController mSession, Intent data, Activity context){

        // With a null session, only the navigation and the service stopping happen.
        if(mSession != null) {
            WSDKPreferences preferences = mSession.getPreferences();
            preferences.setLogOutCompleted(true);
            preferences.setValidLogin(false);
        }
        onSignout(data, context);
        if(mSession != null) {
            mSession.requestSignout();
        }

        //stop the WaveTextNotificationService on logout
        context.stopService(new Intent(context, WaveTextNotificationService.class));

        // The power-save service is stopped only on API 23 and above, the same level at which its
        // check can report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.stopService(new Intent(context, WaveEnforcePowerSaveDisabledService.class));
        }
    }

    /**
     * On sign out, set the result to signed out, exit the activity and start
     * the login activity.
     * <p/>
     * Finish the current activity, and pass on to the login activity the sign out
     * reason it came with, i.e FORCE_SIGNIN.
     *
     * @param data Intent passed in from the activity that calls this method on onActivityResult.
     *               This intent holds the extras originating from the signing out activity.
     */
    public static void onSignout(Intent data, Activity context) {

        // 5 is the signed out result code
        context.setResult(5);
        // finish() comes before login starts. overridePendingTransition(0, 0) suppresses the
        // closing animation.
        context.finish();
        context.overridePendingTransition(0, 0);
        if (data == null) { // no sign out reason, just start the login
            Intent loginIntent = new Intent(context, ActivityLogin.class);
            // NEW_TASK | CLEAR_TASK makes login the only activity in a fresh task, so Back cannot
            // return to screens from the signed-out session.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(loginIntent);
        } else {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent(context, ActivityLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (bundle != null) {

                // Only the first true flag in this order is forwarded, and any later ones are
                // dropped. Flags that are not listed here are never passed on.
                if (bundle.getBoolean(Integer.toString(1))) {
                    intent.putExtra(Integer.toString(1), true);

                } else if (bundle.getBoolean(Integer.toString(6))) {
                    intent.putExtra(Integer.toString(6), true);

                } else if (bundle.getBoolean(Integer.toString(15))) {
                    intent.putExtra(Integer.toString(15), true);

                } else if (bundle.getBoolean(Integer.toString(16))) {
                    intent.putExtra(Integer.toString(16), true);

                } else if (bundle.getBoolean(Integer.toString(17))) {
                    intent.putExtra(Integer.toString(17), true);

                } else if (bundle.getBoolean("FORCE_SIGNIN")) {
                    intent.putExtra("FORCE_SIGNIN", true);

                } else if (bundle.getBoolean(Integer.toString(9))) {
                    intent.putExtra(Integer.toString(9), true);

                } else if (bundle.getBoolean(Integer.toString(22))) {
                    intent.putExtra(Integer.toString(22), true);

                } else if (bundle.getBoolean(Integer.toString(20))) {
                    intent.putExtra(Integer.toString(20), true);
                }
            }
            context.startActivity(intent);
        }
    }
}
