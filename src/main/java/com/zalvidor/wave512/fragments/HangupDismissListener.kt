/*
 * A dialog click listener that only dismisses the dialog it belongs to.
 */
package com.zalvidor.wave512.fragments

import android.content.DialogInterface

internal object HangupDismissListener : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, arg1: Int) {
        d.dismiss()
    }
}
