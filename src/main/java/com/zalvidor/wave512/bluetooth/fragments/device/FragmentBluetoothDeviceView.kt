/*
 * Shows the details of one Bluetooth device, read from an activity-scoped view model, and passes
 * user actions to a presenter. onAttach injects dependencies and builds the presenter only when a
 * device exists; otherwise it pops the back stack, and every later presenter call becomes a no-op
 * through null-safe calls. onViewCreated fills the address, title, auto-pair and disconnect
 * controls, then starts a device-info query. onStop halts that work and onResume restarts it,
 * using queryStopped so the first resume does not query twice. Signal and battery callbacks are
 * posted to the UI thread before they touch views.
 */
package com.zalvidor.wave512.bluetooth.fragments.device

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class FragmentBluetoothDeviceView : Fragment(), FragmentBluetoothDeviceContract.View {

	private var presenter: FragmentBluetoothDevicePresenter? = null
	/**
	 * Scoped to the activity, so device is whatever another screen stored in the shared view model
	 * before this fragment opened.
	 */
	private val viewModel: BluetoothDeviceViewModel by activityViewModels()
	var bluetoothDisconnectWarningDialog: AlertDialog? = null
	/**
	 * Set in onStop so the next onResume queries again; it stays false on the first resume because
	 * onViewCreated has already queried.
	 */
	private var queryStopped = false

	private val device: WAVEBluetoothDevice?
		get() = viewModel.device

	override fun onAttach(context: Context) {
		super.onAttach(context)
		val component = DaggerFragmentBluetoothDeviceComponent.builder()
			.applicationComponent((requireActivity().application as ApplicationWave).component)
			.build()

		component.inject(this)

		// With no device the presenter stays null, so every presenter?. call in this class does
		// nothing.
		if (device == null) {
			Log.d("BT device not available, popping back stack")
			parentFragmentManager.popBackStack()
		} else {
			presenter = FragmentBluetoothDevicePresenter(context, this, component, device!!)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_bluetooth_device, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		initToolbar()

		view.findViewById<TextView>(R.id.bluetooth_details_address)?.text = device?.address

		// The auto-pair row is shown only for a connected device.
		view.findViewById<FrameLayout>(R.id.bluetooth_details_auto_pair_holder)?.visibility =
			if (device?.isConnected == true) View.VISIBLE else View.GONE
		// The initial state is set before the listener below is attached, so it does not reach the
		// presenter.
		view.findViewById<CheckBox>(R.id.bluetooth_details_auto_pair_checkbox)?.isChecked =
			device?.isAutoPair == true

		view.findViewById<CheckBox>(R.id.bluetooth_details_auto_pair_checkbox)?.buttonTintList =
			ContextCompat.getColorStateList(
				requireContext(),
				R.color.row_item_bluetooth_device_states
			)


		// Tapping the title flips the checkbox, which fires the change listener just as a direct
		// tap would.
		view.findViewById<TextView>(R.id.bluetooth_details_auto_pair_title)
			?.setOnClickListener { view.findViewById<CheckBox>(R.id.bluetooth_details_auto_pair_checkbox)?.isChecked =
					view.findViewById<CheckBox>(R.id.bluetooth_details_auto_pair_checkbox)?.isChecked == false
			}

		view.findViewById<CheckBox>(R.id.bluetooth_details_auto_pair_checkbox)?.setOnCheckedChangeListener { _, isChecked ->
			Log.d("Auto pair check changed: $isChecked ${device?.name}")
			// The presenter receives the device address when checked and null when unchecked.
			presenter?.onAutoPairClicked(if (isChecked) device?.address else null)
		}

		view.findViewById<TextView>(R.id.bluetooth_details_disconnect_title)?.visibility =
			if (device?.isConnected == true) View.VISIBLE else View.GONE
		view.findViewById<TextView>(R.id.bluetooth_details_disconnect_title)
			?.setOnClickListener {
				// The dialog is built on the first tap and reused afterwards.
				if (bluetoothDisconnectWarningDialog == null) {
					bluetoothDisconnectWarningDialog = AlertDialog.Builder(activity as AppCompatActivity).apply {
						setTitle(getString(R.string.warning))
						setMessage(getString(R.string.bluetooth_disconnect_warning))
						setPositiveButton(R.string.bluetooth_ok) { dialog, _ ->
							presenter?.onDisconnectClicked()
							dialog.dismiss()
							// After a confirmed disconnect the screen closes.
							parentFragmentManager.popBackStack()
						}
						setNegativeButton(
							R.string.settings_bluetooth_press_hold_cancel_button,
							DialogInterface.OnClickListener { dialog, _ ->
								dialog.dismiss()
							}
						)
					}.create()
				}
				bluetoothDisconnectWarningDialog?.show()
			}

		presenter?.queryDeviceInfo()
	}

	override fun onResume() {
		super.onResume()
		if (queryStopped) {
			queryStopped = false
			presenter?.queryDeviceInfo()
		}
		// The banner holder is handed to the presenter on each resume and cleared again in onStop.
		presenter?.resumeBannerManager(requireView().findViewById<LinearLayout>(R.id.banner_holder))
	}

	override fun onStop() {
		super.onStop()
		presenter?.onStop()
		queryStopped = true
		presenter?.clearBannerManager(requireView().findViewById<LinearLayout>(R.id.banner_holder))
		// Dismissed so it is not left showing while the fragment is stopped; the instance stays
		// cached for the next tap.
		bluetoothDisconnectWarningDialog?.dismiss()
	}

	private fun initToolbar() {
		(activity as AppCompatActivity).run {
			// requireView is usable here because initToolbar is only called from onViewCreated.
			setSupportActionBar(requireView().findViewById(R.id.bluetooth_device_toolbar))
			supportActionBar?.setDisplayHomeAsUpEnabled(false)
			supportActionBar?.setDisplayShowTitleEnabled(false)
			supportActionBar?.setDisplayUseLogoEnabled(false)
		}


		requireView().findViewById<ImageView>(R.id.toolbar_bluetooth_scan)?.visibility = View.GONE
		requireView().findViewById<ProgressBar>(R.id.toolbar_bluetooth_progress)?.visibility =
			View.GONE

		// A missing or empty name keeps whatever title the layout already has.
		if (device?.name != null && device?.name!!.isNotEmpty()) {
			val titleTextView = requireView().findViewById<TextView>(R.id.toolbar_bluetooth_title)
			titleTextView?.text = device?.name
		}

		val backButton = requireView().findViewById<ImageView>(R.id.toolbar_bluetooth_back)
		backButton?.setOnClickListener {
			parentFragmentManager.popBackStackImmediate()
		}
	}

	override fun onSignalLevelChanged(drawableRes: Int) {
		activity?.runOnUiThread {
			// Skips the update if the fragment was removed before the posted block ran.
			if (isAdded) {
				requireView().findViewById<ConstraintLayout>(R.id.bluetooth_details_signal_holder).visibility =
					View.VISIBLE
				requireView().findViewById<ImageView>(R.id.bluetooth_details_signal)
					.setImageResource(drawableRes)

				// Each signal update requests another reading, so updates keep coming while the
				// fragment is added.
				presenter?.querySignalStrength()
			}
		}
	}

	override fun onBatteryLevelChanged(drawableRes: Int) {
		activity?.runOnUiThread {
			if (isAdded) {
				requireView().findViewById<ConstraintLayout>(R.id.bluetooth_details_battery_holder).visibility =
					View.VISIBLE
				requireView().findViewById<ImageView>(R.id.bluetooth_details_battery)
					.setImageResource(drawableRes)
			}
		}
	}

	companion object {
		const val FRAGMENT_TAG = "FRAGMENT_BLUETOOTH_DEVICE"
	}
}
