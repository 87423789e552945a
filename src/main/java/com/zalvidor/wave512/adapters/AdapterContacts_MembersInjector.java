/*
 * Sets the data controller, session manager and server configuration info manager of an
 * AdapterContacts from their providers. The constructor or create keeps the three providers.
 * injectMembers then calls get() on each, in that order, and passes the value to a public static
 * setter that writes the field.
 */
package com.zalvidor.wave512.adapters;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of AdapterContacts straight from its provider. The fields must stay
 * visible from this package.
 */
public final class AdapterContacts_MembersInjector implements MembersInjector<AdapterContacts> {
  /**
   * Final and set once in the constructor, never null-checked; a null provider fails only when
   * injectMembers runs.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  public AdapterContacts_MembersInjector(Provider<WSDKDataController> dataControllerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider) {
    this.dataControllerProvider = dataControllerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
  }

  public static MembersInjector<AdapterContacts> create(Provider<WSDKDataController> dataControllerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider) {
    return new AdapterContacts_MembersInjector(dataControllerProvider, sessionManagerProvider, serverConfigurationInfoManagerProvider);
  }

  /**
   * Values are fetched at injection time, not at construction. If
   * serverConfigurationInfoManagerProvider.get() throws, the first two fields are already set and
   * the third keeps its previous value.
   */
  @Override
  public void injectMembers(AdapterContacts instance) {
    injectDataController(instance, dataControllerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
  }

  /**
   * Writes the field with no checks: a null value is stored, and a null instance throws
   * NullPointerException.
   */
  public static void injectDataController(AdapterContacts instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectSessionManager(AdapterContacts instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectServerConfigurationInfoManager(AdapterContacts instance, WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }
}
