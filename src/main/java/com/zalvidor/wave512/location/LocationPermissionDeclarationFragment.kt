/*
 * Shows a non-cancelable alert with a location permission declaration message and two buttons, OK
 * and disable. Building the dialog clears the session controller's show-during-session flag and
 * sets the stored preference to true. Only the disable button sets that preference back to false.
 * On any dismissal, the hosting activity is notified if it implements OnDismissListener.
 */
package com.zalvidor.wave512.location

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import javax.inject.Inject

class LocationPermissionDeclarationFragment : DialogFragment() {
    interface OnDismissListener {
        fun onLocationPermissionDeclarationDismissed()
    }

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var waveSessionController: WaveSessionController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs in onCreate so both fields are set before onCreateDialog reads them.
        ApplicationWave.getInstance().component.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        waveSessionController.setShowLocationPermissionDeclarationDuringSession(false)
        preferences.showLocationPermissionDeclaration = true

        // Because the dialog is not cancelable, back presses and outside touches do not close it,
        // so it closes only through its two buttons.
        isCancelable = false

        return AlertDialog.Builder(requireContext())
                .setMessage(R.string.location_permission_declaration_text)
                .setNeutralButton(R.string.location_permission_declaration_disable_button) { _, _ ->
                    preferences.showLocationPermissionDeclaration = false
                    dismiss()
                }
                .setPositiveButton(R.string.OK) { _, _ ->
                    dismiss()
                }
                .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity

        if (activity is OnDismissListener) {
            activity.onLocationPermissionDeclarationDismissed()
        }
    }
}
