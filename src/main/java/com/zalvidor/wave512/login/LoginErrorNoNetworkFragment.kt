package com.zalvidor.wave512.login

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.login.inject.DaggerLoginComponent
import com.zalvidor.wave512.login.inject.LoginModule

import javax.inject.Inject

/**
 * Dialog fragment shown when login fails with a network error.
 */
class LoginErrorNoNetworkFragment : DialogFragment() {
    @Inject
    lateinit var viewModel: LoginViewModel

    /**
     * Injection happens here because the observer below and onCreateDialog both read the lateinit
     * viewModel, which throws if it is read before being set. The observer is registered here as
     * well: a dialog built in onCreateDialog has no fragment view, so onViewCreated never runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerLoginComponent.builder()
            .applicationComponent(ApplicationWave.getInstance().component)
            .loginModule(LoginModule(requireActivity()))
            .build()
            .inject(this)
        viewModel.uiState.observe(
            this,
            Observer { model: LoginUiModel ->
            if (model.showProgress || model.loggedIn) {
                // Closes once a retry starts or login succeeds; allowing state loss lets it close
                // even after the host state was saved.
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_error_no_network_title)
                .setMessage(R.string.login_error_no_network)
                .setPositiveButton(R.string.login_no_network_try_again) { di: DialogInterface?, i: Int ->
                    val loginValues = viewModel.uiValues.value!!
                    // Retries with the values last held in uiValues; the !! above throws if they
                    // were never set.
                    viewModel.login(loginValues.username, loginValues.password, loginValues.server)
                }
                .setNegativeButton(R.string.cancel) { di: DialogInterface?, i: Int -> dismissAllowingStateLoss() }
                .create()
        return dialog
    }
}
