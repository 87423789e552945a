package com.zalvidor.wave512.screens

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityWebView
import com.zalvidor.wave512.fragments.FragmentAirplaneModeWarningDialog
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class OtherScreensTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun webViewShowsTheGivenPage() {
        // Signs in before the web view activity is built.
        app.signIn()
        val page = "https://example.org/legal.html"
        val intent = Intent(app, ActivityWebView::class.java).putExtra(ActivityWebView.WEB_VIEW_URL_EXTRA_KEY, page)
        val activity = Robolectric.buildActivity(ActivityWebView::class.java, intent).setup().get()
        // The shadow's lastLoadedUrl is what the activity passed to loadUrl.
        assertEquals(page, shadowOf(activity.findViewById<WebView>(R.id.activitywebview_web_view)).lastLoadedUrl)
    }

    @Test
    fun airplaneModeWarningSignsOut() {
        val home = app.home()
        val warning = FragmentAirplaneModeWarningDialog()
        warning.show(home.supportFragmentManager, FragmentAirplaneModeWarningDialog.FRAGMENT_TAG)
        // The dialog's view exists only after its show transaction has run.
        app.idleUntil { warning.view != null }
        warning.requireView().findViewById<Button>(R.id.airplane_mode_warning_sign_out).performClick()
        // The sign-out completes asynchronously, so the test waits for the SignedOut state.
        app.idleUntil { app.component.exposeSessionManager().getState() is SignedOut }
    }
}
