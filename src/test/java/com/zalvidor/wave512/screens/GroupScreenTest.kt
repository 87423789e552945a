package com.zalvidor.wave512.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityEmergencyDialog
import com.zalvidor.wave512.fragments.FragmentGroupMembers
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class GroupScreenTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    /**
     * Stops this test's server so the next test's application can start its own.
     */
    @After
    fun stop() = app.server.stop()

    @Test
    fun pttButtonAsksForTheFloor() {
        val group = app.openGroup(app.home(), "Dispatch")
        val ptt = group.requireView().findViewById<ImageButton>(R.id.event_ptt)
        val pttManager = app.component.exposePTTManager()

        // Down then up, each followed by a wait, because the PTT state changes only after the
        // server answers.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        app.idleUntil { pttManager.pttState != PTTManager.PTTState.NotPressed }
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        app.idleUntil { pttManager.pttState == PTTManager.PTTState.NotPressed }
    }

    @Test
    fun textBoxSendsToTheGroupButNotEmptyText() {
        val group = app.openGroup(app.home(), "Dispatch")
        val field = group.requireView().findViewById<EditText>(R.id.event_control_text_field)
        val send = group.requireView().findViewById<ImageButton>(R.id.event_control_text_send)
        val dataController = app.component.exposeWSDKDataController()
        // texts() re-reads the events on each call, so the waits below see new arrivals.
        fun texts() = dataController.getEvents(group.renderable).filterIsInstance<WSDKTextEvent>().map { it.content }
        // The data controller sends nothing until the members' list has named the user's own endpoint.
        app.idleUntil { dataController.selfEndpoint != null }

        // The first click has an empty field and must send nothing; that is why exactly one text
        // is expected below.
        send.performClick()
        field.setText("on my way")
        send.performClick()
        app.idleUntil { texts().isNotEmpty() }
        assertEquals(listOf("on my way"), texts())
        // The field is cleared after a successful send.
        assertEquals("", field.text.toString())
        val feed = group.requireView().findViewById<ListView>(R.id.feed_listview)
        // The count check stops getItem from being called with -1 while the feed is still empty.
        app.idleUntil { feed.adapter.count > 0 && feed.adapter.getItem(feed.adapter.count - 1) is WSDKTextEvent }
        assertEquals("on my way", (feed.adapter.getItem(feed.adapter.count - 1) as WSDKTextEvent).content)
    }

    @Test
    fun membersButtonListsTheGroupsMembers() {
        val home = app.home()
        val group = app.openGroup(home, "Dispatch")
        // The members icon opens FragmentGroupMembers under the tag "MEMBERS".
        group.requireView().findViewById<ImageView>(R.id.toolbar_members).performClick()
        app.idleUntil { (home.supportFragmentManager.findFragmentByTag("MEMBERS") as? FragmentGroupMembers)?.isResumed == true }
        val members = home.supportFragmentManager.findFragmentByTag("MEMBERS")!!.requireView().findViewById<ListView>(R.id.members_list)
        app.idleUntil { members.adapter.count > 0 }
        val names = (0 until members.adapter.count).map { (members.adapter.getItem(it) as WSDKEndpoint).getDisplayName() }
        // names.toString() is the failure message, so a failure shows the whole list.
        assertTrue(names.toString(), "Ann Archer" in names)

        // Back to the group and on to home before the feed's posted scroll runs.
        home.onBackPressed()
        // Running the pending transaction makes the first back press take effect before the second
        // one is sent.
        home.supportFragmentManager.executePendingTransactions()
        home.onBackPressed()
        home.supportFragmentManager.executePendingTransactions()
        app.idleUntil { home.supportFragmentManager.findFragmentByTag("EVENT_GROUP") == null }
    }

    @Test
    fun toolbarShowsTheFrequencyPickedInTheList() {
        val group = app.openGroup(app.home(), "Dispatch")
        val title = group.requireView().findViewById<TextView>(R.id.toolbar_frequency_title)
        // The initial title comes from the server's frequency data; the picker then shows two
        // rows, and clicking the second one changes the title at once, with no wait.
        app.idleUntil { title.text.toString() == "Main 151.250" }
        group.requireView().findViewById<View>(R.id.toolbar_frequency_selection).performClick()
        val list = group.requireView().findViewById<RecyclerView>(R.id.frequency_list)
        app.idleUntil { list.childCount == 2 }
        list.getChildAt(1).findViewById<RadioButton>(R.id.frequency_item).performClick()
        assertEquals("Tactical 151.370", title.text.toString())
    }

    @Test
    fun muteButtonMutesTheGroup() {
        val group = app.openGroup(app.home(), "Dispatch")
        val channelManager = app.component.exposeChannelManager()
        group.requireView().findViewById<ImageView>(R.id.toolbar_mute).performClick()
        // Muting goes through the channel manager, so the test polls until it reports the group as
        // muted.
        app.idleUntil { channelManager.isChannelMuted(group.groupId) }
    }

    @Test
    fun emergencyButtonCountsDownAndRaisesTheEmergencyBanner() {
        val group = app.openGroup(app.home(), "Dispatch")
        // The emergency button starts ActivityEmergencyDialog rather than raising the emergency
        // directly.
        group.requireView().findViewById<ImageButton>(R.id.event_control_ptt_emergency).performClick()
        app.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val dialog = shadowOf(app).nextStartedActivity
        assertEquals(ActivityEmergencyDialog::class.java.name, dialog.component!!.className)

        // As Android 14 does for an app that targets it, the dialog's receivers must say whether
        // they are exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        try {
            Robolectric.buildActivity(ActivityEmergencyDialog::class.java, dialog).setup()
        } finally {
            // Cleared in finally so that later tests run without the export-flag check even if
            // setup throws.
            System.clearProperty("robolectric.validateReceiverExportFlags")
        }
        // Moves the looper clock 4 seconds so the dialog's countdown can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val emergencyManager = app.component.exposeEmergencyManager()
        app.idleUntil { emergencyManager.isInLocalEmergency() }
        val banners = group.requireView().findViewById<LinearLayout>(R.id.event_banner_holder)
        // The banner is added asynchronously once the emergency is local, so the test waits for a
        // child before reading its title.
        app.idleUntil { banners.childCount > 0 }
        assertEquals(app.getString(R.string.emergency_banner_title_local),
            banners.getChildAt(0).findViewById<TextView>(R.id.banner_title).text.toString())
    }

    @Test
    fun deactivatingTheGroupDuringTheCountdownCancelsTheEmergency() {
        val group = app.openGroup(app.home(), "Dispatch")
        group.requireView().findViewById<ImageButton>(R.id.event_control_ptt_emergency).performClick()
        app.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val dialog = Robolectric.buildActivity(ActivityEmergencyDialog::class.java, shadowOf(app).nextStartedActivity).setup().get()

        val channels = app.component.exposeChannelManager()
        // Activating every activated channel except this group deactivates just this group.
        channels.activateChannels(channels.getActivatedChannelsSorted().filter { it.channelId() != group.groupId })
        app.idleUntil { channels.getChannel(group.groupId)?.isActivated == false }
        // After the clock passes the countdown, the dialog must be finishing and no local
        // emergency may have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(dialog.isFinishing)
        assertFalse(app.component.exposeEmergencyManager().isInLocalEmergency())
    }
}
