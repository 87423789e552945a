/*
 * Base class for the home pager's list tabs. A subclass supplies a pager position, a controller
 * data source and one reusable list; by position the base picks AdapterGroups (0), AdapterRecents
 * (1) or AdapterContacts (2). The list is copied from the controller and kept fresh in two ways:
 * session messages reach handleMessage through mHandler, which is attached in onResume and
 * detached in onPause, and a 500 ms interval reloads only while this tab is the current pager page
 * and the activity reports no fragment scrolling. mData, mPreferences and mSession are injected in
 * onCreate, so nothing may use them before that.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class FragmentHomeListParent extends Fragment
        implements AdapterView.OnItemClickListener {

    //==============================================================================================
    // CONSTANTS
    //==============================================================================================

    public static final String FRAGMENT_SETTINGS_APPLICATION = "fragment_settings_application";
    public static final String FRAGMENT_SETTINGS_ABOUT = "fragment_settings_about";
    public static final String FRAGMENT_SETTINGS_ACCOUNT = "fragment_settings_account";
    public static final String SETTINGS_FRAGMENT_KEY = "settings_fragment_key";
    private static final String TAG = WtcLog.TAG(FragmentHomeListParent.class);

    /**
     * These strings are the Bundle keys shared with the fragments launched from the tabs. Writers
     * and readers must use the same constant, or the value is not found.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_TYPE = "home group";
    /**
     * Stored under EXTRA_TYPE for a person, while FragmentHomeGroups stores true for a group.
     */
    public static final boolean EXTRA_TYPE_SYSTEM_PERSON = false;
    public static final String EXTRA_PHONE = "phone number";
    public static final String EXTRA_ID = "home group or person id";
    public static final String EXTRA_TEMP_TYPE = "home temp type";
    public static final String EXTRA_TEMP_NAME = "home temp name";
    public static final String EXTRA_GROUP_ID = "group id";
    public static final String EXTRA_LANDING_MAP = "feed or map";
    public static final String EXTRA_TEXTING = "group texting";
    public static final String EXTRA_BARGED = "barged";
    public static final String EXTRA_LOCATION = "location extra";

    /**
     * Period in milliseconds of the refresh interval; the first tick comes at once.
     */
    protected static final int UI_UPDATE_INTERVAL = 500;

    //==============================================================================================
    // GLOBALS
    //==============================================================================================

    WSDKDataController mData;
    /**
     * These fields are package-private so the members injector in this package can assign them
     * during onCreate.
     */
    WSDKPreferences mPreferences;
    WaveSessionController mSession;

    protected ListView mListView;
    protected View mSeparator;
    protected View mView;

    /**
     * Set in onCreate. The interval refresh reads it to check scrolling and the current pager
     * page.
     */
    protected ActivityHome mActivityHome;

    /**
     * Null until onCreateView, and stays null if getPosition returns anything other than 0, 1 or
     * 2.
     */
    protected WaveArrayAdapter mAdapter;

    /**
     * Holds the interval subscription from onResume. onPause disposes it so that no ticks run
     * while the fragment is paused.
     */
    protected Disposable mBackgroundDisposable;

    //==============================================================================================
    // HANDLER
    //==============================================================================================

    private final WtcWeakReferenceHandler<FragmentHomeListParent> mHandler = new WtcWeakReferenceHandler<FragmentHomeListParent>(this) {
        // Forwards each message to the fragment passed in as reference, which lets subclasses
        // override handleMessage.
        @Override
        protected void handleMessage(FragmentHomeListParent reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    /**
     * Chooses by msg.what; codes not listed here are ignored.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Refetches and redraws on any tab, ignoring the visibility and scroll checks that
            // loadData applies.
            case 101:
            case 109:
                if (mAdapter != null) {
                    initializeDataList();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Recomputes the separator first, then redraws only the groups list.
            case 449:
            case 450:
                setupCellularWarning();
                if (mAdapter.getType() == WaveArrayAdapter.WaveArrayAdapterTypes.AdapterGroups) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Redraws the groups list without refetching it.
            case 110:
            case 111:
                if (mAdapter.getType() == WaveArrayAdapter.WaveArrayAdapterTypes.AdapterGroups) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 114:
                mAdapter.notifyDataSetChanged();
                break;
            case 447:
                if (mAdapter.getType() == WaveArrayAdapter.WaveArrayAdapterTypes.AdapterRecents) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // msg.obj must be a WtcpEndpointCountChanged. The adapter check and the position check
            // are independent, so the contacts tab can get both calls.
            case 621:
                if (mAdapter.getType() == WaveArrayAdapter.WaveArrayAdapterTypes.AdapterContacts) {
                    ((EndpointCountChangeInterface)mAdapter).onEndpointCountChanged((WtcpEndpointCountChanged) msg.obj);
                }
                if (this.getPosition() == 2) { // Contacts tab also tracks the filter threshold
                    ((FragmentHomeContacts)this).onEndpointFilterCountChanged((WtcpEndpointCountChanged) msg.obj);
                }
                break;
            // These codes carry no payload, only the notice passed to the contacts adapter and
            // tab.
            case 624:
            case 625:
                if (mAdapter.getType() == WaveArrayAdapter.WaveArrayAdapterTypes.AdapterContacts) {
                    ((EndpointCountChangeInterface)mAdapter).onEndpointFilterTruncatedOrDisabled();
                }
                if (this.getPosition() == 2) { // Contacts tab also tracks the filter threshold
                    ((FragmentHomeContacts)this).onEndpointFilterTruncatedOrDisabled();
                }
                break;
        }
    }

    //==============================================================================================
    // OVERRIDDEN METHODS
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityHome or this cast throws. The injection on the next line
        // fills mData, mPreferences and mSession, which the later lifecycle steps all use.
        mActivityHome = (ActivityHome) getActivity();

        ((ApplicationWave) mActivityHome.getApplication()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML
        this.mView = inflater.inflate(R.layout.fragment_home, container, false);
        this.mListView = (ListView) this.mView.findViewById(R.id.home_listview);
        // Fast scroll is turned on only for the contacts tab.
        this.mListView.setFastScrollEnabled(this.getPosition() == 2);

        // Sends scroll-state changes to ActivityHome; onScroll is left empty.
        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                               @Override
                                               public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                   ((ActivityHome) getActivity()).processScrollStateChanged(scrollState);
                                               }

                                               @Override
                                               public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                               }
                                           });

        // Each adapter gets the subclass's renderables list and keeps it as its backing list, so
        // later refills must happen in place.
        if (this.getPosition() == 1) {
            this.mAdapter = new AdapterRecents(getActivity(), this.getRenderablesList(), mSession);
        } else if (this.getPosition() == 2) {
            // The separator is hidden for contacts, and setupCellularWarning keeps it hidden at
            // position 2.
            mSeparator = this.mView.findViewById(R.id.fragmenthome_separator);
            mSeparator.setVisibility(View.GONE); //Hide this for contacts

            this.mAdapter = new AdapterContacts(getActivity(), this.getRenderablesList(), mSession);

            TextView emptyView = (TextView) mView.findViewById(R.id.fragmenthome_empty_state);
            emptyView.setText(R.string.contacts_empty_state);

            mListView.setEmptyView(emptyView);
        } else if (this.getPosition() == 0) {
            this.mAdapter = new AdapterGroups(getActivity(), this.getRenderablesList(), mSession);

            TextView emptyView = (TextView) mView.findViewById(R.id.fragmenthome_empty_state);
            emptyView.setText(R.string.groups_empty_state);

            mListView.setEmptyView(emptyView);
        }

        // If the session is not connected, the list stays empty until a refill message or a timer
        // tick arrives while connected.
        if (mSession.isConnected()) {
            this.initializeDataList();
        }


        this.mListView.setAdapter(this.mAdapter);

        // Groups handle selection through AdapterGroups' callback instead.
        if (this.getPosition() != 0) {
            this.mListView.setOnItemClickListener(this);
        }

        setupCellularWarning();

        return this.mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unless a private call is in progress, this clears the activity's selected channel and
        // endpoint.
        if(!mSession.getPushToTalkManager().isInPrivateCallState()) {
            ((ActivityHome) getActivity()).setSelectedChannelAndEndpointNull();
        }

        if (mSession != null) {
            mSession.attach(mHandler);
        }

        // Each resume makes a new subscription and stores it in mBackgroundDisposable, replacing
        // the one disposed in onPause.
        startUpdatingUIOnInterval();
        setupCellularWarning();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSession != null) {
            mSession.detach(mHandler);
        }

        // Stops the interval so ticks don't call loadData on a paused fragment.
        if (mBackgroundDisposable != null && !mBackgroundDisposable.isDisposed()) {
            mBackgroundDisposable.dispose();
        }
    }

    //==============================================================================================
    // FUNCTIONALITY METHODS
    //==============================================================================================

    private void startUpdatingUIOnInterval() {
        // By default interval emits on RxJava's computation scheduler. observeOn moves each tick
        // to the main thread because loadData touches views. Ticks come at 0, 500, 1000 ms and so
        // on; a tick while scrolling or while another page is shown does nothing.
        mBackgroundDisposable = Observable.interval(0, UI_UPDATE_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (mActivityHome != null && !mActivityHome.getFragmentScrolling()) {
                            if (mActivityHome.getViewPagerPosition() == getPosition()) {
                                loadData();
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the home container with the given fragment and adds it to the back stack
     *
     * @param fragment Fragment to be launched
     * @param tag      String tag for the backstack manager
     */
    protected void launchFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activityhome_container_view, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        // Allows the commit even after state has been saved, at the cost that this transaction can
        // be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reloads the list from the data controller while connected; the recents tab only reloads when scrolled to the top
     */
    public void loadData() {
        // For example, on recents (position 1) with row 3 at the top, the tick is skipped so the
        // visible rows don't jump. Every other tab reloads on each tick.
        if (this.getPosition() != 1 || (this.getPosition() == 1 && this.mListView.getFirstVisiblePosition() == 0)) {
            if (this.mSession.isConnected()) {
                if (this.mAdapter != null) {
                    this.initializeDataList();
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears and refills the same list instance the adapter holds, so the caller must call
     * notifyDataSetChanged afterwards. An empty controller list leaves the list empty, and the
     * list's empty view is shown.
     */
    protected void initializeDataList() {
        this.getRenderablesList().clear();
        this.getRenderablesList().addAll(this.getRenderableDataFromController());
    }

    /**
     * Tries to get the separator line view and updates visibility based on cellular state
     */
    private void setupCellularWarning() {
        // A null result is allowed: the visibility is changed only when the layout has this view.
        View seperator = this.mView.findViewById(R.id.fragmenthome_separator);
        if (seperator != null) {
            // For contacts the separator stays hidden as onCreateView set it; other tabs follow
            // the cellular state.
            if (this.getPosition() == 2 || (this.mPreferences != null && this.mPreferences.getCellularOffHook())) {
                // Hidden on contacts, or when the preferences report cellular off-hook.
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }

    //==============================================================================================
    // ABSTRACT GETTERS AND METHODS
    //==============================================================================================

    /**
     * Method to ensure inheriting classes use the correct data container outside of the parent class and copy into the datacontainer in subclass
     */
    @SuppressWarnings("unchecked")
    abstract protected ArrayList getRenderablesList();

    /**
     * Method to get the backing data type in WSDKDataController, used for population of the correct data store in subclasses.
     */
    @SuppressWarnings("unchecked")
    abstract protected List getRenderableDataFromController();

    /**
     * Position of this fragment in the home view pager
     */
    abstract protected int getPosition();

    /**
     * Used to keep track of the name (String) for the page title
     *
     * @return the page title
     */
    abstract protected String getName();

}
