package com.zalvidor.wave512.login

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentHome
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sign-in screen (ActivityMain's LoginFragment). */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * The cast to ApplicationWave works whether a test runs with the default application or with
     * StandInApp.
     */
    private val app = RuntimeEnvironment.getApplication() as ApplicationWave

    /**
     * JUnit builds a new instance for each test, so this runs before each one.
     */
    init {
        // Excluded from battery optimizations, so sign-in does not stop at that request.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    /** An empty user name is marked on the form and nothing is sent. */
    @Test
    fun signInWithAnEmptyUserNameMarksTheFieldAndSendsNothing() {
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The password and server are filled so that the empty user name is the only invalid
        // field.
        activity.findViewById<EditText>(R.id.username_input).setText("")
        activity.findViewById<EditText>(R.id.password_input).setText("secret")
        activity.findViewById<EditText>(R.id.server_input).setText("127.0.0.1")
        activity.findViewById<View>(R.id.login_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Resolved with the activity as the context so it matches the colour the form sets on the
        // divider.
        val invalid = ContextCompat.getColor(activity, R.color.login_input_line_invalid)
        assertEquals(invalid, (activity.findViewById<View>(R.id.username_divider).background as ColorDrawable).color)
        assertTrue(activity.findViewById<View>(R.id.username_input).hasFocus())
        // A session still in SignedOut shows that the form sent nothing.
        assertTrue(app.component.exposeSessionManager().getState() is SignedOut)
    }

    /** After a sign-in with "Remember me" and a sign-out, the form holds the user and server. */
    @Test
    @Config(application = StandInApp::class)
    fun rememberMeFillsTheFormAgainAfterSignOut() {
        // This cast only holds because the method's @Config swaps in StandInApp.
        val standIn = app as StandInApp
        standIn.signInThroughForm(rememberMe = true)

        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        (home.supportFragmentManager.findFragmentByTag("HOME") as FragmentHome).popupMenu!!.menu.performIdentifierAction(R.id.menu_sign_out, 0)
        // Sign-out finishes the home screen asynchronously, so the test waits for that before
        // starting the form again.
        standIn.idleUntil { home.isFinishing }

        val again = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ann", again.findViewById<EditText>(R.id.username_input).text.toString())
        assertEquals(standIn.address, again.findViewById<EditText>(R.id.server_input).text.toString())
    }
}
