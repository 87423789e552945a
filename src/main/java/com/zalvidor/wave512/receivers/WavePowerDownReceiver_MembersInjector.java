/*
 * Sets four dependency fields of a WavePowerDownReceiver: session controller, preferences, session
 * manager and Bluetooth manager. injectMembers resolves the providers in that order and passes
 * each value to its static setter, which writes the field directly. The static setters also let a
 * caller set one field on its own.
 */
package com.zalvidor.wave512.receivers;

import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of WavePowerDownReceiver straight from its provider. The fields must stay
 * visible from this package.
 */
public final class WavePowerDownReceiver_MembersInjector implements MembersInjector<WavePowerDownReceiver> {
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The one dependency this injector adds to the three that
   * WaveConnectivityReceiver_MembersInjector also supplies.
   */
  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  public WavePowerDownReceiver_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  public static MembersInjector<WavePowerDownReceiver> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider) {
    return new WavePowerDownReceiver_MembersInjector(sessionProvider, preferencesProvider, sessionManagerProvider, bluetoothManagerProvider);
  }

  @Override
  public void injectMembers(WavePowerDownReceiver instance) {
    // The Bluetooth manager is resolved last, so a failure in any earlier provider leaves that
    // field unset.
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
  }

  /**
   * Assigns without a check, so passing null empties the field instead of failing.
   */
  public static void injectSession(WavePowerDownReceiver instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(WavePowerDownReceiver instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectSessionManager(WavePowerDownReceiver instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectBluetoothManager(WavePowerDownReceiver instance, WAVEBluetoothManager bluetoothManager) {
    // Assigns without a check; calling it alone leaves the receiver's other three fields as they
    // were.
    instance.bluetoothManager = bluetoothManager;
  }
}
