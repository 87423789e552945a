/*
 * Robolectric tests for the debug log screen and the internal settings screens. The refresh test
 * polls toasts because each log load runs in the background and ends with a toast. The MDM test
 * edits an override in the internal MDM fragment and reads it back through the app's restrictions
 * manager, the same object the rest of the app uses.
 */
package com.zalvidor.wave512.settings

import android.os.Looper
import android.widget.ListView
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The debug and internal settings screens. */
@RunWith(RobolectricTestRunner::class)
class InternalSettingsTest {

    @Test
    fun debugLogScreenOpensOnItsLog() {
        val activity = Robolectric.buildActivity(ActivityDebug::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.debug_title), activity.supportActionBar!!.title)
        // A non-null adapter shows that the list was bound when the activity was set up.
        assertNotNull(activity.findViewById<ListView>(R.id.activitydebug_list).adapter)
    }

    /** Refreshing the log shows it once, in place of the rows already on screen. */
    @Test
    fun debugLogRefreshReplacesTheRowsShown() {
        val activity = Robolectric.buildActivity(ActivityDebug::class.java).setup().get()
        // Each load ends with a toast that gives its time and length.
        fun loaded(toasts: Int) {
            val end = System.currentTimeMillis() + 10_000
            while (ShadowToast.shownToastCount() <= toasts && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        // Waits for the first load's toast, so rows counts a completed load.
        loaded(0)
        val rows = activity.findViewById<ListView>(R.id.activitydebug_list).adapter.count

        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        // The refresh is done once a second toast has appeared.
        loaded(1)

        // An equal count shows the rows were replaced: if the first load gave 30 rows, a refresh
        // that appended would show 60.
        assertEquals(rows, activity.findViewById<ListView>(R.id.activitydebug_list).adapter.count)
    }

    /** The internal MDM screen overrides a managed-configuration value for the app. */
    @Test
    fun mdmOverrideReachesTheRestrictionsTheAppReads() {
        val app = RuntimeEnvironment.getApplication() as ApplicationWave
        val activity = Robolectric.buildActivity(InternalSettingsActivity::class.java).setup().get()
        val list = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        // The first entry of the internal list opens the MDM fragment in the same container.
        list.preferenceScreen.getPreference(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val mdm = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as InternalMDMSettingsFragment
        mdm.findPreference<EditTextPreference>("ServerAddress")!!.text = "10.1.2.3"
        // The override counts only once its switch, keyed by the value's key plus the suffix, is
        // on; both are set before the restrictions are read.
        mdm.findPreference<SwitchPreferenceCompat>("ServerAddress" + InternalMDMSettingsRestrictionsManager.PREFERENCE_ENABLED_SUFFIX)!!.isChecked = true

        val restrictions = app.component.exposeInternalMDMSettingsRestrictionsManager().getApplicationRestrictions()
        assertEquals("10.1.2.3", restrictions.getString("ServerAddress"))
    }
}
