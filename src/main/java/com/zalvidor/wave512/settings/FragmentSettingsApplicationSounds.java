/*
 * Dialog for two sound gain levels. It fetches the session and preferences from the hosting
 * ActivitySettings and starts two sliders at the stored gains. When a slider is released it plays
 * a preview at that value. The gains are saved to preferences only when the confirm button is
 * pressed, and cancel closes the dialog without saving.
 */
package com.zalvidor.wave512.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

public class FragmentSettingsApplicationSounds extends DialogFragment
{
    public static final String TAG = FragmentSettingsApplicationSounds.class.getSimpleName();

    private WaveSessionController mSession;
    private WSDKPreferences mPreferences;

    private SeekBar mGroupCallGainSlider;
    private SeekBar mGrantSoundGainSlider;
    private View mGroupCallGainView;
    private View mGrantSoundGainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sound_settings, container, false);

        // Get the session controller
        ActivitySettings activity = (ActivitySettings) getActivity();
        // Both fields must be set before setUpFragment, because its slider and button listeners
        // use them; the cast requires the host to be ActivitySettings.
        mSession = activity.getSession();
        mPreferences = mSession.getPreferences();
        setUpFragment(v);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed as the dialog is created, because requestFeature has to run
        // before the window content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void setUpFragment(View v)
    {
        // A tap outside the dialog cannot close it, so a stray touch does not throw away slider
        // changes.
        getDialog().setCanceledOnTouchOutside(false);

        // Set up the confirm button
        View nextLink = v.findViewById(R.id.fragmentsoundsettings_set_settings);
        nextLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both values are read when confirm is pressed; moving a slider alone never writes
                // to preferences.
                mPreferences.setGroupCallIncomingGain(mGroupCallGainSlider.getProgress());
                mPreferences.setGrantSoundGain(mGrantSoundGainSlider.getProgress());

                getDialog().dismiss();
            }
        });

        nextLink = v.findViewById(R.id.fragmentsoundsettings_cancel_set_settings);
        nextLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        // Set up the group call gain slider
        mGroupCallGainView = v.findViewById(R.id.group_call_gain_adjust);
        mGroupCallGainSlider = (SeekBar)mGroupCallGainView.findViewById(R.id.incoming_gain_preference_setting);
        // SeekBar.setProgress clamps to the bar's range, so a stored gain outside it shows as the
        // nearest end.
        mGroupCallGainSlider.setProgress(mPreferences.getGroupCallIncomingGain());
        mGroupCallGainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The preview plays once, when the finger lifts, at the value not yet saved; the
                // empty onProgressChanged means dragging plays nothing.
                mSession.getPlatformManager().previewSoundPlayGroupPttRxIntro(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        });

        // Set up the grant gain slider
        mGrantSoundGainView = v.findViewById(R.id.grant_gain_adjust);
        mGrantSoundGainSlider = (SeekBar)mGrantSoundGainView.findViewById(R.id.grant_gain_preference_setting);
        mGrantSoundGainSlider.setProgress(mPreferences.getGrantSoundGain());
        mGrantSoundGainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Same release-only preview as the group call slider, using the grant sound at the
                // slider's current value.
                mSession.getPlatformManager().previewPttGrant(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        });
    }
}
