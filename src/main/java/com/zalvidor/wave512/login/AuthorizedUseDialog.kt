/*
 * Shows a non-cancelable accept/decline dialog whose message arrives through the argument bundle
 * set by newInstance. Each answer goes first to the injected LoginFlow and then to the hosting
 * activity. That activity must implement AuthorizedUseDialogListener, or the cast throws.
 */
package com.zalvidor.wave512.login

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import javax.inject.Inject

class AuthorizedUseDialog : DialogFragment() {


    companion object {

        /**
         * Stores the message under ARG_MESSAGE so it survives fragment recreation, and
         * onCreateDialog reads it back with requireArguments.
         */
        @JvmStatic
        fun newInstance(message: String) =
                AuthorizedUseDialog().apply {
                    arguments = bundleOf(
                            ARG_MESSAGE to message
                    )
                }
    }

    @Inject
    lateinit var loginFlow: LoginFlow

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection runs in onAttach, before onCreateDialog, so loginFlow is ready when either
        // button fires.
        ApplicationWave.getInstance().component.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false

        return AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.accept
                ) { _, _ ->
                    loginFlow.onAuthorizedUseAccepted()
                    requireActivity().let { (it as AuthorizedUseDialogListener).onAuthorizedUseAccepted() }
                }
                .setNegativeButton(R.string.decline
                ) { _, _ ->
                    loginFlow.onAuthorizedUseDeclined()
                    requireActivity().let { (it as AuthorizedUseDialogListener).onAuthorizedUseDeclined() }
                }
                .create()
    }

    /**
     * A cancel is reported to LoginFlow and the activity the same way as the decline button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        loginFlow.onAuthorizedUseDeclined()
        requireActivity().let { (it as AuthorizedUseDialogListener).onAuthorizedUseDeclined() }
    }
}
