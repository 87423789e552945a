/*
 * Wraps an endpoint as a list row keyed by id, filled either from a WSDKEndpoint through update or
 * from a JSON object with optional id, name and phoneNumber keys, and written back with
 * toJsonObject. getId prefers the channel id and falls back to the username, and equals compares
 * models on that id. Disposition, location and the in-call partner name drive the row's secondary
 * text, enabled flag, action list and pin image, all taken from Android string and drawable
 * resources.
 */
package com.zalvidor.wave512.thinclient.data;

import android.content.Context;

import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.client.WtcClientEndpointDisposition;
import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaveEndpointModel extends GenericListItem<String, WSDKEndpoint> {
	protected String mUserName;
	protected String mChannelId;
	private String mItemDisplayName;
	protected String mItemPhoneNumber;
	private boolean mIsCallable;
	private String mEndpointInCallWith;
	
	private WtcClientEndpointDisposition mDisposition;
	private WtcClientEndpointLocation mLocation;

	/**
	 * Defaults are not callable, Unknown disposition and no location; the JSON constructor chains
	 * here so those defaults hold before any key is read.
	 */
	public WaveEndpointModel() {
		mIsCallable = false;
		mDisposition = WtcClientEndpointDisposition.Unknown;
		mLocation = null;
	}

	/**
	 * Delegates to update, so a null endpoint throws IllegalArgumentException; the in-call partner
	 * name starts null.
	 */
	public WaveEndpointModel(WSDKEndpoint endpoint) {
		update(endpoint);
	}
	
	public WaveEndpointModel(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/**
	 * Each key is optional and a missing one leaves its field null. No channel id is set here, so
	 * getId returns the "id" value, and isCallable stays false even when a phone number is
	 * present.
	 */
	private WaveEndpointModel(JSONObject jsonObject) throws JSONException {
		this();
		if (jsonObject.has("id")) {
			mUserName = jsonObject.getString("id");
		}
		if (jsonObject.has("name")) {
			mItemDisplayName = jsonObject.getString("name");
		}
		if (jsonObject.has("phoneNumber")) {
			mItemPhoneNumber = jsonObject.getString("phoneNumber");
		}
	}
	
	/**
	 * Writes the resolved id, so a model with channel "7" and user "bob" serializes id "7", which
	 * reads back into the username. org.json drops a key whose value is null, so null fields come
	 * back null.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", getId());
		json.put("name", getName());
		json.put("phoneNumber", getPhoneNumber());
		return json;
	}
	
	@Override
	public boolean equals(Object other) {
		// Equality needs the other model's id to be non-null and equal to this id, so two models
		// with null ids are never equal, not even a model to itself.
		return (other == null) || !(other instanceof WaveEndpointModel) ? false
				: ((((WaveEndpointModel) other).getId() != null) && ((WaveEndpointModel) other).getId().equals(getId()));
	}

	@Override
	public void update(WSDKEndpoint endpoint) {
		if (endpoint == null) {
			throw new IllegalArgumentException("endpoint cannot be null");
		}
		mUserName = endpoint.getUsername();
		mChannelId = endpoint.getIdentifier();
		mItemDisplayName = endpoint.getDisplayName();
		mItemPhoneNumber = endpoint.getPhoneNumber();
		// Callable depends only on whether a phone number exists, so an empty string still counts
		// as callable.
		mIsCallable = (mItemPhoneNumber != null);
		mDisposition = WtcClientEndpointDisposition.fromString(endpoint.getDisposition());
		mLocation = endpoint.getLocation();
	}

	@Override
	public String toDebugString() {
		return getId() + ":" + WtcString.quote(getName());
	}

	@Override
	public String toString() {
		return WtcString.getShortClassName(this) + "@" + hashCode()
				+ "{id=" + getId()
				+ ",name=" + WtcString.quote(getName())
				+ ",phoneNumber=" + WtcString.quote(getPhoneNumber())
				+ ",isCallable=" + mIsCallable
				+ ",disposition=" + mDisposition
				+ ",location=" + mLocation
				+ "}";
	}
	
	@Override
	public String getId() {
		// With channel "7" and user "bob" the id is "7"; with no channel it is "bob".
		return (mChannelId != null ? mChannelId : mUserName);
	}

	public String getChannelId() {
		return mChannelId;
	}

	public String getName() {
		return mItemDisplayName;
	}

	public String getUsername() {
		return mUserName;
	}

	public String getPhoneNumber() {
		return mItemPhoneNumber;
	}
	
	public boolean isCallable() {
		return mIsCallable;
	}

	public WtcClientEndpointDisposition getDisposition() {
		return mDisposition;
	}
	
	public WtcClientEndpointLocation getLocation() {
		return mLocation;
	}
	
	@Override
	public String getPrimaryText() {
		return getName();
	}
	
	@Override
	public String getSecondaryText(Context context) {
		String secondaryText;
		// Unknown and Gone share the unknown text, and any disposition other than these, OnPhone
		// or Busy falls through to the online text.
		if (getDisposition() == WtcClientEndpointDisposition.Unknown ||
			getDisposition() == WtcClientEndpointDisposition.Gone) {
			secondaryText = context.getString(R.string.endpoint_disposition_unknown);
		} else if (getDisposition() == WtcClientEndpointDisposition.OnPhone) {
			secondaryText = context.getString(R.string.endpoint_disposition_in_a_call);
			// When a partner name is set, it is appended after the in-call resource text.
			if (mEndpointInCallWith != null) {
				secondaryText += " with " + mEndpointInCallWith;
			}
		} else if (getDisposition() == WtcClientEndpointDisposition.Busy) {
			secondaryText = context.getString(R.string.endpoint_disposition_busy);
		} else {
			secondaryText = context.getString(R.string.endpoint_disposition_online);
		}

		return secondaryText;
	}

	@Override
	public boolean getIsEnabled() {
		// The endpoint with channel id "1" is disabled
		return (mChannelId == null || ! mChannelId.equals("1"));
	}
	
	@Override
	public boolean getActive() {
		return false;
	}

	@Override
	public ItemAction[] getActions(Context context) {
		// The list holds at most the location action, which uses its string resource id as the
		// action id; with no location an empty array is returned.
		List<ItemAction> itemActions = new ArrayList<ItemAction>(1);
		
		// Offer the location action if we have a location
		if (mLocation != null) {
			String actionName = context.getString(R.string.action_endpoint_location);
			itemActions.add(new ItemAction(actionName, R.string.action_endpoint_location));
		}
		return itemActions.toArray(new ItemAction[itemActions.size()]);
	}

	@Override
	public int getActionImage() {
		// 0 means no image. The self endpoint gets pin_me whatever the freshness of its location,
		// and other endpoints get pin_fresh only when their location state is Fresh.
		int resId = 0;

		if (mLocation != null) {
			if (getChannelId() != null && getChannelId().equals(WtcpEndpointInfo.ID_SELF)) {
				resId = R.drawable.pin_me;
			} else if (mLocation.getStateOfLocation() == WtcClientEndpointLocation.LocationState.Fresh) {
				resId = R.drawable.pin_fresh;
			}
		}

		return resId;
	}
	
	public void setEndpointInCallWith(String name) {
		mEndpointInCallWith = name;
	}
	
	public String getEndpointInCallWith() {
		return mEndpointInCallWith;
	}

}
