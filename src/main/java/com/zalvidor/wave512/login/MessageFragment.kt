/*
 * Shows an alert dialog whose title, message and positive-button label all come from navigation
 * arguments; tapping the button only dismisses it.
 */
package com.zalvidor.wave512.login

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs

class MessageFragment : DialogFragment() {

    /**
     * Read lazily from the fragment's arguments on first access, which happens in onCreateDialog.
     */
    private val args: MessageFragmentArgs by navArgs()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(args.title)
            .setMessage(args.message)
            .setPositiveButton(args.positiveButton) { _, _ ->
                dismiss()
            }
            .create()
    }
}
