/*
 * Shows the activity's group list as a two-dimensional pager, with one row per group and one or
 * two card pages in each row. The adapter reads the list live from MainActivity on every row,
 * column and page request, so that list is the only source of data. Updates arrive through
 * onGroupsDataChanged or onEndpointsSpeakingUpdated, which change or reread the list and then
 * notify the adapter. Column 0 is a card with no buttons. Column 1, present only for groups marked
 * txable, is a card whose compose-text button starts dictation in the activity.
 */
package com.zalvidor.wave512;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private View containerView;
    private GroupsPagerAdapter mGroupsPagerAdapter;
    private GridViewPager mGroupsViewPager;
    /**
     * Keyed by group id. Each getFragment call stores its new card here, so for a group with two
     * columns the entry holds whichever of its two cards was created last.
     */
    private HashMap<String, FragmentGroupCard> mFragments;

    public GroupsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragments = new HashMap<>();
        // The card map is recreated with each view, so cards stored for an earlier view are
        // dropped.
        containerView = inflater.inflate(R.layout.wear_fragmentgroups, container, false);
        mGroupsViewPager = (GridViewPager) containerView.findViewById(R.id.groups_pager);
        mGroupsPagerAdapter = new GroupsPagerAdapter(getFragmentManager());
        mGroupsViewPager.setAdapter(mGroupsPagerAdapter);

        return containerView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onEndpointsSpeakingUpdated(String groupId, String speaking) {
        for (DataMap groupInfo : getGroupsInfo()) {
            // Changes the entry in the activity's own list in place, so later getFragment calls
            // read the new speaking text; every entry with a matching id is updated.
            if (groupInfo.getString(MainActivity.ID_KEY).equals(groupId)) {
                groupInfo.putString(MainActivity.SPEAKING_KEY, speaking);
            }
        }
        mGroupsPagerAdapter.notifyDataSetChanged();
    }

    public void onGroupsDataChanged() {
        if (mGroupsViewPager != null) {
            // Drops the pager's current child views before the adapter notification, so the pager
            // builds its pages again from the list; both fields stay null until onCreateView has
            // run.
            mGroupsViewPager.removeAllViewsInLayout();
        }
        if (mGroupsPagerAdapter != null) {
            mGroupsPagerAdapter.notifyDataSetChanged();
        }
    }

    private ArrayList<DataMap> getGroupsInfo() {
        // Returns the activity's list object itself, so edits made here and replacements made by
        // the activity are seen by both sides.
        return ((MainActivity)getActivity()).getGroupsInfo();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public class GroupsPagerAdapter extends FragmentGridPagerAdapter {

        public GroupsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int row, int column) {
            ArrayList<DataMap> groupsInfo = getGroupsInfo();
            String groupName = groupsInfo.get(row).getString(MainActivity.NAME_KEY);
            String groupId = groupsInfo.get(row).getString(MainActivity.ID_KEY);
            String speaking = groupsInfo.get(row).getString(MainActivity.SPEAKING_KEY);
            FragmentGroupCard fragment = null;
            // Both calls pass false for PTT, so no card shows the PTT button. For a txable group,
            // column 0 gets a card with no buttons and column 1 gets a card with only the
            // compose-text button.
            if (column == 0) {
                fragment = FragmentGroupCard.newInstance(groupName, groupId, false, false, speaking);
            } else {
                fragment = FragmentGroupCard.newInstance(groupName, groupId, false, true, speaking);
            }
            mFragments.put(groupId, fragment);
            return fragment;
        }

        @Override
        public int getRowCount() {
            return getGroupsInfo().size();
        }

        @Override
        public int getColumnCount(int i) {
            //if the group is transmittable, a second card for composing text is shown
            if (getGroupsInfo().get(i).getBoolean(MainActivity.TXABLE_KEY)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
