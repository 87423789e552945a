/*
 * Runs the groups tab of the home pager at position 0. It fills its list from the data
 * controller's groups through the parent's refresh cycle, which reuses the one list this class
 * hands out. When a group is picked in AdapterGroups' selection callback, it opens
 * FragmentEventGroup with that group's id and name. Each time it resumes, it reports to analytics
 * that groups are visible.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab for groups
 */
public class FragmentHomeGroups extends FragmentHomeListParent {
	//==============================================================================================
	// CONSTANTS
	//==============================================================================================

	private static final String TAG = WtcLog.TAG(FragmentHomeGroups.class);
	/**
	 * The parent compares this value to pick AdapterGroups, to skip its item click listener and to
	 * decide when the interval refresh runs.
	 */
	protected static final int VIEW_PAGER_POSITION = 0;

	//==============================================================================================
	// GLOBALS
	//==============================================================================================

	protected ArrayList<WSDKGroupModel> mDataContainer;

	/**
	 * Stores the page under "someInt" and the title under "HOME_FRAGMENT_TITLE". Nothing in this
	 * class reads them back.
	 */
	public static FragmentHomeGroups newInstance(int page, String title) {
		FragmentHomeGroups fragmentFirst = new FragmentHomeGroups();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("HOME_FRAGMENT_TITLE", title);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	//==============================================================================================
	// OVERRIDDEN METHODS
	//==============================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds mAdapter here, and because getPosition returns 0 it is an
		// AdapterGroups. The cast below depends on that and must come after this call, since
		// mAdapter is null before it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((AdapterGroups) mAdapter).setOnGroupSelectedListener(new AdapterGroups.OnGroupSelectedListener() {
			@Override
			public void onGroupSelected(WSDKGroupModel group) {
				// Picking a group arrives here rather than in onItemClick, because the parent
				// registers no item click listener at position 0.
				launchGroup(group);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the parent has attached the session handler and started the refresh timer.
		mSession.getAnalytics().sendGroupsVisible();
	}

	/**
	 * Launches the corresponding group
	 *
	 * @param group group to open
	 */
	private void launchGroup(WSDKGroupModel group) {
		// A null group, or one without a name or identifier, is dropped without any message.
		if (group != null && group.getGroupName() != null && group.getIdentifier() != null) {
			Bundle bundle = new Bundle();
			// true under EXTRA_TYPE marks a group; a person would be EXTRA_TYPE_SYSTEM_PERSON
			// (false). The person-only extras below are set to null.
			bundle.putBoolean(EXTRA_TYPE, true);
			bundle.putString(EXTRA_GROUP_ID, group.getIdentifier());
			bundle.putBoolean(EXTRA_LANDING_MAP, false);
			bundle.putString(EXTRA_USERNAME, null);
			bundle.putString(EXTRA_NAME, group.getGroupName());
			bundle.putString(EXTRA_PHONE, null);
			bundle.putString(EXTRA_ID, null);
            String message = "OnItemClick:FragmentEventTransition:\nIdentifier: " + group.getIdentifier() + "\nGroup Name: " + group.getGroupName();
            WtcLog.info(TAG, message, WtcLog.LOG_CATEGORIES.DATA);

            Fragment fragment = new FragmentEventGroup();
            fragment.setArguments(bundle);
            launchFragment(fragment, "EVENT_GROUP");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	//Do nothing here since list items are handled already above
	}

	//==============================================================================================
	// ABSTRACT METHOD IMPLEMENTATIONS
	//==============================================================================================

	@SuppressWarnings("unchecked")
	@Override
	protected List getRenderableDataFromController() {
		// The parent copies this list into mDataContainer with addAll, so the adapter never holds
		// the controller's own list.
		return this.mData.getGroups();
	}

	@Override
	protected ArrayList getRenderablesList() {
		// Created once and then returned every time. The adapter keeps this instance and
		// initializeDataList refills it in place, so a new list would leave the adapter showing
		// stale rows.
		if (this.mDataContainer == null) {
			this.mDataContainer = new ArrayList<>();
		}

		return this.mDataContainer;
	}

	@Override
	protected int getPosition() {
		return VIEW_PAGER_POSITION;
	}

	@Override
	protected String getName() {
		return getResources().getString(R.string.home_groups_tab_title);
	}
}
