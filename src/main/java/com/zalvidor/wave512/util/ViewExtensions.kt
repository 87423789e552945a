/*
 * Small View helpers: a lambda-based text-change listener, an input-type setter that skips equal
 * values, and a call that moves accessibility focus to a view.
 */
package com.zalvidor.wave512.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

/**
 * Each call registers a fresh anonymous watcher that callers cannot later remove, so repeated
 * calls stack callbacks. Only the after-change hook forwards, passing the whole current text.
 */
fun TextView.afterTextChanged(callback: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable?) {
            callback(editable.toString())
        }
    })
}

/**
 * Sets the input type only if it differs from the current one.
 */
fun TextView.setInputTypeIfDifferent(newInputType: Int) {
    if (this.inputType != newInputType) {
        this.inputType = newInputType
    }
}

fun View.setFocusForAccessibility() {
    // Accessibility focus moves first, then a selection event is sent so screen readers pick up
    // the view; the action takes no arguments, hence null.
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
}
