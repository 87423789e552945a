/*
 * Shows the available profiles as a single-choice dialog and reports the one the user taps to the
 * host activity. The caller passes a WtcpProfileInfoList and a selected id to setArguments, which
 * turns them into a Parcelable array and an index stored in the fragment's argument bundle.
 * onCreateDialog later reads that bundle back, so the arguments must be set before the dialog is
 * shown; nothing there checks for a missing bundle. onAttach casts the host activity to
 * ProfileSelectedListener, and a tap dismisses the dialog and sends that listener a rebuilt
 * WtcpProfileInfo.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.view.ContextThemeWrapper;

import java.util.Arrays;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;

public class FragmentDialogSelectProfile extends DialogFragment
{
    /**
     * Set in onAttach; the host activity that receives the chosen profile.
     */
    private ProfileSelectedListener mListener;

    private static final String EXTRAS_PROFILES = "profiles";
    private static final String EXTRAS_SELECTED_INDEX = "selectedIndex";

    public void setArguments(WtcpProfileInfoList profiles, String selectedProfileId)
    {
        // Stays 0 when no id matches, and the last match wins; for ids a, b, c with "b" selected,
        // the index becomes 1.
        int selectedIndex = 0;
        ProfileInfo[] profilesParcelable = new ProfileInfo[profiles.size()];
        for (int i = 0; i < profiles.size(); i++)
        {
            WtcpProfileInfo profile = (WtcpProfileInfo)profiles.elementAt(i);
            profilesParcelable[i] = new ProfileInfo(profile);
            if (profile.id.equals(selectedProfileId))
            {
                selectedIndex = i;
            }
        }

        // Reuses any existing bundle so other arguments already on the fragment are kept.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putParcelableArray(EXTRAS_PROFILES, profilesParcelable);
        args.putInt(EXTRAS_SELECTED_INDEX, selectedIndex);
        setArguments(args);
    }

    // Container Activity must implement this interface
    public interface ProfileSelectedListener
    {
        void onProfileSelected(WtcpProfileInfo profileInfo);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try
        {
            // Instantiate the ProfileSelectedListener so we can send events to
            // the host
            mListener = (ProfileSelectedListener)activity;
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ProfileSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        Bundle args = getArguments();
        final Parcelable[] parcelables = args.getParcelableArray(EXTRAS_PROFILES);
        // getParcelableArray returns a Parcelable[], so the elements are copied into a typed
        // ProfileInfo[] rather than cast.
        final ProfileInfo[] profiles = Arrays.copyOf(parcelables, parcelables.length, ProfileInfo[].class);
        final int selectedIndex = args.getInt(EXTRAS_SELECTED_INDEX);
        String[] names = new String[profiles.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = profiles[i].mName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
            R.style.AlertDialogBG));
        builder.setTitle(R.string.settings_profile_selection)
            .setCancelable(true)
            .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The dialog closes before the callback, so the listener runs with the dialog
                    // already dismissed.
                    dialog.dismiss();
                    // User has selected from the the list of profiles
                    if (mListener != null)
                    {
                        ProfileInfo selectedProfile = profiles[which];
                        // The listener gets a new object carrying only the id and name that were
                        // parceled, not the original list entry.
                        mListener.onProfileSelected(new WtcpProfileInfo(selectedProfile.mId, selectedProfile.mName));
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

        return builder.create();
    }

    /**
     * Parcelable copy of a profile's id and name, so the list can live in the argument bundle and
     * survive fragment recreation.
     */
    public static class ProfileInfo implements Parcelable
    {
        private final String mId;
        private final String mName;

        public ProfileInfo(WtcpProfileInfo profileInfo)
        {
            mId = profileInfo.id;
            mName = profileInfo.name;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: id first, then name. Both are
         * trimmed, so a value with surrounding spaces comes back without them.
         */
        public ProfileInfo(Parcel in)
        {
            mId = in.readString().trim();
            mName = in.readString().trim();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mId);
            dest.writeString(mName);
        }

        public static final Parcelable.Creator<ProfileInfo> CREATOR = new Parcelable.Creator<ProfileInfo>()
        {
            public ProfileInfo createFromParcel(Parcel in)
            {
                return new ProfileInfo(in);
            }

            public ProfileInfo[] newArray(int size)
            {
                return new ProfileInfo[size];
            }
        };
    }
}
