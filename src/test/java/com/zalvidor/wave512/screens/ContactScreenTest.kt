package com.zalvidor.wave512.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageButton
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.activities.ActivityPrivateCall
import com.zalvidor.wave512.fragments.FragmentEventEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.util.Utils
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
class ContactScreenTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun textBoxSendsAPrivateText() {
        val home = openBobsContactScreen()
        // Found by the tag that openBobsContactScreen passed to launchFragment.
        val contact = home.supportFragmentManager.findFragmentByTag("EVENT_ENDPOINT") as FragmentEventEndpoint

        contact.requireView().findViewById<EditText>(R.id.event_control_text_field).setText("call me")
        contact.requireView().findViewById<ImageButton>(R.id.event_control_text_send).performClick()
        val dataController = app.component.exposeWSDKDataController()
        // The text reaches the data controller only after a round trip through the server on other
        // threads, so the test polls; single() then asserts that exactly one text event exists.
        app.idleUntil { dataController.getEvents(contact.renderable).any { it is WSDKTextEvent } }
        assertEquals("call me", dataController.getEvents(contact.renderable).filterIsInstance<WSDKTextEvent>().single().content)
    }

    @Test
    fun contactScreenStaysThePTTTargetWhenItsActivityIsRecreated() {
        val home = openBobsContactScreen()

        // After recreation the restored screen must set the PTT target again.
        home.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The safe cast yields null when the target is not an endpoint, so the assertion fails
        // instead of throwing.
        assertEquals("bob", (app.component.exposeEndpointManager().pTTTarget as? WSDKEndpoint)?.username)
    }

    @Test
    fun incomingPrivateCallOpensTheCallScreenWhosePTTAsksForTheFloor() {
        val ptt = pressPTTOnBobsCall()
        val pttManager = app.component.exposePTTManager()
        // Lifting the finger must end the press; the helper leaves the button held.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        app.idleUntil { pttManager.pttState == PTTManager.PTTState.NotPressed }
    }

    @Test
    fun cancelledPTTTouchReleasesTheFloor() {
        val ptt = pressPTTOnBobsCall()
        val pttManager = app.component.exposePTTManager()
        // The window losing focus while the button is held cancels the gesture instead of lifting it.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10f, 10f, 0))
        // A cancelled gesture gets a 5-second limit instead of the default 30.
        app.idleUntil(5) { pttManager.pttState == PTTManager.PTTState.NotPressed }
    }

    /** Signs ann in and opens bob's contact screen on her home screen. */
    private fun openBobsContactScreen(): ActivityHome {
        val home = app.home()
        // Built locally; the identifier and username match the server's second user, and the phone
        // number matches the call source used in pressPTTOnBobsCall.
        val bob = WSDKEndpoint(identifier = "ep-bob", endpointName = "Bob Baker", phoneNumber = "5551002", username = "bob", userType = UserType.WAVE_MOBILE_COMMUNICATOR)
        home.launchFragment(FragmentEventEndpoint().apply { arguments = Utils.createEndpointEventDataBundle(bob, false) }, "EVENT_ENDPOINT", true)
        app.idleUntil { home.supportFragmentManager.findFragmentByTag("EVENT_ENDPOINT")?.isResumed == true }
        return home
    }

    /** Bob calls ann; on the call screen that opens, her PTT button is pressed until it asks for the floor. */
    private fun pressPTTOnBobsCall(): ImageButton {
        app.home()
        // The second client places a number-to-number call through the server; the empty
        // subscriber discards the response.
        app.otherClient("bob").sendRequest(CallMakeRequest.builder().type(CallType.E164_NUMBER).source("5551002").destination("5551001").build(),
            CallMakeResponse::class.java, Any::class.java).subscribe { _, _ -> }
        // peek leaves the intent in place for nextStartedActivity below.
        app.idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == ActivityPrivateCall::class.java.name }

        val ptt = Robolectric.buildActivity(ActivityPrivateCall::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .findViewById<ImageButton>(R.id.private_call_ptt)
        val pttManager = app.component.exposePTTManager()
        // A down event starts the press; leaving NotPressed shows that the floor was requested.
        // Callers must lift or cancel the press themselves.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        app.idleUntil { pttManager.pttState != PTTManager.PTTState.NotPressed }
        return ptt
    }
}
