package com.zalvidor.wave512;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab for individual endpoints - launches an event endpoint fragment
 */
public class FragmentHomeContacts extends FragmentHomeListParent implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	//==============================================================================================
	// CONSTANTS
	//==============================================================================================
	private static final String TAG = WtcLog.TAG(FragmentHomeContacts.class);
	/**
	 * Must stay 2: the parent checks getPosition() == 2 to build the contacts adapter, enable fast
	 * scroll, and cast itself to FragmentHomeContacts for filter messages.
	 */
	protected static final int VIEW_PAGER_POSITION = 2;

	//==============================================================================================
	// GLOBALS
	//==============================================================================================
	private WSDKEndpoint mEndpoint;
	private ArrayList<WSDKContactModel> mDataContainer;
	/**
	 * -1 means no filter window has been sent yet, so the next onScroll sends one unconditionally.
	 * Despite the name, it holds the last visible row of the most recent send.
	 */
	private int mFirstVisibleItemIndex = -1;
	/**
	 * Only ever goes from false to true here. Once true, any non-title contact can be opened even
	 * if no loaded endpoint matches its username.
	 */
	private boolean isAboveThreshold = false;

	//==============================================================================================
	// CONSTRUCTORS
	//==============================================================================================

	public static FragmentHomeContacts newInstance(int page, String title) {
		FragmentHomeContacts fragmentFirst = new FragmentHomeContacts();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("HOME_FRAGMENT_TITLE", title);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	//==============================================================================================
	// OVERRIDDEN METHODS
	//==============================================================================================
	/**
	 * When this fragment isn't visible, clear the firstVisibleItemIndex from memory and the server cache
	 */
	@Override
	public void onPause() {
		super.onPause();
        // Reset so the first scroll after returning always sends a fresh filter window.
        mFirstVisibleItemIndex = -1;
        WtcLog.debug(TAG, "FragmentHomeContacts.onStop(): mFirstVisibleItemIndex = -1", WtcLog.LOG_CATEGORIES.DATA);
        if (mSession != null && mSession.getEndpointFilterManager() != null) {
            WtcLog.debug(TAG, "FragmentHomeContacts.onPause(): clearAddressBookFiltersFromServer()", WtcLog.LOG_CATEGORIES.DATA);
            mSession.getEndpointFilterManager().clearAddressBookFiltersFromServer();
        }
	}

	/**
	 * Registers this fragment as the list's scroll listener and reports that contacts are visible
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Replaces the anonymous listener the parent set in onCreateView. onScrollStateChanged
		// below still forwards the scroll state, and onScroll adds filter requests.
		mListView.setOnScrollListener(this);
		mSession.getAnalytics().sendContactsVisible();
	}

	/**
	 * When a user selects a contact, launch the {@link FragmentEventEndpoint} view
	 *
	 * @param parent   AdapterView where the click occurred
	 * @param view     View clicked in the AdapterView
	 * @param position Position of the view in the AdapterView (0-based)
	 * @param id       ID of the item clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The own endpoint is looked up lazily. While the data controller has no self endpoint,
		// every click is rejected below.
		if (mEndpoint == null && this.mData != null) {
			mEndpoint = this.mData.getSelfEndpoint();
			if (mEndpoint == null) {
				WSDKEndpoint endpoint = this.mData.getSelfEndpoint();
				if (endpoint != null) {
					mEndpoint = new WSDKEndpoint(endpoint.getIdentifier(), endpoint.getDisplayName(), endpoint.getPhoneNumber(), endpoint.getUsername(), endpoint.getDisposition(), endpoint.getLocation(), endpoint.getStatus(), endpoint.isSpeaking().booleanValue(), endpoint.getUserType());
				}
			}
		}

		// position indexes the same list the adapter renders, so title rows also arrive here and
		// are filtered out below.
		WSDKContactModel contactModel = this.mDataContainer.get(position);
		WSDKEndpoint selectedEndpoint = new WSDKEndpoint(contactModel);

		// Opens only when the own endpoint is known and the row is not a title. The contact must
		// also match a loaded endpoint by username, be a radio contact, or the filter count must
		// have passed the threshold.
		if (mEndpoint != null &&
				(this.mData.getEndpointsByUsername(selectedEndpoint.getUsername()).size() > 0 ||
						contactModel.isRadioContact() || isAboveThreshold) && !contactModel.getIsTitle()) {
			String selectedUsername = selectedEndpoint.getUsername();
			String userUsername = mEndpoint.getUsername();
			// Tapping your own entry (compared ignoring case), or a contact without a username,
			// does nothing and logs nothing.
			if (selectedUsername != null && userUsername != null && !selectedUsername.equalsIgnoreCase(userUsername)) {
				Bundle bundle = new Bundle();
				bundle.putString(EXTRA_NAME, selectedEndpoint.getDisplayName());
				bundle.putString(EXTRA_USERNAME, selectedEndpoint.getUsername());
				bundle.putBoolean(EXTRA_TYPE, EXTRA_TYPE_SYSTEM_PERSON);
				bundle.putString(EXTRA_PHONE, selectedEndpoint.getPhoneNumber());
				bundle.putParcelable(EXTRA_LOCATION, selectedEndpoint.getLocation());

                Fragment fragment = new FragmentEventEndpoint();
                fragment.setArguments(bundle);
                launchFragment(fragment, "EVENT_ENDPOINT");
			}
		} else {
			WtcLog.info(TAG, "Contact selected, but not valid.");
		}
	}

	//==============================================================================================
	// HANDLE MESSAGES
	//==============================================================================================

	public void onEndpointFilterCountChanged(WtcpEndpointCountChanged endpointCountChanged) {
		// Strictly greater: a count equal to the threshold leaves the flag false.
		if (endpointCountChanged.endpointCount.value > mData.getTruncatedThreshold() && !isAboveThreshold) {
			isAboveThreshold = true;
            WtcLog.debug(TAG,"onEndpointFilterCountChanged(..): isAboveThreshold=true",WtcLog.LOG_CATEGORIES.DATA);
		}
	}

	public void onEndpointFilterTruncatedOrDisabled() {
		if (!isAboveThreshold) {
			isAboveThreshold = true;
            WtcLog.debug(TAG, "onEndpointFilterTruncatedOrDisabled(): isAboveThreshold=true", WtcLog.LOG_CATEGORIES.DATA);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mActivityHome.processScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 100 with 10 rows visible gives lastVisibleItem 109.
		final int lastVisibleItem = firstVisibleItem + (visibleItemCount - 1);
		// Resend only after the last visible row moves 50 or more from the last sent value.
		// Example: sent at 109, the next send happens at 159 or above, or at 59 or below.
		if (mFirstVisibleItemIndex == -1 || lastVisibleItem >= mFirstVisibleItemIndex + 50 || lastVisibleItem <= mFirstVisibleItemIndex - 50) {
			Observable.just(lastVisibleItem)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer integer) throws Exception {
						// A scroll callback with 0 visible rows at position 0 gives -1, which is
						// clamped to 0. This and the filter request run on the io scheduler, not
						// the UI thread.
						mFirstVisibleItemIndex = integer < 0 ? 0 : integer;
                        WtcLog.debug(TAG, "FragmentHomeContacts.onScroll(..): mFirstVisibleItem=" + mFirstVisibleItemIndex);

						if (mSession != null && mSession.getEndpointFilterManager() != null) {
							mSession.getEndpointFilterManager().createAndSendAddressBookFilters(mFirstVisibleItemIndex);
						}
					}
				});
		}
	}

	//==============================================================================================
	// ABSTRACT METHOD IMPLEMENTATIONS
	//==============================================================================================

	@SuppressWarnings("unchecked")
	@Override
	protected List getRenderableDataFromController() {
		return this.mData.getContacts();
	}

	@Override
	protected ArrayList getRenderablesList() {
		// Created lazily so the parent's onCreateView and initializeDataList always get this same
		// instance, which the adapter keeps.
		if(mDataContainer == null) {
			mDataContainer = new ArrayList<>();
		}
		return mDataContainer;
	}

	@Override
	protected int getPosition() {
		return VIEW_PAGER_POSITION;
	}

	@Override
	protected String getName() {
		return getResources().getString(R.string.home_contacts_tab_name);
	}
}
