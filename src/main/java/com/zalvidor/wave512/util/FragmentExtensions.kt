package com.zalvidor.wave512.util

import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    // Falls back to the activity's decor view when the fragment has no view.
    view?.let { activity?.hideKeyboard(it) } ?: activity?.window?.decorView?.let { activity?.hideKeyboard(it) }
}
