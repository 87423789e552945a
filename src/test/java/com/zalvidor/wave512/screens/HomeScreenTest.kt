package com.zalvidor.wave512.screens

import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentHome
import com.zalvidor.wave512.screens.StandInApp.Companion.exactly
import com.zalvidor.wave512.thinclient.model.WSDKContactModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun groupsTabShowsTheSignedInUsersGroups() {
        val home = app.home()
        val list = home.findViewById<RecyclerView>(R.id.home_groups_recycler_view)
        // Without a measure and layout pass the RecyclerView has no children.
        list.measure(exactly(1000), exactly(2000))
        list.layout(0, 0, 1000, 2000)
        // mapNotNull skips rows with no name view; home() waits for 4 adapter items, yet only 2
        // names are expected.
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.home_group_row_name)?.text?.toString() }
        assertEquals(listOf("Dispatch", "Yard"), names)
    }

    @Test
    fun contactsRecentsAndMessagesTabsListTheirRows() {
        val home = app.home()
        val pager = home.findViewById<ViewPager>(R.id.home_view_pager)
        // Four pages; the positions come from FragmentHome's constants.
        assertEquals(4, pager.adapter!!.count)

        // The contacts are the data file's users from the address book (ann's own row marked Me).
        pager.currentItem = FragmentHome.pagerPositionContacts
        // The lambda re-reads the adapter on each call; orEmpty covers a list that is not inflated
        // yet, and filterIsInstance drops rows that are not contacts.
        val contacts = { home.findViewById<ListView>(R.id.contacts_listview)?.adapter?.let { a -> (0 until a.count).map { a.getItem(it) } }.orEmpty().filterIsInstance<WSDKContactModel>() }
        app.idleUntil { contacts().isNotEmpty() }
        assertEquals(listOf("Ann Archer", "Bob Baker", "Carl Cole"), contacts().map { it.name })

        pager.currentItem = FragmentHome.pagerPositionRecent
        // The elvis binds tighter than the comparison, so a list that does not exist yet counts as
        // 0 and the wait continues.
        app.idleUntil { home.findViewById<ListView>(R.id.recents_listview)?.adapter?.count ?: 0 > 0 }

        pager.currentItem = FragmentHome.pagerPositionMessages
        // The messages page is created lazily, so the test waits only for its list to exist and
        // then expects it to be empty.
        app.idleUntil { home.findViewById<ListView>(R.id.unseenp2p_listview) != null }
        assertEquals(0, home.findViewById<ListView>(R.id.unseenp2p_listview).adapter.count)
    }

    /** One press of volume up, its key down and key up, raises the app's stream one step. */
    @Test
    fun volumeUpPressRaisesTheAppStreamOneStep() {
        val home = app.home()
        val audio = app.getSystemService(AudioManager::class.java)
        val stream = app.component.exposeWAVEAudioManager().volumeStreamType.value
        // Starting at 5, one down-and-up of volume up must give exactly 6 on the app's stream
        // type.
        audio.setStreamVolume(stream, 5, 0)

        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))

        assertEquals(6, audio.getStreamVolume(stream))
    }

    @Test
    fun signInEndingAfterTheHomeScreenOpensAddsTheMessagesPage() {
        // The home screen is built before sign-in, so the messages page has to be added when the
        // sign-in completes later.
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        app.signIn()
        val pager = home.findViewById<ViewPager>(R.id.home_view_pager)
        pager.currentItem = FragmentHome.pagerPositionMessages
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(home.findViewById<ListView>(R.id.unseenp2p_listview))
    }

    @Test
    fun storedStartStateTwoMovesTheHomeScreenToTheBack() {
        // With a stored start state of 2, opening home moves the task to the back and stores 1.
        app.component.exposeWSDKPreferences().startState = 2
        val home = app.home()
        assertTrue(shadowOf(home).isTaskMovedToBack)
        assertEquals(1, app.component.exposeWSDKPreferences().startState)
    }

    @Test
    fun signOutMenuSignsOutAndShowsTheLoginScreen() {
        val home = app.home()
        val menu = (home.supportFragmentManager.findFragmentByTag("HOME") as FragmentHome).popupMenu!!.menu
        // The sign-out menu item must finish home and start ActivityMain.
        menu.performIdentifierAction(R.id.menu_sign_out, 0)
        app.idleUntil { home.isFinishing }
        assertEquals(ActivityMain::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
