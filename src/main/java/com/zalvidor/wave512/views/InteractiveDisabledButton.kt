/*
 * A button that can look disabled by taking its theme's disabled text color while staying
 * clickable; callers read fakeEnabled to decide how to handle a click.
 */
package com.zalvidor.wave512.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Custom button that may show itself as "disabled" while retaining its clickability
 */
class InteractiveDisabledButton(context: Context, attributeSet: AttributeSet) : AppCompatButton(context, attributeSet) {
    /**
     * Both colors are read once from the inflated text colors, with 1 as the fallback color.
     */
    private val enabledColor = textColors.getColorForState(intArrayOf(android.R.attr.state_enabled), 1)
    private val disabledColor = textColors.getColorForState(intArrayOf(-android.R.attr.state_enabled), 1)
    var fakeEnabled = true
        private set

    /**
     * Only the text color changes; the real enabled state is left as it is.
     */
    fun pretendEnabled(enabled: Boolean) {
        fakeEnabled = enabled
        setTextColor(if (enabled) enabledColor else disabledColor)
    }
}
