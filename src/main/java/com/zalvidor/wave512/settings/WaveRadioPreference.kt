/*
 * Shows the entries of a WtcpList as a group of radio buttons and reports the tag of whichever
 * button gets checked to the change listener. Callers set values and the current selection before
 * the view is bound. While the group is built, the button whose identifier equals the selection is
 * checked. Channel entries use their own row layout and show their name but carry their identifier
 * string; other entries use their toString for both.
 */
package com.zalvidor.wave512.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList
import kotlin.math.absoluteValue

class WaveRadioPreference(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    lateinit var radioGroup: RadioGroup
        private set

    /**
     * Identifier of the chosen entry, compared with each button's tag as buttons are built and
     * updated by the check listener.
     */
    private var selectedOption: String? = null

    var values: WtcpList? = null

    override fun onBindView(view: View) {
        super.onBindView(view)

        radioGroup = view.findViewById(R.id.radio_preference_grouping_area) as RadioGroup
        initSelectionOptions()
    }

    private fun initSelectionOptions() {
        values?.let { values ->
            if (radioGroup.touchables != null && radioGroup.touchables.size < values.size()) {
                val scalingFactor = context.resources.displayMetrics.density
                val layoutParams = RadioGroup.LayoutParams(
                    context.resources.displayMetrics.widthPixels.toFloat().toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The bottom margin is 8 dp converted to pixels with the screen density; at
                    // density 2.0 that gives 16 px.
                    setMargins(35, 0, 0, (8 * scalingFactor).toInt())
                }
                val count = values.size()
                (0 until count).forEach { index ->
                    val inflater = LayoutInflater.from(context)
                    val radioItem = values.elementAt(index)
                    var radioButton =
                        inflater.inflate(R.layout.row_item_settings_radio_layout, null) as RadioButton

                    // Store the id as the string value.
                    var identifier = values.elementAt(index).toString()
                    // Store the name display value for the RadioButton to show.
                    var title = identifier
                    // Any Channel entry also turns on middle dividers for the whole group.
                    if (radioItem is Channel) {
                        radioGroup.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                        radioButton =
                            inflater.inflate(R.layout.row_item_settings_emergency_group, null) as RadioButton
                        // Channels are identified by their channel ID.
                        title = radioItem.name()
                        identifier = radioItem.identifierString()
                    }
                    radioButton.tag = identifier
                    radioButton.text = title
                    // The view id comes from the title's hash made non-negative, and the check
                    // listener finds the button again by this id.
                    radioButton.id = title.hashCode().absoluteValue

                    radioGroup.addView(radioButton, layoutParams)
                    // Checking happens before the listener is attached below, so the initial
                    // selection is not reported as a change.
                    if (identifier == selectedOption) {
                        radioButton.isChecked = true
                    }
                }

                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    val radioButton1 = group.findViewById<RadioButton>(checkedId)
                    selectedOption = radioButton1.tag.toString()
                    callChangeListener(selectedOption)
                }
            }
        }
    }

    /**
     * Only stores the identifier, which marks a button when the buttons are built and does nothing
     * to a group that is already filled.
     */
    fun setSelectedOption(selection: String?) {
        selectedOption = selection
    }
}
