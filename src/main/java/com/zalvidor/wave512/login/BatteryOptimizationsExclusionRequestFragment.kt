/*
 * Shows a login error dialog about battery optimizations. OK asks the LoginViewModel to request an
 * exclusion, and cancel dismisses the dialog while allowing state loss. The view model comes from
 * a per-fragment LoginComponent, built on the application component with a LoginModule for the
 * host activity.
 */
package com.zalvidor.wave512.login

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.login.inject.DaggerLoginComponent
import com.zalvidor.wave512.login.inject.LoginModule
import javax.inject.Inject

class BatteryOptimizationsExclusionRequestFragment : DialogFragment() {

    @Inject
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The component is built in onCreate, where requireActivity is valid, and before
        // onCreateDialog uses viewModel.
        DaggerLoginComponent.builder()
                .applicationComponent(ApplicationWave.getInstance().component)
                .loginModule(LoginModule(requireActivity()))
                .build()
                .inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_error_title)
                .setMessage(R.string.login_error_doze_enabled)
                .setPositiveButton(R.string.OK) { _, _ -> viewModel.requestBatteryOptimizationsExclusion() }
                .setNegativeButton(R.string.cancel) { _, _ -> dismissAllowingStateLoss() }
                .create()
    }
}
