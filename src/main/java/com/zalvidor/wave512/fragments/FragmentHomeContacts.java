package com.zalvidor.wave512.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalvidor.wave512.R;
import com.zalvidor.wave512.adapters.AdapterContacts;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.ProtocolKtxKt;
import com.zalvidor.wave512.util.Utils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab for individual endpoints - launches an event endpoint fragment
 */
public class FragmentHomeContacts extends FragmentHomeListParent implements WtcWeakReferenceHandler.WeakReferenceHandlerTarget, AbsListView.OnScrollListener {

	//==============================================================================================
	// GLOBALS
	//==============================================================================================
	private WSDKEndpoint mEndpoint;
	private final ArrayList<Object> mDataContainer = new ArrayList<>();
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

	public static FragmentHomeContacts newInstance(int page) {
		FragmentHomeContacts fragmentFirst = new FragmentHomeContacts();
		Bundle args = new Bundle();
		args.putInt(EXTRA_PAGER_POSITION, page);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	//==============================================================================================
	// OVERRIDDEN METHODS
	//==============================================================================================

	/**
	 * The parent attaches this handler to the session in onCreate, so it is made first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHandler(new WtcWeakReferenceHandler(this, FragmentHomeContacts.class.getSimpleName()));
		super.onCreate(savedInstanceState);
	}

	/**
	 * When this fragment isn't visible, clear the firstVisibleItemIndex from memory and the server cache
	 */
	@Override
	public void onPause() {
		super.onPause();
        // Reset so the first scroll after returning always sends a fresh filter window.
        mFirstVisibleItemIndex = -1;
        Log.d("FragmentHomeContacts.onPause(): mFirstVisibleItemIndex = -1, clear address book filters");
        getEndpointFilterManager().clearAndDeleteFilters(true, false, false, false);
	}

	/**
	 * Registers this fragment as the list's scroll listener and reports that contacts are visible
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Replaces the anonymous listener the parent set in onViewCreated. onScrollStateChanged
		// below still forwards the scroll state, and onScroll adds filter requests.
		ListView listView = requireView().findViewById(R.id.contacts_listview);
		listView.setOnScrollListener(this);
		getAnalyticsManager().sendContactsVisible();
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
		if (mEndpoint == null) {
			mEndpoint = getDataController().getSelfEndpoint();
		}

		// position indexes the rows the adapter renders, so section title rows also arrive here and
		// are filtered out below.
		Object item = getAdapter().getItem(position);
		if (!(item instanceof WSDKContactModel)) {
			Log.i("Contact selected, but not valid.");
			return;
		}
		WSDKContactModel contactModel = (WSDKContactModel) item;
		WSDKEndpoint selectedEndpoint = new WSDKEndpoint(contactModel);
		UserType userType = contactModel.getUserType();
		boolean isRadioContact = userType != null && ProtocolKtxKt.isRadioOrUnknown(userType);

		// Opens only when the own endpoint is known. The contact must also match a loaded
		// endpoint by username, be a radio contact, or the filter count must have passed the
		// threshold.
		if (mEndpoint != null &&
				(getDataController().getEndpointsByUsername(selectedEndpoint.getUsername()).size() > 0 ||
						isRadioContact || isAboveThreshold)) {
			String selectedUsername = selectedEndpoint.getUsername();
			String userUsername = mEndpoint.getUsername();
			// Tapping your own entry (compared ignoring case), or a contact without a username,
			// does nothing and logs nothing.
			if (selectedUsername != null && userUsername != null && !selectedUsername.equalsIgnoreCase(userUsername)) {
                Fragment fragment = new FragmentEventEndpoint();
                fragment.setArguments(Utils.INSTANCE.createEndpointEventDataBundle(selectedEndpoint, false));
                getActivityHome().launchFragment(fragment, "EVENT_ENDPOINT", true);
			}
		} else {
			Log.i("Contact selected, but not valid.");
		}
	}

	//==============================================================================================
	// HANDLE MESSAGES
	//==============================================================================================

	/**
	 * The endpoint filter and contact messages reach this tab and its adapter; everything else
	 * goes to the parent.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 621: // ENDPOINT_FILTER_COUNT_CHANGED
				onEndpointFilterCountChanged((WtcpEndpointCountChanged) msg.obj);
				break;
			case 624: // ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED
			case 625: // ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED
				onEndpointFilterTruncatedOrDisabled();
				break;
			case 914: // DATA_CONTROLLER_CONTACTS_UPDATED: the address book filter brought contacts
				if (getView() != null) {
					initializeDataList();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	public void onEndpointFilterCountChanged(WtcpEndpointCountChanged endpointCountChanged) {
		// Strictly greater: a count equal to the threshold leaves the flag false.
		if (endpointCountChanged.endpointCount.value > getServerConfigurationInfoManager().getTruncatedThresholdValue() && !isAboveThreshold) {
			isAboveThreshold = true;
            Log.d("onEndpointFilterCountChanged(..): isAboveThreshold=true");
		}
		if (getView() != null) {
			((AdapterContacts) getAdapter()).onEndpointCountChanged(endpointCountChanged);
		}
	}

	public void onEndpointFilterTruncatedOrDisabled() {
		if (!isAboveThreshold) {
			isAboveThreshold = true;
            Log.d("onEndpointFilterTruncatedOrDisabled(): isAboveThreshold=true");
		}
		if (getView() != null) {
			((AdapterContacts) getAdapter()).onEndpointFilterTruncatedOrDisabled();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		getActivityHome().processScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 100 with 10 rows visible gives lastVisibleItem 109.
		final int lastVisibleItem = firstVisibleItem + (visibleItemCount - 1);
		// Resend only after the last visible row moves 50 or more from the last sent value.
		// Example: sent at 109, the next send happens at 159 or above, or at 59 or below.
		if (mFirstVisibleItemIndex == -1 || lastVisibleItem >= mFirstVisibleItemIndex + 50 || lastVisibleItem <= mFirstVisibleItemIndex - 50) {
			// A scroll callback with 0 visible rows at position 0 gives -1, which is clamped to 0.
			final int index = lastVisibleItem < 0 ? 0 : lastVisibleItem;
			mFirstVisibleItemIndex = index;
			Observable.just(index)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer integer) throws Exception {
						// The filter request runs on the io scheduler, not the UI thread.
                        Log.d("FragmentHomeContacts.onScroll(..): mFirstVisibleItem=" + integer);

						getEndpointFilterManager().createAndSendAddressBookFilters(integer);
					}
				});
		}
	}

	//==============================================================================================
	// ABSTRACT METHOD IMPLEMENTATIONS
	//==============================================================================================

	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getEvents() {
		return (List<Object>) (List<?>) getDataController().getContacts();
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
		return getResources().getString(R.string.home_contacts_tab_name);
	}
}
