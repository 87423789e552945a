/*
 * Shows a title-less dialog with four actions: retry sign-in with the last connect info, open the
 * system settings screen, switch Wi-Fi on, or sign out. The session controller comes from the
 * application singleton in onCreate, which runs before onCreateView, and both the view setup and
 * every click handler read it. An optional listener set through setActionListener is told before a
 * reconnect attempt from either the auto-connect or the Wi-Fi button. When no listener is set,
 * those buttons still act.
 */
package com.zalvidor.wave512;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

public class AirplaneModeWarningDialog extends DialogFragment
{
    /**
     * Equals the class's simple name, so every instance shares one tag.
     */
    public static final String FRAGMENT_TAG = AirplaneModeWarningDialog.class.getSimpleName();

    private static final String          TAG = WtcLog.TAG(AirplaneModeWarningDialog.class);
    private WaveSessionController        mSession;
    /**
     * Stays null until setActionListener is called, and each use checks for null first.
     */
    private AirplaneModeWarningActionListener mActionListener;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Taken from the application singleton rather than injected; onCreateView relies on this
        // being set, which holds because onCreate runs first.
        mSession = ApplicationWave.getInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Window features must be requested before the dialog's content is installed, which
        // happens only after onCreateView returns the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.airplane_mode_warning_dialog, container, false);

        Button autoConnectButton = (Button) layout.findViewById(R.id.airplane_mode_warning_auto_connect);
        Button turnOffAirplaneModeButton = (Button) layout.findViewById(R.id.airplane_mode_warning_turn_off_airplane);
        Button turnWifiOnButton = (Button) layout.findViewById(R.id.airplane_mode_warning_turn_wifi_on);
        Button signOutButton = (Button) layout.findViewById(R.id.airplane_mode_warning_sign_out);
        View turnWifiOnButtonBorder = layout.findViewById(R.id.airplane_mode_warning_turn_wifi_on_border);

        // The Wi-Fi button and its border are shown only when the use-Wi-Fi-when-available
        // preference is on. Both branches set visibility explicitly, so the result never depends
        // on the layout's default.
        if (!mSession.getPreferences()
                     .getUseWifiWhenAvailable())
        {
            turnWifiOnButton.setVisibility(View.GONE);
            turnWifiOnButtonBorder.setVisibility(View.GONE);
        }
        else
        {
            turnWifiOnButton.setVisibility(View.VISIBLE);
            turnWifiOnButtonBorder.setVisibility(View.VISIBLE);
        }
        // The label reads sign-out if channels and endpoints were ever ready, otherwise the
        // login-error OK text; the click action is the same either way.
        if (mSession.wereChannelsAndEndpointsEverReady())
        {
            signOutButton.setText(getString(R.string.menu_sign_out_row_title));
        }
        else
        {
            signOutButton.setText(getString(R.string.login_error_ok_button));
        }

        autoConnectButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The listener hears about the reconnect before the sign-in request is issued.
                if (mActionListener != null)
                {
                    mActionListener.autoReconnectClicked();
                }
                // Retries sign-in with the connect info from the last start, then closes the
                // dialog.
                mSession.requestSignin(mSession.getLastStartConnectInfo());
                dismiss();
            }
        });

        turnOffAirplaneModeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opens the general settings screen; the dialog stays open behind it.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        turnWifiOnButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (mActionListener != null)
                {
                    mActionListener.autoReconnectClicked();
                }
                // Uses the application context to get WifiManager. The boolean from setWifiEnabled
                // is ignored, so the dialog closes whether or not Wi-Fi really turns on.
                WifiManager wifiManager = (WifiManager) ApplicationWave.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                dismiss();
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Hands the session, an empty Intent and the host activity to a static helper;
                // this dialog does not dismiss itself here.
                WaveParentActivity.setPreferencesAndSignout(mSession, new Intent(), getActivity());
            }
        });

        return layout;
    }

    /**
     * The only event reported is a reconnect attempt from the auto-connect or Wi-Fi button.
     */
    public interface AirplaneModeWarningActionListener
    {
        void autoReconnectClicked();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setActionListener(AirplaneModeWarningActionListener actionListener)
    {
        mActionListener = actionListener;
    }
}
