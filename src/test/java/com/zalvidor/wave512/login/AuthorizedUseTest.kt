package com.zalvidor.wave512.login

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.connecting.ActivityConnectingView
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The server's configuration asks for the authorized-use notice. */
class AuthorizedUseStandInApp : StandInApp() {
    override val extraServerData = listOf(
        "config | authorized_use_screen.enabled | Y",
        "config | authorized_use_screen_text | For authorized users only")
}

/** Sign-in waits on the authorized-use notice and goes on once it is accepted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AuthorizedUseStandInApp::class)
class AuthorizedUseTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun acceptingTheAuthorizedUseNoticeCompletesSignIn() {
        val loginFlow = app.component.exposeLoginFlow()
        app.component.exposeWaveSessionController().requestSignin("ann", "ann-pw", "", app.address)
        // Sign-in stops here until the notice is answered.
        app.idleUntil { loginFlow.authorizedUsePending }
        // the sign-in screen shows the connecting screen while signing in
        val connecting = Robolectric.buildActivity(ActivityConnectingView::class.java).setup().get()
        // The dialog fragment is added asynchronously, so the test waits for its tag before
        // reading it.
        app.idleUntil { connecting.supportFragmentManager.findFragmentByTag("FRAGMENT_AUTHORIZED_USE_TAG") != null }
        val notice = (connecting.supportFragmentManager.findFragmentByTag("FRAGMENT_AUTHORIZED_USE_TAG") as DialogFragment).dialog as AlertDialog
        assertEquals("For authorized users only", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Proves that sign-in is held back while the notice is open.
        assertFalse(app.component.exposeSessionManager().getState() is SignedIn)

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Accepting the notice is the only action between the previous check and this wait.
        app.idleUntil { app.component.exposeSessionManager().getState() is SignedIn }
    }
}
