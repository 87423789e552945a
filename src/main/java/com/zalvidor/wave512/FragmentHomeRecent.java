package com.zalvidor.wave512;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.session.WaveSessionChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Recents tab of the home pager. Tapping an event opens a detail fragment only when that event
 * type has one.
 */
public class FragmentHomeRecent extends FragmentHomeListParent implements AdapterView.OnItemClickListener {
	private static final String TAG = WtcLog.TAG(FragmentHomeRecent.class);
	protected static final int VIEW_PAGER_POSITION = 1;
	private WaveSessionChannelManager mChannelManager;
	private ArrayList<WSDKEventModel> mDataContainer;

	public static FragmentHomeRecent newInstance(int page, String title) {
		FragmentHomeRecent fragmentFirst = new FragmentHomeRecent();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("HOME_FRAGMENT_TITLE", title);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onResume() {
		super.onResume();
		mSession.getAnalytics().sendRecentsVisible();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The channel manager is fetched on the first tap and kept after that.
		if (mChannelManager == null) {
			mChannelManager = mSession.getChannelManager();
		}

		// mDataContainer is the list that getRenderablesList hands out, and position is taken as
		// an index into it.
		WSDKEventModel event = mDataContainer.get(position);
		if (event.isConnectOrDisconnect()) {
			// connect and disconnect events have no detail view
		} else if (event.isGroupCall() || (event.isTextMessage() && event instanceof WSDKEventModel.WSDKTextEvent.WSDKTextEventGroup)) {
			launchFragmentEvent(event);
		} else if (event.isTextMessage() && event instanceof WSDKEventModel.WSDKTextEvent.WSDKTextEventPrivate){
			WSDKEndpoint selfep = mData.getSelfEndpoint();
			// A private text opens only when both usernames are known and the sender is not this
			// user, compared ignoring case. If either name is missing, the tap does nothing.
			if (event.getUsername() != null && selfep != null && selfep.getUsername() != null && !event.getUsername().equalsIgnoreCase(selfep.getUsername())) {
				launchFragmentEvent(event);
			}
		} else if (event.isPrivateCall()) {
			launchFragmentEvent(event);
		}

	}

	private void launchFragmentEvent(WSDKEventModel event) {

		// A null group means the event's group ID matches no known group, which sends it to the
		// endpoint branch below.
		WSDKGroupModel group = mData.getGroupByIdentifier(event.getGroupID());

		Bundle bundle = new Bundle();
		bundle.putString("name", event.getDisplayName());
		bundle.putBoolean("home group", event.isGroup());
		bundle.putString("username", event.getUsername());
		bundle.putString("group id", event.getGroupID());
		bundle.putString("phone number", event.getPhoneNumber());

		// The group screen takes precedence. A private call that carries a known group ID still
		// opens FragmentEventGroup.
		if (group != null && group.getIdentifier() != null) {
			Fragment fragment = new FragmentEventGroup();
			fragment.setArguments(bundle);

			WtcLog.info(TAG, "OnItemClick:FragmentEventTransition:\nGroup Name: " + event.getGroupName() + "\nIdentifier: " + event.getGroupID(), WtcLog.LOG_CATEGORIES.DATA);
			launchFragment(fragment, "EVENT_GROUP");
		} else if (event.isPrivateCall() || event.isTextMessage() && event.getGroupID() == null) { // null check groupID to block action when tapping txt message event to send private txt to last sender
			Fragment fragment = new FragmentEventEndpoint();
			fragment.setArguments(bundle);
			WtcLog.info(TAG, "OnItemClick:FragmentEventTransition:\nDisplay Name: " + event.getDisplayName() + "\nUsername: " + event.getUsername() + "\nPhone Number: " + event.getPhoneNumber(), WtcLog.LOG_CATEGORIES.DATA);
			launchFragment(fragment, "EVENT_ENDPOINT");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Scrolls back to the top each time this page becomes visible.
		if (isVisibleToUser) {
			setListViewPositionToTop();
		}
	}

	private void setListViewPositionToTop() {
		if (mListView != null) {
			mListView.setSelection(0);
			mListView.requestFocus();
		}
	}

	@Override
	protected List getRenderableDataFromController() {
		return mData.getRecentEvents();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList getRenderablesList() {
		// Created on first request, and the same instance is returned every time after that.
		if (mDataContainer == null) {
			this.mDataContainer = new ArrayList<WSDKEventModel>();
		}
		return mDataContainer;
	}

	@Override
	protected int getPosition() {
		return VIEW_PAGER_POSITION;
	}

	@Override
	protected String getName() {
		return getResources().getString(R.string.recents_title);
	}
}
