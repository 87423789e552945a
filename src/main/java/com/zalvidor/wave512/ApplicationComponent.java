/*
 * Declares the Dagger singleton component built from ApplicationModule; each inject method fills
 * the @Inject members of one application, activity, fragment or receiver class. Because the
 * component is @Singleton, module bindings marked @Singleton resolve to one instance per
 * component. As a result, every class injected here sees the same session controller and
 * preferences.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.bluetooth.FragmentBluetoothScan;
import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.settings.ActivitySettings;
import com.zalvidor.wave512.settings.FragmentSettingsAbout;
import com.zalvidor.wave512.settings.FragmentSettingsApplication;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent
{
    void inject(ApplicationWave applicationWave);

    void inject(ActivityConnecting activityConnecting);

    void inject(ActivityHome activityHome);

    void inject(ActivityLogin activityLogin);

    void inject(ActivityPrivateCall activityPrivateCall);

    void inject(FragmentEvent fragmentEvent);

    void inject(FragmentGroupMembers fragmentGroupMembers);

    void inject(FragmentHome fragmentHome);

    void inject(FragmentHomeListParent fragmentHomeListParent);

    void inject(FragmentMap fragmentMap);

    /**
     * A broadcast receiver is injected too, so it draws on the same shared graph as the screens.
     */
    void inject(WavePowerDownReceiver wavePowerDownReceiver);

    void inject(FragmentBluetoothScan fragmentBluetoothScan);

    void inject(ActivityDebug activityDebug);

    void inject(ActivitySettings activitySettings);

    void inject(FragmentSettingsAbout fragmentSettingsAbout);

    void inject(FragmentSettingsApplication fragmentSettingsApplication);
}
