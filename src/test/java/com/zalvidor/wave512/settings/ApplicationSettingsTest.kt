/*
 * Robolectric tests that drive the settings screens of a signed-in user the way a user does, then
 * check the stored value, the server state or the activity that gets started. Each test calls
 * open() to sign in and start ActivitySettings on a chosen fragment. It then calls tap() on rows
 * by preference key, and list() is looked up again on every tap. So a tap that puts a sub-screen
 * in the container sends the next tap into that sub-screen. Tests share one StandInApp, whose
 * server and static PTT receiver are torn down in stop() after each test.
 */
package com.zalvidor.wave512.settings

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.preference.Preference
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalvidor.wave512.R
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.activities.ActivityWebView
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Reaches the ListView of the framework fragment in the settings container; the !! throws if that
 * fragment has no view yet.
 */
@Suppress("DEPRECATION")
internal fun ActivitySettings.list() =
    fragmentManager.findFragmentById(R.id.activitysettings_container_view).view!!.findViewById<ListView>(android.R.id.list)

/** Taps the row of a preference, as the user does. */
internal fun ActivitySettings.tap(key: String) {
    val list = list()
    // first throws NoSuchElementException when no row carries the key, so a missing or hidden
    // preference fails the test here.
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
    list.performItemClick(list, position, list.adapter.getItemId(position))
    // Runs what the click posted, such as a fragment swap or a dialog, so the caller sees its
    // effects at once.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The settings screens of a signed-in user (ann, on the stand-in server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ApplicationSettingsTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() {
        app.server.stop()
        // A home screen's hard PTT receiver stays in the factory's statics, bound to this run's
        // PTTManager; drop it so that later tests register their own.
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(app)
        // The field is static, so set takes null as its receiver; clearing it lets the next test's
        // home screen build a fresh receiver.
        PTTButtonReceiverFactory::class.java.getDeclaredField("mPttButtonReceiver").apply { isAccessible = true }.set(null, null)
    }

    private fun open(fragmentKey: String): ActivitySettings {
        // Both calls run before the activity exists, so the screen starts with a signed-in
        // session.
        app.component.exposeLoginFlow()
        app.signIn()
        // The extra picks which settings fragment the activity puts in its container.
        val intent = Intent(app, ActivitySettings::class.java).putExtra("settings_fragment_key", fragmentKey)
        // setup() takes the activity through create, start and resume; the idle after it runs the
        // fragment transaction.
        val activity = Robolectric.buildActivity(ActivitySettings::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * True only if a row with the key is in the adapter right now, so a preference that is hidden
     * counts as not shown.
     */
    private fun ActivitySettings.shows(key: String) =
            list().let { list -> (0 until list.adapter.count).any { (list.adapter.getItem(it) as? Preference)?.key == key } }

    /** A setting is saved where the session code reads it. */
    @Test
    fun errorVibrationSettingIsSavedForThePlatformManager() {
        val preferences = app.component.exposeWSDKPreferences()
        val before = preferences.getErrorVibrateEnabled()
        val settings = open("fragment_settings_application")

        // The first tap opens the alerts sub-screen, and the second finds its row there.
        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_ALERTS_KEY)
        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_ERROR_VIBRATE_KEY)

        // The check compares against the value read before, so it holds whatever the stored
        // default is.
        assertEquals(!before, preferences.getErrorVibrateEnabled())
    }

    /** Unticking a talk group deactivates it on the server. */
    @Test
    fun untickingATalkGroupDeactivatesIt() {
        val channels = app.component.exposeChannelManager()
        val yard = ChannelId.create(102)
        val settings = open("fragment_settings_application")
        // Waits until the talk group is active, so the untick below is a real change and not a
        // no-op.
        app.idleUntil { channels.getChannel(yard)?.isActivated == true }

        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_TALKGROUP_KEY)
        // Talk group rows are keyed by the channel's identifier string, not by a constant.
        settings.tap(channels.getChannel(yard)!!.identifierString())

        app.idleUntil { channels.getChannel(yard)?.isActivated == false }
    }

    /** Sharing my location asks for the background declaration and turns sharing on. */
    @Test
    fun enablingLocationSharingShowsTheDeclarationAndTheInterval() {
        // Both location permissions are granted and location is on, so tapping the row leads
        // straight to the declaration and sharing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        val settings = open("fragment_settings_application")

        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_LOCATION_KEY)

        assertEquals(app.getString(R.string.location_permission_declaration_text),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Sharing turns on asynchronously, so the test waits for the preference flow before it
        // looks for the interval row.
        app.idleUntil { app.component.exposePreferenceProvider().locationSharingEnabled.value }
        assertTrue(settings.shows(FragmentSettingsApplicationConstants.PREFERENCE_LOCATION_SELECTION_KEY))
    }

    /** Once background location is granted from the declaration, the interval shows. */
    @Test
    fun grantingBackgroundLocationShowsTheInterval() {
        // Only fine location is granted here, so tapping the row leaves background location to the
        // declaration's positive button.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val settings = open("fragment_settings_application")
        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_LOCATION_KEY)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Delivers the permission result straight to the fragment with request code 2, as if the
        // system prompt had been answered, and then idles so the screen can refresh.
        @Suppress("DEPRECATION")
        settings.fragmentManager.findFragmentById(R.id.activitysettings_container_view).onRequestPermissionsResult(2,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.shows(FragmentSettingsApplicationConstants.PREFERENCE_LOCATION_SELECTION_KEY))
    }

    /** The wired headset entry opens the headset PTT set-up. */
    @Test
    fun wiredHeadsetEntryOpensTheSetUp() {
        val settings = open("fragment_settings_application")

        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_WIRED_HEADSET_KEY)

        // The set-up screen is started for a result, so it shows up in the for-result queue and
        // not in the plain started-activity queue.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ActivityWiredHeadset::class.java.name, started.intent.component?.className)
        // The set-up activity is built from the intent the settings screen made, so any extras it
        // carries reach it.
        val setUp = Robolectric.buildActivity(ActivityWiredHeadset::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(setUp.supportFragmentManager.findFragmentByTag("wired_headset_setup")!!.isAdded)
    }

    /** Choosing another profile, once confirmed on the home screen, signs in again with it. */
    @Test
    fun choosingAnotherProfileSignsInAgainWithIt() {
        val session = app.component.exposeSessionManager()
        val settings = open("fragment_settings_application")
        // The home screen is built only to receive the settings result and show the confirmation.
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        assertEquals("1", session.getSelectedProfile()?.profileId())

        settings.tap(FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_KEY)
        val list = settings.list()
        // getView makes the profile selector's row directly from the adapter, so the radio buttons
        // exist even without a layout pass.
        val options = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as? Preference)?.key == FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_SELECTION_KEY
        }.let { list.adapter.getView(it, null, list) }
        options.findViewWithTag<RadioButton>("Field").performClick()
        // Hands the settings screen's result code and intent to the home screen as the reply to
        // REQUEST_SETTINGS, and the home screen then shows the confirmation dialog.
        shadowOf(home).callOnActivityResult(ActivityHome.REQUEST_SETTINGS, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The test passes only when the new session is signed in and its profile id has moved from
        // "1" to "2".
        app.idleUntil { session.getState() is SignedIn && session.getSelectedProfile()?.profileId() == "2" }
    }

    /** The about page names the server and opens the legal notices. */
    @Test
    fun aboutPageShowsTheServerAndOpensTheLegalNotices() {
        val about = open("fragment_settings_about")
        @Suppress("DEPRECATION")
        val fragment = about.fragmentManager.findFragmentById(R.id.activitysettings_container_view) as FragmentSettingsAbout
        @Suppress("DEPRECATION")
        assertEquals(app.component.exposeSessionManager().currentServerAddress, fragment.findPreference("screen_account_server").summary)

        about.tap("screen_legal_info")

        assertEquals(ActivityWebView::class.java.name, shadowOf(about).nextStartedActivity.component?.className)
    }
}
