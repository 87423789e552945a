package com.zalvidor.wave512.login

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.StandInSession
import com.zalvidor.wave512.connecting.ActivityConnectingView
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 3: a server that asks for the authorized-use notice (stand-in server configured so). */
@RunWith(RobolectricTestRunner::class)
class AuthorizedUseTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StandInSession.start(
                "config | authorized_use_screen.enabled | Y", "config | authorized_use_screen_text | For authorized users only")
        @AfterClass @JvmStatic fun stopServer() = StandInSession.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as ApplicationWave
    private fun signedIn() = app.component.exposeSessionManager().getState() is SignedIn

    /** Job 3: sign-in waits on the authorized-use notice and goes on once it is accepted. */
    @Test
    fun acceptingTheAuthorizedUseNoticeCompletesSignIn() {
        val loginFlow = app.component.exposeLoginFlow()
        app.component.exposeWaveSessionController().requestSignin("ann", "ann-pw", "", StandInSession.address)
        StandInSession.waitFor("sign-in held") { loginFlow.authorizedUsePending }
        // the sign-in screen shows the connecting screen while signing in
        val connecting = Robolectric.buildActivity(ActivityConnectingView::class.java).setup().get()
        StandInSession.waitFor("the notice") { connecting.supportFragmentManager.findFragmentByTag("FRAGMENT_AUTHORIZED_USE_TAG") != null }
        val notice = (connecting.supportFragmentManager.findFragmentByTag("FRAGMENT_AUTHORIZED_USE_TAG") as DialogFragment).dialog as AlertDialog
        assertEquals("For authorized users only", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(false, signedIn())

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        StandInSession.waitFor("signed in") { signedIn() }
    }
}
