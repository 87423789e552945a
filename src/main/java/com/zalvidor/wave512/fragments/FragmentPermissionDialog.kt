package com.zalvidor.wave512.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.R

/**
 * Presents an AlertDialog to the user with a positive button that requests permission
 * when pressed.
 */
class FragmentPermissionDialog : DialogFragment() {
    companion object {
        private const val KEY_MESSAGE = "messageResource"
        private const val KEY_PERMISSIONS = "permissions"
        private const val KEY_REQUEST_CODE = "requestCode"

        /**
         * Creates a new instance of [FragmentPermissionDialog].
         *
         * @param messageResource the string resource id to show to the user
         * @param permissions an array of permission values to request. This is directly passed into
         * [Fragment.requestPermissions]
         * @param requestCode an integer request code you provide to identify this permission request.
         * This is directly passed into [Fragment.requestPermissions]
         */
        @JvmStatic
        fun newInstance(
            @StringRes messageResource: Int,
            permissions: Array<String>,
            @IntRange(from = 0) requestCode: Int,
        ) = FragmentPermissionDialog()
            .apply {
                // Arguments live in a Bundle so they survive when the framework re-creates the
                // fragment through its no-argument constructor.
                arguments = bundleOf(
                    KEY_MESSAGE to messageResource,
                    KEY_PERMISSIONS to permissions,
                    KEY_REQUEST_CODE to requestCode
                )
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fails with IllegalArgumentException if the fragment was created without newInstance or
        // if any of the three keys is missing.
        require(
            arguments?.let {
                it.containsKey(KEY_MESSAGE) &&
                        it.containsKey(KEY_PERMISSIONS) &&
                        it.containsKey(KEY_REQUEST_CODE)
            } ?: false,
        ) { "${FragmentPermissionDialog::class.java.simpleName} used without required arguments" }

        // The back key and outside taps can't close the dialog, so OK is the only way out.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments!!.getInt(KEY_MESSAGE))
            .setPositiveButton(R.string.OK) { _, _ ->
                if (isAdded) {
                    // Permission results go to the parent fragment's callback under this request
                    // code. requireParentFragment throws if this dialog is not nested in a
                    // fragment.
                    requireParentFragment().requestPermissions(
                        arguments!!.getStringArray(KEY_PERMISSIONS)!!,
                        arguments!!.getInt(KEY_REQUEST_CODE),
                    )
                }
            }
            .create()
    }
}
