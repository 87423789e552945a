/*
 * Groups check box preferences together with a separate list of channel IDs, giving each box a
 * common layout as it is added. The two lists are filled independently, and nothing here ties an
 * entry of one list to an entry of the other.
 */
package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

/**
 * Data structure to encapsulate a group of check box preferences and their supplemental data
 * collection.
 */
class WAVECheckBoxPreferenceCollection {
    val checkBoxes: MutableList<CheckBoxPreference> = mutableListOf()
    private val supplementalData: MutableList<ChannelId> = mutableListOf()

    /**
     * Returns a new list of the boxes checked at call time, in the order they were added.
     */
    fun getSelectedPreferences(): List<CheckBoxPreference> =
        checkBoxes.filter { element -> element.isChecked }

    /**
     * Returns the backing list itself as a read-only view, so later additions show up in it.
     */
    fun getSupplementalData(): List<ChannelId> = supplementalData

    fun addCheckBoxPreference(preference: CheckBoxPreference) {
        preference.setLayoutResource(R.layout.preference_default_layout)
        checkBoxes.add(preference)
    }

    fun addSupplementalData(data: ChannelId) {
        supplementalData.add(data)
    }

    fun size() = checkBoxes.size
}
