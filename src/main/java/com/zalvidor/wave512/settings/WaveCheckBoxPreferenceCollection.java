/*
 * Tracks CheckBoxPreferences that belong to one group, so callers can fetch the checked and
 * unchecked subsets and uncheck them all. Each checkbox added through addCheckBoxPreference gets a
 * shared layout. A separate list of strings is kept beside them, with no link by index to the
 * checkboxes in this code.
 */
package com.zalvidor.wave512.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.zalvidor.wave512.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to keep track of checkbox preferences that are part of the same preference grouping.
 */
public class WaveCheckBoxPreferenceCollection
{
    private Context mContext;
    private List<CheckBoxPreference> mCheckBoxes;
    private List<String> mSupplementalData;

    public WaveCheckBoxPreferenceCollection(Context context)
    {
        mContext = context;
        mCheckBoxes = new ArrayList<CheckBoxPreference>();
        mSupplementalData = new ArrayList<String>();
    }

    public void addCheckBoxPreference(CheckBoxPreference preference)
    {
        // The layout is applied only on this path; lists passed to setCheckBoxes keep their own
        // layouts.
        preference.setLayoutResource(R.layout.preference_default_layout);
        mCheckBoxes.add(preference);
    }

    public List<CheckBoxPreference> getSelectedPreferences()
    {
        // A new list is built on each call, in insertion order, so changing it does not change the
        // collection.
        List<CheckBoxPreference> returnList = new ArrayList<CheckBoxPreference>();
        for (CheckBoxPreference pref : mCheckBoxes)
        {
            if (pref.isChecked())
            {
                returnList.add(pref);
            }
        }

        return returnList;
    }

    public List<CheckBoxPreference> getNotSelectedPreferences()
    {
        List<CheckBoxPreference> returnList = new ArrayList<CheckBoxPreference>();

        for (CheckBoxPreference pref : mCheckBoxes)
        {
            if (!pref.isChecked())
            {
                returnList.add(pref);
            }
        }

        return returnList;
    }

    /**
     * @return the checkBoxes
     */
    public List<CheckBoxPreference> getCheckBoxes()
    {
        // Returns the live list, so a caller's additions or removals change what the other methods
        // iterate.
        return mCheckBoxes;
    }

    /**
     * @param pref the checkBoxes to set
     */
    public void setCheckBoxes(List<CheckBoxPreference> pref)
    {
        // Replaces the list as a whole; it must be non-null because the query and clear methods
        // loop over it.
        this.mCheckBoxes = pref;
    }

    /**
     * Clear all selected checkboxes
     */
    public void clearAllCheckBoxes()
    {
        // Only checked boxes are changed; unchecked ones are left untouched.
        for (CheckBoxPreference pref : mCheckBoxes)
        {
            if (pref.isChecked())
            {
                pref.setChecked(false);
            }
        }
    }

    public void addSupplmentalData(String data)
    {
        mSupplementalData.add(data);
    }

    public List<String> getSupplementalData()
    {
        return mSupplementalData;
    }
}
