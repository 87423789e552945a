/*
 * Shows the recent-events page of the home pager. The parent class fills the list: it reads
 * getEvents from the data controller and copies the result into the container that getEventList
 * returns, which the adapter renders. A weak-reference handler set before the parent's onCreate
 * receives session messages, and message 906 rebuilds the list while a view exists. Taps choose
 * between a group detail fragment and an endpoint detail fragment according to the event's kind
 * and group id.
 */
package com.zalvidor.wave512.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKPrivateCallEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventGroup;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventPrivate;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeRecent extends FragmentHomeListParent implements WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
	private final ArrayList<Object> mDataContainer = new ArrayList<>();

	/**
	 * The page index goes into the fragment arguments, which Android restores when it recreates
	 * the fragment.
	 */
	public static FragmentHomeRecent newInstance(int page) {
		FragmentHomeRecent fragmentFirst = new FragmentHomeRecent();
		Bundle args = new Bundle();
		args.putInt(EXTRA_PAGER_POSITION, page);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	/**
	 * The parent attaches this handler to the session in onCreate, so it is made first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHandler(new WtcWeakReferenceHandler(this, FragmentHomeRecent.class.getSimpleName()));
		super.onCreate(savedInstanceState);
	}

	/**
	 * New events (EVENT_DATA_CHANGED, 906) are shown at once.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The base handler runs first; the refresh is skipped while getView() is null, before the
		// view is created or after it is destroyed.
		if (msg.what == 906 && getView() != null) {
			initializeDataList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getAnalyticsManager().sendRecentsVisible();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// mDataContainer is the list the adapter renders, and position is taken as an index into
		// it.
		WSDKEventModel event = (WSDKEventModel) mDataContainer.get(position);
		if (event.isConnectOrDisconnect()) {
			// connect and disconnect events have no detail view
		} else if (event.isGroupCall() || (event.isTextMessage() && event instanceof WSDKTextEventGroup)) {
			launchFragmentEvent(event);
		} else if (event.isTextMessage() && event instanceof WSDKTextEventPrivate){
			WSDKEndpoint selfep = getDataController().getSelfEndpoint();
			// Private texts open only when both usernames are known and differ, ignoring case; a
			// message whose sender matches the signed-in user does nothing.
			if (event.getUsername() != null && selfep != null && selfep.getUsername() != null && !event.getUsername().equalsIgnoreCase(selfep.getUsername())) {
				launchFragmentEvent(event);
			}
		} else if (event.isPrivateCall()) {
			launchFragmentEvent(event);
		}

	}

	private void launchFragmentEvent(WSDKEventModel event) {

		// Without a group id there is no lookup, so the event can only reach the endpoint branch
		// below.
		WSDKGroupModel group = event.getGroupID() == null ? null : getDataController().getGroupByIdentifier(event.getGroupID());

		// A group call whose id is unknown to the data controller fails here. Because it is
		// neither a private call nor a text, it also fails the next test and opens nothing.
		if (group != null && group.getIdentifier() != null) {
			Bundle bundle = new Bundle();
			// EXTRA_TYPE true marks the group form of the detail view; the endpoint branch sets it
			// false.
			bundle.putBoolean(EXTRA_TYPE, true);
			bundle.putParcelable("group_parcel_key", group);
			bundle.putBoolean(EXTRA_LANDING_MAP, false);
			Fragment fragment = new FragmentEventGroup();
			fragment.setArguments(bundle);

			Log.i("OnItemClick:FragmentEventTransition:\nGroup Name: " + group.getName() + "\nIdentifier: " + event.getGroupID());
			getActivityHome().launchFragment(fragment, "EVENT_GROUP", true);
		} else if (event.isPrivateCall() || event.isTextMessage() && (event.getGroupID() == null || ChannelManager.INVALID_CHANNEL_ID.equals(event.getGroupID()))) { // group check blocks action when tapping txt message event to send private txt to last sender
			UserType userType = null;
			// Only these two event classes carry a user type; for other events EXTRA_USER_TYPE
			// stays out of the bundle.
			if (event instanceof WSDKTextEventPrivate) {
				userType = ((WSDKTextEventPrivate) event).getUserType();
			} else if (event instanceof WSDKPrivateCallEvent) {
				userType = ((WSDKPrivateCallEvent) event).getUserType();
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean(EXTRA_TYPE, false);
			// A missing display name becomes an empty string, but username and phone are stored as
			// they are, possibly null.
			bundle.putString(EXTRA_NAME, event.getEndpointName() != null ? event.getEndpointName() : "");
			bundle.putString(EXTRA_USERNAME, event.getUsername());
			bundle.putString(EXTRA_PHONE, event.getPhoneNumber());
			if (userType != null) {
				bundle.putString(EXTRA_USER_TYPE, userType.getValue());
			}
			Fragment fragment = new FragmentEventEndpoint();
			fragment.setArguments(bundle);
			Log.i("OnItemClick:FragmentEventTransition:\nDisplay Name: " + event.getEndpointName() + "\nUsername: " + event.getUsername() + "\nPhone Number: " + event.getPhoneNumber());
			getActivityHome().launchFragment(fragment, "EVENT_ENDPOINT", true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list scrolls to the top each time the page turns visible; before the view exists,
		// nothing happens.
		if (isVisibleToUser) {
			setListViewPositionToTop();
		}
	}

	private void setListViewPositionToTop() {
		View view = getView();
		// A missing view or list id leaves listView null, and the selection is then skipped.
		ListView listView = view == null ? null : (ListView) view.findViewById(R.id.recents_listview);
		if (listView != null) {
			listView.setSelection(0);
			listView.requestFocus();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getEvents() {
		// The double cast only relabels the element type so the parent can treat recents as
		// List<Object>; the list itself is passed on unchanged.
		return (List<Object>) (List<?>) getDataController().getRecentEvents();
	}

	/**
	 * The same instance every time: the adapter keeps it and the parent refills it.
	 */
	@Override
	protected ArrayList<Object> getEventList() {
		return mDataContainer;
	}

	@Override
	public String getName() {
		return getResources().getString(R.string.recents_title);
	}
}
