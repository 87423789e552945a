/*
 * Checks that the select-next-channel broadcast steps through the talk groups only while the
 * channel-select setting is on. The test signs in through the form on a device model that has
 * channel keys and waits for at least two groups. It then opens the settings screen from the home
 * screen's popup menu and finds the setting's checkbox. With the setting off, one step must leave
 * nothing selected. With it back on, two steps must select the second group.
 */
package com.zalvidor.wave512.receivers

import android.content.Intent
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentHome
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.settings.ActivitySettings
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants
import com.zalvidor.wave512.settings.tap
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The channel-step broadcast (rocker key, Bluetooth button) walks the talk groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ChannelStepTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()
    @Test
    fun nextChannelBroadcastSelectsTheNextGroup() {
        // A device with the channel keys, signed in through the form (Robolectric resets the model per test).
        ShadowBuild.setModel(DeviceConstants.LEX_L11)
        app.signInThroughForm()
        val groups = app.component.exposeWSDKDataController().groups
        // At least two groups are needed, because the final assertion reads groups[1].
        app.idleUntil { groups.size >= 2 }
        val channels = app.component.exposeChannelManager()
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        (home.supportFragmentManager.findFragmentByTag("HOME") as FragmentHome).popupMenu!!.menu.performIdentifierAction(R.id.menu_app_settings, 0)
        // nextStartedActivity consumes the intent that the menu action started, so the settings
        // activity is built exactly as the app launched it.
        val settings = Robolectric.buildActivity(ActivitySettings::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val key = FragmentSettingsApplicationConstants.PREFERENCE_ENABLE_CHANNEL_SELECT
        val box = (settings.fragmentManager.findFragmentById(R.id.activitysettings_container_view) as PreferenceFragment).findPreference(key) as CheckBoxPreference
        // Sends an ordered broadcast limited to the app's package and requiring the select-channel
        // permission, then idles the main looper so the receiver's work is done before any
        // assertion.
        fun next() {
            app.sendOrderedBroadcast(Intent("com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL").setPackage(app.packageName),
                    "com.zalvidor.wave512.permission.SELECT_CHANNEL")
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The setting is expected to start enabled, so the first tap turns it off.
        assertTrue(box.isChecked)

        settings.tap(key)
        next()
        // blockingFirst reads the current selection; an empty Optional means the step was ignored
        // while the setting was off.
        assertFalse(channels.getAndObserveSelectedChannel().blockingFirst().isPresent)

        // A second tap re-enables the setting; the two steps below start from no selection.
        settings.tap(key)
        repeat(2) { next() }

        // nothing selected: the first step takes the first group, the second the next one
        val selected = channels.getAndObserveSelectedChannel().blockingFirst().get()
        // The expected channel is looked up through the manager by the second group's identifier.
        assertEquals(channels.getChannel(groups[1].identifier), selected)
    }
}
