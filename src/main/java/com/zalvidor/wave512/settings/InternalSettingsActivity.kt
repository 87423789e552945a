/*
 * Hosts the internal settings screens in one container. It shows the list fragment first, and when
 * a preference names a fragment it swaps that fragment in on the back stack and puts the
 * preference's title in the toolbar. The title is saved with the instance state and goes back to
 * the default once the back stack empties.
 */
package com.zalvidor.wave512.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.zalvidor.wave512.R

private const val INTERNAL_SETTINGS_TITLE = "Internal Settings"
private const val STATE_TITLE = "internal_settings_title"

class InternalSettingsActivity : AppCompatActivity(R.layout.activity_internal_settings),
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            setNavigationOnClickListener { onBackPressed() }
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // After recreation the saved title is used, so a subscreen keeps its heading; on a
            // fresh start the default is shown.
            title = savedInstanceState?.getCharSequence(STATE_TITLE) ?: INTERNAL_SETTINGS_TITLE
        }

        // Only on a fresh start: after recreation the fragment manager restores the current
        // fragment itself, and replacing it here would put the list back in place of a restored
        // subscreen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.settings_container, InternalSettingsListFragment())
                    .commit()
        }

        supportFragmentManager
                .addOnBackStackChangedListener(object :
                        FragmentManager.OnBackStackChangedListener {
                    override fun onBackStackChanged() {
                        supportFragmentManager.apply {
                            // An empty back stack means the list fragment is showing again, so the
                            // default title replaces the one set in onPreferenceStartFragment.
                            if (backStackEntryCount == 0) {
                                supportActionBar?.title = INTERNAL_SETTINGS_TITLE
                            }
                        }
                    }

                })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate, so the toolbar title survives rotation or process recreation.
        outState.putCharSequence(STATE_TITLE, supportActionBar?.title)
    }

    override fun onPreferenceStartFragment(
            caller: PreferenceFragmentCompat,
            pref: Preference
    ): Boolean {
        // pref.fragment holds a fully qualified class name, as set by
        // InternalSettingsListFragment, and the fragment factory builds it through this activity's
        // class loader.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                pref.fragment
        )
        supportActionBar?.apply { title = pref.title }
        // Added to the back stack so that back returns to the list, which in turn fires the
        // listener that restores the title.
        supportFragmentManager.beginTransaction().replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit()

        // True tells the preference library that this activity has handled the fragment switch.
        return true
    }
}
