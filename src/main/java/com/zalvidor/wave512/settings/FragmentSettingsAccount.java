/*
 * Shows the account settings screen, built from the preferences_account XML resource, after
 * caching the application, its session controller and that session's preferences in fields.
 */
package com.zalvidor.wave512.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.data.Preferences;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

public class FragmentSettingsAccount extends PreferenceFragment {
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mApplication = (ApplicationWave) getActivity().getApplication();
        mSession = mApplication.getSession();
        // The cast requires the session's preferences object to be the app's Preferences class;
        // any other type throws ClassCastException before the screen is built.
        mPreferences = (Preferences) mSession.getPreferences();
        addPreferencesFromResource(R.xml.preferences_account);
    }

    private ApplicationWave mApplication;
    private WSDKPreferences mPreferences;
    private WaveSessionController mSession;
}
