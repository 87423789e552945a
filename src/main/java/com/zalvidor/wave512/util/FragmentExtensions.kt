package com.zalvidor.wave512.util

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    // Falls back to the activity's decor view when the fragment has no view.
    view?.let { activity?.hideKeyboard(it) } ?: activity?.window?.decorView?.let { activity?.hideKeyboard(it) }
}

/**
 * Hides the soft keyboard that the given view has open.
 */
fun Context.hideKeyboard(view: View) = Utils.hideSoftInput(this, view)
