/*
 * Single shared click handler that closes the dialog on any button.
 */
package com.zalvidor.wave512.settings

import android.content.DialogInterface

object TooManyGroupsDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
