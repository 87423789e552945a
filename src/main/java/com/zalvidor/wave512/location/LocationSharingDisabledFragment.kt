/*
 * Shows a non-cancelable alert saying location sharing is disabled because background location
 * permission is missing, with only an OK button. After dismissal, a hosting activity that
 * implements OnRequestBackgroundLocationPermissionListener is asked to request that permission.
 */
package com.zalvidor.wave512.location

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.R

class LocationSharingDisabledFragment : DialogFragment() {
    interface OnRequestBackgroundLocationPermissionListener {
        fun onRequestBackgroundLocationPermission()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false

        return AlertDialog.Builder(requireContext())
                .setMessage(R.string.location_sharing_disabled_missing_background_location_permission)
                .setPositiveButton(R.string.OK) { _, _ ->
                    dismiss()
                }
                .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity

        // An activity that does not implement the listener gets no callback after dismissal.
        if (activity is OnRequestBackgroundLocationPermissionListener) {
            activity.onRequestBackgroundLocationPermission()
        }
    }
}
