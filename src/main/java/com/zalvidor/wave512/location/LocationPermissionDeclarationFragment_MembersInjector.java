/*
 * Fills the injected fields of a LocationPermissionDeclarationFragment. injectMembers fetches a
 * WaveSessionController and WSDKPreferences from their Providers and assigns them through the two
 * static inject methods. The fragment does not obtain these itself, so injectMembers has to run
 * before the fragment's code reads either field.
 */
package com.zalvidor.wave512.location;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationPermissionDeclarationFragment_MembersInjector implements MembersInjector<LocationPermissionDeclarationFragment> {
    private final Provider<WaveSessionController> waveSessionControllerProvider;

    private final Provider<WSDKPreferences> preferencesProvider;

    public LocationPermissionDeclarationFragment_MembersInjector(
            Provider<WaveSessionController> waveSessionControllerProvider,
            Provider<WSDKPreferences> preferencesProvider) {
        this.waveSessionControllerProvider = waveSessionControllerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static MembersInjector<LocationPermissionDeclarationFragment> create(
            Provider<WaveSessionController> waveSessionControllerProvider,
            Provider<WSDKPreferences> preferencesProvider) {
        return new LocationPermissionDeclarationFragment_MembersInjector(waveSessionControllerProvider, preferencesProvider);
    }

    @Override
    public void injectMembers(LocationPermissionDeclarationFragment instance) {
        // The controller is set before the preferences. Each value comes from a fresh Provider
        // call, so injecting the same fragment again can replace both fields.
        injectWaveSessionController(instance, waveSessionControllerProvider.get());
        injectPreferences(instance, preferencesProvider.get());
    }

    public static void injectWaveSessionController(LocationPermissionDeclarationFragment instance,
            WaveSessionController waveSessionController) {
        // Assigns the field directly, so the fragment's field must stay visible to this package;
        // making it private would break this line.
        instance.waveSessionController = waveSessionController;
    }

    public static void injectPreferences(LocationPermissionDeclarationFragment instance,
            WSDKPreferences preferences) {
        instance.preferences = preferences;
    }
}
