/*
 * A Dagger MembersInjector for ActivityHome. It keeps providers for the session, the preferences
 * and the ApplicationWave instance, and injectMembers copies one value from each into the matching
 * activity field. The static inject methods set a single field from a given provider without
 * building an injector.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityHome_MembersInjector implements MembersInjector<ActivityHome> {
    private final Provider<WaveSessionController> mSessionProvider;
    private final Provider<WSDKPreferences> mPreferencesProvider;
    private final Provider<ApplicationWave> mApplicationProvider;

    public ActivityHome_MembersInjector(Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider, Provider<ApplicationWave> mApplicationProvider) {
        // These assert statements only run when JVM assertions are enabled. Otherwise a null
        // provider is stored and fails later at get().
        assert mSessionProvider != null;
        this.mSessionProvider = mSessionProvider;
        assert mPreferencesProvider != null;
        this.mPreferencesProvider = mPreferencesProvider;
        assert mApplicationProvider != null;
        this.mApplicationProvider = mApplicationProvider;
    }

    public static MembersInjector<ActivityHome> create(Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider, Provider<ApplicationWave> mApplicationProvider) {
        return new ActivityHome_MembersInjector(mSessionProvider, mPreferencesProvider, mApplicationProvider);
    }

    @Override
    public void injectMembers(ActivityHome instance) {
        // Throws before touching any provider, so a null activity never causes a provider lookup.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are filled in the order session, preferences, application, with one get() call
        // each per injection.
        instance.mSession = mSessionProvider.get();
        instance.mPreferences = mPreferencesProvider.get();
        instance.mApplication = mApplicationProvider.get();
    }

    public static void injectMSession(ActivityHome instance, Provider<WaveSessionController> mSessionProvider) {
        instance.mSession = mSessionProvider.get();
    }

    public static void injectMPreferences(ActivityHome instance, Provider<WSDKPreferences> mPreferencesProvider) {
        instance.mPreferences = mPreferencesProvider.get();
    }

    public static void injectMApplication(ActivityHome instance, Provider<ApplicationWave> mApplicationProvider) {
        instance.mApplication = mApplicationProvider.get();
    }
}
