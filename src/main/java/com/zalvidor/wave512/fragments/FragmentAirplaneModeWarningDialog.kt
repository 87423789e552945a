/*
 * Shows a warning dialog about airplane mode that offers four actions: reconnect, open
 * airplane-mode settings, turn on Wi-Fi, and sign out. The session objects are injected in
 * onCreate, so they are ready before onCreateView uses them. The host can register an optional
 * listener, which the reconnect and Wi-Fi buttons notify before acting and dismissing. Settings
 * screens fall back to general settings when no activity can handle the specific intent.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import javax.inject.Inject

class FragmentAirplaneModeWarningDialog : DialogFragment() {
    private var listener: AirplaneModeWarningActionListener? = null

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var sessionManager: SessionManager


    interface AirplaneModeWarningActionListener {
        fun autoReconnectClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onCreateView reads session and sessionManager;
        // otherwise reading those lateinit fields would throw.
        ApplicationWave.getInstance().component.inject(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature only works before the dialog's content is set, which is why it runs here,
        // before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.airplane_mode_warning_dialog, container, false)


        val autoConnectButton = view.findViewById<Button>(R.id.airplane_mode_warning_auto_connect)
        val airplaneModeButton =
            view.findViewById<Button>(R.id.airplane_mode_warning_turn_off_airplane)
        val signOutButton = view.findViewById<Button>(R.id.airplane_mode_warning_sign_out)
        val turnOnWifiButton= view.findViewById<Button>(R.id.airplane_mode_warning_turn_wifi_on)

        // During sign-in the button shows the login-error OK text, but its click handler still
        // calls requestSignout either way.
        if (sessionManager.getState() !is SigningIn) {
            signOutButton.text = getString(R.string.menu_sign_out_row_title)
        } else {
            signOutButton.text = getString(R.string.login_error_ok_button)
        }

        // The listener is notified first, then sign-in is requested. With no listener set, only
        // the sign-in request and the dismiss happen.
        autoConnectButton.setOnClickListener {
            listener?.autoReconnectClicked()
            session.requestSignin()
            dismiss()
        }

        airplaneModeButton.setOnClickListener {
            var flyModeIntent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
            // If no activity handles airplane-mode settings, general settings open instead. The
            // dialog is not dismissed, so it is still showing when the user returns.
            if (flyModeIntent.resolveActivity(requireActivity().packageManager) == null) {
                flyModeIntent = Intent(Settings.ACTION_SETTINGS)
            }
            flyModeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(flyModeIntent)
        }

        turnOnWifiButton.setOnClickListener {
            listener?.autoReconnectClicked()
            turnOnWIFI()
            dismiss()
        }

        // Unlike the reconnect and Wi-Fi actions, sign-out does not dismiss the dialog here.
        signOutButton.setOnClickListener {
            session.requestSignout()
        }
        return view
    }
    // On API 28 and above the Wi-Fi picker is opened; older versions enable Wi-Fi directly.
    private fun turnOnWIFI() {
        if (Build.VERSION.SDK_INT>=28){
            var intent = Intent(WifiManager.ACTION_PICK_WIFI_NETWORK)
            if (intent.resolveActivity(requireActivity().packageManager) == null) {
                intent = Intent(Settings.ACTION_SETTINGS)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            (ApplicationWave.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).setWifiEnabled(true)
        }
    }


    /**
     * The listener is read when a button is clicked, so it can be set any time before that.
     * Passing null stops the notifications.
     */
    fun setActionListener(actionListener: AirplaneModeWarningActionListener?) {
        listener = actionListener
    }

    companion object {
        /**
         * This is the simple class name, so every instance shares the same tag.
         */
        val FRAGMENT_TAG: String = FragmentAirplaneModeWarningDialog::class.java.simpleName
    }

}
