/*
 * Keeps the connecting screen open only while the session is signing in or restoring. onResume
 * subscribes to session and authorized-use events and closes the screen for any other state, and a
 * later sign-in or sign-out event also closes it. Back and cancel both request a sign-out. setView
 * must be called before onResume, because the lateinit view is read there and in every callback.
 */
package com.zalvidor.wave512.connecting

import android.view.View
import com.zalvidor.wave512.login.LoginFlow
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionState
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController

import javax.inject.Inject

class ActivityConnectingPresenter(component: ActivityConnectingComponent) : ActivityConnectingContract.Presenter, LoginFlow.AuthorizedUseListener {

  @Inject
  lateinit var preferences: WSDKPreferences
  @Inject
  lateinit var session: WaveSessionController
  @Inject
  lateinit var loginFlow: LoginFlow
  @Inject
  lateinit var sessionManager: SessionManager
  @Inject
  lateinit var analyticsManager: AnalyticsManager

  /**
   * A successful sign-in and a sign-out both end the connecting screen, so they are handled the
   * same way.
   */
  private val sessionManagerListener = object : SessionManager.SessionManagerListener {
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
      view.closeConnectingActivity()
    }

    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
      view.closeConnectingActivity()
    }
  }

  private lateinit var view: ActivityConnectingContract.View

  override fun onCreate() {}

  override fun onDestroy() {}
  
  /**
   * Undoes the registrations made in onResume, so no session or authorized-use callback reaches
   * the view while paused.
   */
  override fun onPause() {
    sessionManager.removeListener(sessionManagerListener)
    loginFlow.removeAuthorizedUseListener(this)
  }
  
  override fun onResume() {
    sessionManager.addListener(sessionManagerListener)
    loginFlow.addAuthorizedUseListener(this)
    // A request that arrived while paused had no listener attached, so the pending flag is checked
    // here to show the dialog now.
    if (loginFlow.authorizedUsePending) { view.showAuthorizedUseDialog() }

    val sessionState: SessionState = sessionManager.getState()
    Log.i("onResume: sessionState: $sessionState")
    // Logs are shown only when debug is on and a session is restoring; for example, with debug on
    // but the state SigningIn they stay hidden.
    if (preferences.debugEnabled && sessionState is RestoringSession) {
      view.setLogsVisibility(View.VISIBLE)
    }
    else {
      view.setLogsVisibility(View.GONE)
    }
    // Any state other than SigningIn or RestoringSession leaves nothing to wait for, so the screen
    // closes; only the restoring state sends the analytics event.
    if (sessionState is SigningIn || sessionState is RestoringSession) {
      if (sessionState is RestoringSession) {
        analyticsManager.sendConnecetingVisible()
      }
    }
    else {
      view.closeConnectingActivity()
    }
  }
  
  override fun onBackPressed() { session.requestSignout() }
  
  override fun setView(view: ActivityConnectingContract.View) { this.view = view }
  
  override fun onCancelClicked() { session.requestSignout() }

  override fun onShowAuthorizedUse() { view.showAuthorizedUseDialog() }

  /**
   * Runs after the property initializers above and fills the lateinit fields before any lifecycle
   * method reads them.
   */
  init {
    component.inject(this)
  }
}
