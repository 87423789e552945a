/*
 * Shows the event feed for either one group or one person, chosen by the fragment arguments.
 * onCreateView takes the session, data controller and preferences from the application. It reads
 * the arguments to resolve the renderable being shown, then binds an AdapterFeed to a shared event
 * list. Between onResume and onPause a weak-reference handler is attached to the session, so
 * session messages reach handleMessage and refill the list through loadData. A scroll listener
 * switches the list's transcript mode so the list only follows new items while the user is at the
 * bottom.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentFeed extends Fragment {
    private static final String TAG = WtcLog.TAG(FragmentFeed.class);
    /**
     * Holds the fragment weakly and forwards each message to the private handleMessage; it only
     * receives session messages between onResume's attach and onPause's detach.
     */
    private final WtcWeakReferenceHandler<FragmentFeed> mHandler = new WtcWeakReferenceHandler<FragmentFeed>(this) {
        @Override
        protected void handleMessage(FragmentFeed reference, Message msg) {
            reference.handleMessage(msg);
        }
    };
    protected WaveSessionController mSession;
    protected WSDKPreferences mPreferences;
    private WSDKRenderable mRenderable;
    private WSDKDataController mData;
    private AdapterFeed mAdapter;
    private ListView mListView;
    /**
     * The same list object is handed to AdapterFeed, so loadData refills it in place rather than
     * replacing it; the copy-on-write list lets the adapter read it while clear and addAll run.
     */
    private CopyOnWriteArrayList<WSDKEventModel> mDataContainer;
    private String mId;
    private String mUsername;
    private String mPhoneNumber;
    private String mDisplayName;
    private boolean isGroup;

    public static final String FRAGMENT_TAG = "FEED";
    private ToggleButton mMyLocationButton;
    private ToggleButton mShowAllMapPinsButton;

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Reloads events for the current renderable with no filtering, since passing
            // mRenderable always satisfies loadData's check.
            case 447:
                loadData(mRenderable);
                break;
            case 114:
            case 906:
                // Objects that are neither null nor a renderable are ignored; a null object makes
                // loadData reload the current renderable.
                if (msg.obj == null || msg.obj instanceof WSDKRenderable)
                    loadData((WSDKRenderable) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before setupFragment, which looks up the renderable through mData.
        setUpApplication();
        setupFragment(getArguments());
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        // Setup ListView
        mListView = (ListView) view.findViewById(R.id.feed_listview);
        // The container and adapter are created here, so loadData, which uses both, can only run
        // after onCreateView.
        mDataContainer = new CopyOnWriteArrayList<>();
        mAdapter = new AdapterFeed(getActivity(), mData, mDataContainer);
        mListView.setAdapter(mAdapter);

        // Setup empty state
        TextView emptyText = (TextView) view.findViewById(R.id.empty_state);
        // isGroup has just been set by setupFragment, so the empty text matches the kind of feed.
        emptyText.setText(isGroup ? R.string.no_activity_for_this_group_in_your_current_session : R.string.no_activity_for_this_person_in_your_current_session);
        mListView.setEmptyView(emptyText);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Utils.hideSoftInput(getActivity(), view);
                }
                // Any change of scroll state stops auto-scrolling, and onScroll turns it back on
                // once the last row is visible.
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible 10 and 5 visible rows give 15; with 15 rows in total
                // the end is on screen, so auto-scrolling resumes.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount)) {
                    absListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }
        });

        setListViewToScroll();

        setHasOptionsMenu(true);

        // Assumes the hosting activity is ActivityHome; the subtitle follows the debug preference.
        Utils.showSubtitle(((ActivityHome)getActivity()).getSupportActionBar(), mPreferences.getDebugEnabled());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSession != null)
            mSession.attach(mHandler);
        // The arguments are read again on each resume, so mRenderable is resolved afresh from the
        // data controller before loading.
        setupFragment(getArguments());
        loadData(mRenderable);
        // Notifies even when loadData changed nothing, for example when getEvents returned null.
        mAdapter.notifyDataSetChanged();
        hideMapButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSession != null)
            mSession.detach(mHandler);
    }

    private void setupFragment(Bundle bundle) {
        // Expects non-null arguments; for a group only "group id" is read, and for a person only
        // "username" and "phone number"; "name" is read for both.
        isGroup = bundle.getBoolean("home group");
        mId = isGroup ? bundle.getString("group id") : null;
        mUsername = isGroup ? null : bundle.getString("username");
        mPhoneNumber = isGroup ? null : bundle.getString("phone number");
        mDisplayName = bundle.getString("name");
        if (isGroup) {
            mRenderable = mData.getGroupByIdentifier(mId);
            // The group id must be a decimal integer string for parseInt.
            ApplicationWave.getInstance().getNotificationManager().onGroupSelected(Integer.parseInt(mId));
        } else {
            mRenderable = mData.createEndpointByUsername(mUsername);
            ApplicationWave.getInstance().getNotificationManager().onEndpointSelected(mPhoneNumber);
        }

        // Builds an endpoint from the argument values, so a person feed always has a renderable to
        // compare and load.
        if (!isGroup && mRenderable == null)
            //mRenderable may be null if the endpoint is not an existing endpoint in the database
            mRenderable = new WSDKEndpoint(null, mDisplayName, mPhoneNumber, mUsername, null, false, null);
    }

    private void setUpApplication() {
        ApplicationWave app = (ApplicationWave) getActivity().getApplication();
        mSession = app.getSession();
        mData = mSession.getDataController();
        mPreferences = mSession.getPreferences();
    }

    private void loadData(WSDKRenderable renderableOfChangedData) {
        if (renderableOfChangedData == null || renderableOfChangedData.equals(mRenderable)) {
            // Always loads events for mRenderable; the passed renderable only decides whether a
            // reload happens.
            ArrayList<WSDKEventModel> list = mData.getEvents(mRenderable);
            // A null list leaves the previous events on screen.
            if (list != null) {
                mDataContainer.clear();
                mDataContainer.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setListViewToScroll() {
        // Scroll to the bottom of the list
        if (null != mListView) {
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // Posted so the selection runs after the pending layout, when getCount reflects the
            // adapter's rows.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
    }

    public void scrollListToBottom() {
        if (null != mListView) {
            // Scrolls to the last row after 100 ms without changing the transcript mode.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }, 100);
        }
    }

    public void hideMapButtons() {
        // The buttons are only known if onViewCreated found them in the enclosing layout.
        if (mMyLocationButton != null)
            mMyLocationButton.setVisibility(View.INVISIBLE);

        if (mShowAllMapPinsButton != null)
            mShowAllMapPinsButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The buttons are looked up in the view's grandparent, and only when that grandparent is a
        // RelativeLayout; otherwise both fields stay null and hideMapButtons does nothing.
        ViewParent vp = view.getParent();
        if (vp != null) {
            vp = vp.getParent();
            if (vp != null && vp instanceof RelativeLayout) {
                mShowAllMapPinsButton = (ToggleButton)((RelativeLayout) vp).findViewById(R.id.togglebutton_eventfragment_show_all_map_pins);
                mMyLocationButton = (ToggleButton)((RelativeLayout) vp).findViewById(R.id.togglebutton_eventfragment_my_location_button);
            }
        }
    }
}
