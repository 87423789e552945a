/*
 * Renders group member endpoints as rows with a name, a "me" label and a map pin button. getView
 * reuses row views through a ViewHolder tag and marks a row as self when the endpoint matches the
 * session's self endpoint identifier or the stored username. It greys out self rows and members
 * without a phone number. Pin visibility, opacity and click behavior depend on Play Services
 * availability, location freshness and the location sharing preference, and a pin click hands the
 * endpoint and its location to FragmentGroupMembers.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import java.util.ArrayList;

public class AdapterGroupMembers extends WaveArrayAdapter {
    private final String channelIdTag = "CHANNEL_ID";
    private final Activity context;
    private final ArrayList<WSDKEndpoint> endpoints;
    private final WaveSessionController sessionController;
    /**
     * A drawable id applied when a row is inflated and again whenever the pin is shown.
     */
    private final int mapPinIcon;
    private final FragmentGroupMembers fragment;

    // True if the Google Play Services are available.
    private boolean googleMapsPlayServiceAvailable;

    private String groupId;

    public AdapterGroupMembers(Activity context, ArrayList<WSDKEndpoint> endpoints,
                               WaveSessionController sessionController, FragmentGroupMembers fragment,
                               String groupId) {
        super(context, R.layout.row_item_home_group, endpoints);
        this.context = context;
        this.endpoints = endpoints;
        this.sessionController = sessionController;
        this.fragment = fragment;
        this.mapPinIcon = R.drawable.ic_list_pin;
        // The cast assumes the activity is ActivityHome, or it throws ClassCastException;
        // availability is read once here, so later changes don't show up in this adapter.
        googleMapsPlayServiceAvailable = ((ActivityHome) context).isGooglePlayPresent();
        this.groupId = groupId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (endpoints.size() >= position) {
            WSDKEndpoint endpoint = endpoints.get(position);
            ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.row_item_group_member, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.displayNameText = (TextView) view.findViewById(R.id.members_name);
                viewHolder.meText = (TextView) view.findViewById(R.id.members_me_text);
                viewHolder.mapPinImageView = (ImageButton) view.findViewById(R.id.members_map_pin_icon);
                viewHolder.mapPinImageView.setImageResource(mapPinIcon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // When the self endpoint is null, the self check falls back to comparing usernames
            // only.
            WSDKEndpoint selfEndpoint = sessionController.getDataController().getSelfEndpoint();
            String selfContactUsername = sessionController.getPreferences().getUsername();
            boolean isSelfUsername = false;

            String displayName = endpoint.getDisplayName();
            // With a null display name, the name text is shown empty and the row is still set up.
            if (displayName == null) {
                displayName = "";
            }
            if (displayName != null) {
                viewHolder.displayNameText.setText(displayName);
                // Checks run in order: an identifier match greys the name and shows the "me"
                // label; a username match greys it but hides the label; a member without a phone
                // number is greyed; any other member uses the primary text color.
                if (selfEndpoint != null && endpoint.getIdentifier().equalsIgnoreCase(selfEndpoint.getIdentifier())) {
                    setupDisabledView(viewHolder, View.VISIBLE);
                    isSelfUsername = true;
                } else if (selfContactUsername.equalsIgnoreCase(endpoint.getUsername())) {
                    setupDisabledView(viewHolder, View.GONE);
                    isSelfUsername = true;
                } else if (endpoint != null && endpoint.getPhoneNumber() == null) {
                    setupDisabledView(viewHolder, View.GONE);
                } else {
                    setupEnabledView(viewHolder, View.GONE);
                }
            }

            // When Google Play Services are present on the device.
            if (googleMapsPlayServiceAvailable) {

                // The pin is enabled only when the endpoint has a location whose state is Fresh or
                // Older5Min.
                boolean enableMapPinIcon = false;
                if (endpoint.getLocation() != null &&
                        (hasFreshOrOlder5MinLocation(endpoint))
                        ) {
                    enableMapPinIcon = true;
                }
                if (enableMapPinIcon) {
                    viewHolder.mapPinImageView.setVisibility(View.VISIBLE);
                    viewHolder.mapPinImageView.setImageResource(mapPinIcon);
                    // A self row with sharing off hides the pin; with sharing on it is dimmed and
                    // not clickable. Another member with a phone number gets a full-opacity
                    // clickable pin, and any other member gets a dimmed pin.
                    if (isSelfUsername &&
                            (!sessionController.getPreferences().getLocationSharingEnabled())) {
                        // Listeners are cleared explicitly because a recycled view keeps the
                        // listener from the row it showed before.
                        viewHolder.mapPinImageView.setOnClickListener(null);
                        // INVISIBLE keeps the pin's layout space, unlike GONE, so rows stay
                        // aligned.
                        viewHolder.mapPinImageView.setVisibility(View.INVISIBLE);
                    } else if (isSelfUsername && sessionController.getPreferences().getLocationSharingEnabled()) {
                        viewHolder.mapPinImageView.setOnClickListener(null);
                        viewHolder.mapPinImageView.setImageAlpha(context.getResources()
                                .getInteger(R.integer.non_actionable_image_alpha));
                    } else if (endpoint != null && endpoint.getPhoneNumber() != null) {
                        viewHolder.mapPinImageView.setImageAlpha(context.getResources()
                                .getInteger(R.integer.actionable_image_alpha));
                        viewHolder.mapPinImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The location is read at click time, so it reflects the
                                // endpoint's latest location rather than the one present at bind.
                                Location location = endpoint.getLocation();
                                fragment.launchFragmentEventPerson(endpoint, location);
                            }
                        });
                    } else {
                        viewHolder.mapPinImageView.setOnClickListener(null);
                        viewHolder.mapPinImageView.setImageAlpha(context.getResources()
                                .getInteger(R.integer.non_actionable_image_alpha));
                    }
                } else {
                    viewHolder.mapPinImageView.setVisibility(View.INVISIBLE);
                }

            } else {
                viewHolder.mapPinImageView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Reads the location state twice; the caller has already checked that getLocation is non-null.
     */
    private boolean hasFreshOrOlder5MinLocation(WSDKEndpoint endpoint) {
        return endpoint.getLocation().getStateOfLocation() == WtcClientEndpointLocation.LocationState.Fresh ||
                endpoint.getLocation().getStateOfLocation() == WtcClientEndpointLocation.LocationState.Older5Min;
    }

    private void setupEnabledView(ViewHolder viewHolder, int visibility) {
        setupView(viewHolder, visibility, R.color.activityhome_contacts_primary_text);
    }

    private void setupDisabledView(ViewHolder viewHolder, int visibility) {
        setupView(viewHolder, visibility, R.color.gray);
    }

    /**
     * Sets the name color from the given color resource and the "me" label visibility passed by
     * the enabled or disabled wrapper.
     */
    private void setupView(ViewHolder viewHolder, int visibility, int colorId) {
        viewHolder.displayNameText.setTextColor(context.getResources().getColor(colorId));
        viewHolder.meText.setVisibility(visibility);
    }

    @Override
    protected WaveArrayAdapterTypes getType() {
        return WaveArrayAdapterTypes.AdapterGroupMembers;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Caches the three child views of a member row so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView displayNameText;
        public TextView meText;
        public ImageButton mapPinImageView;
    }
}
