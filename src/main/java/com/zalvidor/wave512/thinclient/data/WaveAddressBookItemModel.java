/*
 * Holds one address book entry as an id, display name, numeric type and optional phone number, and
 * presents it as a list row through the GenericListItem getters. An entry is filled either from a
 * server WtcpAddressBookInfo through update() or from a saved JSON string through the string
 * constructor. toJsonObject() writes the same keys that the JSON constructor reads, so a saved
 * entry can be rebuilt. The type number selects the row's drawable, while the row is always
 * enabled, never active and has no actions.
 */
package com.zalvidor.wave512.thinclient.data;

import android.content.Context;

import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAddressBookInfo;
import com.zalvidor.wave512.thinclient.util.WtcString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the Address Book data.
 */
public class WaveAddressBookItemModel extends GenericListItem<String, WtcpAddressBookInfo> {

  // ENDPOINT TYPES
  private static final int ENDPOINT_ITEM_TYPE_UNKNOWN = 0;
  /**
   * These codes are compared against mItemType in getActionImage(); 0 and any other value fall to
   * the default case.
   */
  private static final int ENDPOINT_ITEM_TYPE_WAVE = 1;
  private static final int ENDPOINT_ITEM_TYPE_RADIO = 2;
  private static final int ENDPOINT_ITEM_TYPE_PHONE = 3;

  // Existing server provided values
  protected String mItemId;
  private String mItemDisplayName;
  private int mItemType;
  private String mItemPhoneNumber;


  public WaveAddressBookItemModel(){
    mItemId = null;
    mItemDisplayName = null;
    mItemType = 0;
    mItemPhoneNumber = null;
  }

  @Override
  public void update(WtcpAddressBookInfo addressBookInfo) {
    if (addressBookInfo == null) {
      throw new IllegalArgumentException("addressBookInfo cannot be null");
    }

    mItemId = addressBookInfo.username;
    mItemDisplayName = addressBookInfo.displayName;
    // The server sends the type as text, so a non-numeric value throws NumberFormatException here;
    // for example "2" is stored as 2 and later shows the radio drawable.
    mItemType = Integer.parseInt(addressBookInfo.type);
    mItemPhoneNumber = addressBookInfo.phoneNumber;
  }

  @Override
  public String getId() {
    return mItemId;
  }

  @Override
  public String getPrimaryText() {
    return getName();
  }

  @Override
  public String getSecondaryText(Context context) {
    // An empty phone number is returned as null, so the row shows no secondary text instead of a
    // blank line.
    return WtcString.isNullOrEmpty(mItemPhoneNumber) ? null : mItemPhoneNumber;
  }

  @Override
  public boolean getIsEnabled() {
    return true;
  }

  @Override
  public boolean getActive() {
    return false;
  }

  @Override
  public ItemAction[] getActions(Context context) {
    return null;
  }

  @Override
  public int getActionImage() {
    int resId;
    switch (mItemType) {
      case ENDPOINT_ITEM_TYPE_WAVE:
        resId = R.drawable.endpoint_type_wave;
        break;
      case ENDPOINT_ITEM_TYPE_RADIO:
        resId = R.drawable.endpoint_type_radio;
        break;
      case ENDPOINT_ITEM_TYPE_PHONE:
        resId = R.drawable.endpoint_type_phone;
        break;
      default:
        // -1 marks that there is no drawable, for example when the type is 0 or an unlisted code
        // such as 7.
        resId = -1;
        break;
    }

    return resId;
  }

  @Override
  public String toDebugString() {
    return getId() + ":" + WtcString.quote(getName());
  }

  /**
   * Returns a new object populated from data in a Json format.
   * @param jsonString WaveAddressBookItemModel in a Json format of key pair value.
   * @throws JSONException if jsonString cannot be parsed or lacks a required value
   */
  public WaveAddressBookItemModel(final String jsonString) throws JSONException {
    // Example input: {"id":"u1","name":"Ann","type":3} builds an entry with the phone drawable and
    // a null phone number.
    this(new JSONObject(jsonString));
  }

  private WaveAddressBookItemModel(final JSONObject jsonObject) throws JSONException {
    mItemId = jsonObject.getString("id");
    mItemDisplayName = jsonObject.getString("name");
    // getString and getInt throw JSONException when a key is absent, so "id", "name" and "type"
    // are required while the phone number is not.
    mItemType = jsonObject.getInt("type");
    // a null phone number is not written by toJsonObject()
    mItemPhoneNumber = jsonObject.optString("phoneNumber", null);
  }


  /**
   * The keys written here are the ones the private JSON constructor reads, so the output can be
   * passed back through the string constructor.
   */
  public JSONObject toJsonObject() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("id", getId());
    json.put("name", getName());
    json.put("type", getType());
    json.put("phoneNumber", getPhoneNumber());
    return json;
  }
  public String getName() {
    return mItemDisplayName;
  }

  public int getType() {
    return mItemType;
  }

  public String getPhoneNumber() {
    return mItemPhoneNumber;
  }

  @Override
  public String toString() {
    // The type is left out of this text form, so two entries that differ only by type print the
    // same.
    return "{" +
        "id=" + getId() +
        ",name=" + WtcString.quote(getName()) +
        ",phoneNumber=" + WtcString.quote(getPhoneNumber()) +
        '}';
  }
}
