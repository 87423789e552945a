/*
 * Builds endpoint filters, sends them to the server through the WtcClient, and keeps local copies
 * so they can be resent, cleared or deleted later. Each create-and-send method builds a
 * WSDKEndpointFilter and stores it in one of three synchronized maps or in the single spcFilter
 * field. The group map, members and count-change paths also record the channel in
 * lastSentChannelID before calling endpointFilterSet. The clear methods walk those same stores,
 * reset each filter and ask the server to clear it by ID; the delete variant then drops the local
 * entries. setClient must be called before any sending or clearing method.
 */
package com.zalvidor.wave512.thinclient.session;

import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WSDKEndpointFilterManager {

    /**
     * Property list sent for the private call, text message, channel activity and private text
     * message filter types; the emergency type uses the list below instead.
     */
    private static final String ENDPOINT_PROPERTY_FILTER = "%EP_SPC_ID;N;CallAlias;Type;FRQ;RFEnc";
    private static final String EMERGENCY_PROPERTY_FILTER = "LOC;N;CallAlias;Type;FRQ";
    /**
     * Type numbers passed as the first argument of endpointPropertyFilterSet; types 4 and 5 are
     * sent only to proxies new enough for them.
     */
    private static final int PRIVATE_CALL_ENDPOINT_PROPERTY_FILTER_TYPE = 1;
    private static final int TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE = 2;
    private static final int CHANNEL_ACTIVITY_ENDPOINT_PROPERTY_FILTER_TYPE = 3;
    private static final int PRIVATE_TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE = 4;
    private static final int EMERGENCY_ENDPOINT_PROPERTY_FILTER_TYPE = 5;
    /**
     * Zone and pattern for the timestamp embedded in coordinate map filters: a fourteen-digit UTC
     * value with no separators.
     */
    static final String PROXY_TIME_ZONE = "UTC";
    static final String PROXY_UTC_TIME_PATTERN = "yyyyMMddHHmmss";

    /**
     * Channel of the most recent group map, members or count-change filter sent; null until the
     * first such send.
     */
    private ChannelId lastSentChannelID;
    /**
     * Members and map filters are keyed by the decimal string of their filter ID, so a new filter
     * with the same ID replaces the stored one. All three maps are synchronized wrappers, and any
     * iteration over them must hold the map's own lock.
     */
    final Map<String, WSDKEndpointFilter> membersFilterMap = Collections.synchronizedMap(new HashMap<String, WSDKEndpointFilter>());
    final Map<String, WSDKEndpointFilter> mapFilterMap = Collections.synchronizedMap(new HashMap<String, WSDKEndpointFilter>());
    /**
     * Holds at most one address book filter, always under key 4.
     */
    final Map<Integer, WSDKEndpointFilter> addressBookFilterMap = Collections.synchronizedMap(new HashMap<Integer, WSDKEndpointFilter>());
    /**
     * Last SPC filter sent; null before createAndSendSPCFilter succeeds or after SPC filters are
     * deleted.
     */
    WSDKEndpointFilter spcFilter;
    private SessionManager sessionManager;

    private SimpleDateFormat outputFmt;

    private WtcClient client;

    /**
     * Arguments of the last coordinate-based map filter sent, compared exactly so an identical
     * request is not sent again.
     */
    private double lastSetMapLatitude;
    private double lastSetMapLongitude;
    private double lastSetMapLatitudeOffset;
    private double lastSetMapLongitudeOffset;
    private ChannelId lastSetMapChannelID;

    /**
     * Anchor address below which the address book window starts at zero, and also the before and
     * after count used at or above it.
     */
    public static final int ADDRESS_BOOK_FILTER_THRESHOLD = 50;

    /**
     * The formatter is created once and fixed to UTC, so location timestamps do not depend on the
     * default time zone.
     */
    public WSDKEndpointFilterManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
        outputFmt = new SimpleDateFormat(PROXY_UTC_TIME_PATTERN, WaveUtils.getDefaultLocaleForDisplay());
        outputFmt.setTimeZone(TimeZone.getTimeZone(PROXY_TIME_ZONE));
    }

    /**
     * Must be called before any method that sends or clears filters, since each of them calls the
     * client directly.
     */
    public void setClient(WtcClient client) {
        this.client = client;
    }

    /**
     * Does nothing until the session reports a proxy version. The three base types are always sent
     * with the same property list. The private text and emergency types are added only when the
     * proxy version is at least the matching constant in WSDKServerConfigurationInfoManager.
     */
    public void sendEndpointPropertyFilterMessages() {
        VersionString proxyVersion = sessionManager.getProxyVersion();
        if (proxyVersion != null) {
            client.endpointPropertyFilterSet(PRIVATE_CALL_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            client.endpointPropertyFilterSet(TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            client.endpointPropertyFilterSet(CHANNEL_ACTIVITY_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);

            if (proxyVersion.isAtLeast(VersionString.create(WSDKServerConfigurationInfoManager.PRIVATE_TEXT_VERSION))) {
                client.endpointPropertyFilterSet(PRIVATE_TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            }
            if (proxyVersion.isAtLeast(VersionString.create(WSDKServerConfigurationInfoManager.EMERGENCY_VERSION))) {
                client.endpointPropertyFilterSet(EMERGENCY_ENDPOINT_PROPERTY_FILTER_TYPE, EMERGENCY_PROPERTY_FILTER);
            }
        }
    }

    /**
     * Resets each selected filter locally and asks the server to clear it by ID, but leaves the
     * filters in their maps so they can be sent again. Each map is locked for the whole loop
     * because iterating a synchronized map's values view is not otherwise guarded. Clearing map
     * filters also zeroes the stored coordinates used by the duplicate check.
     */
    void clearAllFilters(boolean clearAddressBookFilters, boolean clearMemberFilters, boolean clearMapFilters, boolean clearSpcFilters) {
        if (clearAddressBookFilters) {
            synchronized (addressBookFilterMap) {
                for (WSDKEndpointFilter addressBookFilter : addressBookFilterMap.values()) {
                    addressBookFilter.reset();
                    client.endpointFilterClear(addressBookFilter.getFilterID());
                }
            }
        }
        if (clearMemberFilters) {
            synchronized (membersFilterMap) {
                for (WSDKEndpointFilter membersFilter : membersFilterMap.values()) {
                    membersFilter.reset();
                    client.endpointFilterClear(membersFilter.getFilterID());
                }
            }
        }
        if (clearMapFilters) {
            synchronized (mapFilterMap) {
                for (WSDKEndpointFilter mapFilter : mapFilterMap.values()) {
                    mapFilter.reset();
                    client.endpointFilterClear(mapFilter.getFilterID());
                }
            }
            lastSetMapLatitude = 0;
            lastSetMapLongitude = 0;
            lastSetMapLatitudeOffset = 0;
            lastSetMapLongitudeOffset = 0;
        }
        if (clearSpcFilters) {
            if (spcFilter != null) {
                spcFilter.reset();
                client.endpointFilterClear(spcFilter.getFilterID());
            }
        }
    }

    /**
     * Clearing runs first because it reads the filter IDs from the maps; emptying the maps
     * beforehand would leave nothing for the server to clear.
     */
    public void clearAndDeleteFilters(boolean deleteAddressBookFilters, boolean deleteMemberFilters, boolean deleteMapFilters, boolean deleteSPCfilters) {
        clearAllFilters(deleteAddressBookFilters, deleteMemberFilters, deleteMapFilters, deleteSPCfilters);
        if (deleteAddressBookFilters) {
            addressBookFilterMap.clear();
        }
        if (deleteMemberFilters) {
            membersFilterMap.clear();
        }
        if (deleteMapFilters) {
            mapFilterMap.clear();
        }
        if (deleteSPCfilters) {
            if (spcFilter != null) {
                spcFilter = null;
            }
        }
    }

    public void clearAndDeleteAllFilters() {
        clearAndDeleteFilters(true, true, true, true);
    }

    /**
     * Builds a filter that matches one user alias exactly and, if valid, replaces spcFilter with
     * it. A null alias fails in replaceAll.
     */
    public void createAndSendSPCFilter(String userAlias) {

        // Puts a backslash before each regex metacharacter and each of the two zero-width
        // characters listed, so the alias is matched literally; for example a.b becomes a\.b, and
        // the pattern below becomes ^a\.b$.
        userAlias = userAlias.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\u200c\u200b\\?\\*\\+\\.\\>]", "\\\\$0");

        WtcpStringList list = new WtcpStringList(new String[]{"UN", "^" + userAlias + "$"});

        WSDKEndpointFilter filter = new WSDKEndpointFilter(new WtcInt16(1), new WtcInt32(1), null, "");
        filter.setEndpointPropertiesAndValuesFilter(list);
        filter.setEndpointPropertyFilters("%EP_SPC_ID;N;UN;CallAlias;Type;LOC");
        // An invalid filter raises IllegalArgumentException and leaves the previous spcFilter in
        // place; a valid one is marked sent before it is sent.
        if (filter.isValidFilter()) {
            spcFilter = filter;
            spcFilter.setSent();
            client.endpointFilterSet(spcFilter);
        } else {
            throw new IllegalArgumentException("Endpoint Filter has NULL values, must be structured with no NULL values.");
        }
    }

    /**
     * Builds the address book filter around an anchor address. Address 10 is below the threshold
     * and gets before 0 and after 99. Address 120 gets before 50 and after 50, because the
     * threshold doubles as the count.
     */
    public void createAndSendAddressBookFilters(int address) {

        WtcInt32 filterMode = new WtcInt32(3);

        int before = 0;
        int after = 0;
        if (address < ADDRESS_BOOK_FILTER_THRESHOLD) {
            Log.d("createAndSendAddressBookFilters(anchor=" + address + "): before = 0, after = 100");
            before = 0;
            after = 99;
        } else {
            Log.d("createAndSendAddressBookFilters(anchor=" + address + "): before = 50, after = 50");
            before = ADDRESS_BOOK_FILTER_THRESHOLD;
            after = ADDRESS_BOOK_FILTER_THRESHOLD;
        }

        WtcpAnchorInfo anchor = new WtcpAnchorInfo(address, 1, before, after);

        WtcInt16 filterType = null;
        WtcpStringList list = new WtcpStringList(new String[]{"N", "*"});
        String propertyFilterString = "D;CallAlias;N;Type";
        String epFilterValues = null;

        WtcInt8 battery = new WtcInt8(1);

        WSDKEndpointFilter addressBookFilter = (new WSDKEndpointFilter(filterType, filterMode, null, list, propertyFilterString, epFilterValues, battery, anchor));

        Log.d("createAndSendAddressBookFilters(anchor=" + address + "): addressBookFilter=" + addressBookFilter);

        // resendAddressBookFilter reads this fixed key, so each call overwrites the previous
        // address book filter.
        addressBookFilterMap.put(4, addressBookFilter);
        client.endpointFilterSet(addressBookFilter);
    }

    /**
     * Sends the stored address book filter again unchanged; does nothing if none was created or
     * the filters were deleted.
     */
    public void resendAddressBookFilter() {
        WSDKEndpointFilter filter = addressBookFilterMap.get(4);
        if (filter != null) {
            client.endpointFilterSet(filter);
        }
    }

    /**
     * Sends a channel map filter with no position limits; the SPC channel is rejected.
     */
    public void createAndSendGroupMapFilter(ChannelId channelID) {
        Log.i("createAndSendGroupMapFilter(worldwide)");

        if (ChannelId.SPC().equals(channelID)) {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
        }
        // Looks up key "3", while new filters are stored under their own filter ID, so an existing
        // filter is reused only when one is stored under that key. Reuse updates only its two
        // property lists before it is sent again.
        WSDKEndpointFilter groupMapFilter = mapFilterMap.get(Integer.toString(3));

        WtcInt16 filterType = new WtcInt16(3);
        WtcInt32 filterMode = new WtcInt32(2);
        WtcInt32 channelId = WtcInt32.valueOf(channelID.value(), true);
        WtcpStringList list = new WtcpStringList(new String[]{"LOC", "*", "N", "*"});
        String epFilterValues = EndpointId.SPC.value();
        WtcInt8 battery = new WtcInt8(1);

        WtcpAnchorInfo anchor = new WtcpAnchorInfo();

        if (groupMapFilter == null) {
            String propertyFilterString = "%EP_SPC_ID;N;LOC;Type";

            groupMapFilter = (new WSDKEndpointFilter(filterType, filterMode, channelId, list, propertyFilterString, epFilterValues, battery, anchor));

            groupMapFilter.setSent();
            mapFilterMap.put(Integer.toString(groupMapFilter.getFilterID().value), groupMapFilter);
        } else {
            groupMapFilter.setEndpointPropertiesAndValuesFilter(list);
            groupMapFilter.setEndpointPropertyFilters("%EP_SPC_ID;N;LOC;Type");
        }

        lastSentChannelID = channelID;
        client.endpointFilterSet(groupMapFilter);
    }

    /**
     * Sends a map filter limited to an area around a point. A call equal to the last one, with an
     * equal channel and exactly equal doubles, returns without sending. Any other call always
     * builds a fresh filter and stores it under its ID.
     */
    public void createAndSendGroupMapFilter(ChannelId channelID, double latitude, double longitude, double latitudeOffset, double longitudeOffset) {
        if (ChannelId.SPC().equals(channelID)) {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
        }

        // If the old filter is the same as the list we want to set up.
        // Return to avoid sending a new filter.
        if ((lastSetMapChannelID != null) && lastSetMapChannelID.equals(channelID) &&
                (lastSetMapLatitudeOffset == latitudeOffset) &&
                (lastSetMapLongitudeOffset == longitudeOffset) &&
                (lastSetMapLatitude == latitude) &&
                (lastSetMapLongitude == longitude)) {
            return;
        }

        WSDKEndpointFilter groupMapFilter;

        WtcInt16 filterType = new WtcInt16(3);
        WtcInt32 filterMode = new WtcInt32(2);
        WtcInt32 channelId = WtcInt32.valueOf(channelID.value(), true);
        String epFilterValues = EndpointId.SPC.value();
        WtcInt8 battery = new WtcInt8(1);
        WtcpAnchorInfo anchor = new WtcpAnchorInfo();

        // Location string carrying the current UTC timestamp; latitude 40.5 and longitude -3.7
        // give t=<fourteen digits>,la=40.5,lo=-3.7,a=0.0,v=0.0,h=0.0.
        String LOC = "t=" + getCurrentTimeUTCFormatted() + ",la=" + latitude + ",lo=" + longitude
                + ",a=0.0,v=0.0,h=0.0";

        // Offsets become text through Double.toString, so 0.25 gives "0.25" and 1 gives "1.0".
        WtcpStringList list = new WtcpStringList(new String[]{"LOC", LOC, "LACD", latitudeOffset + "", "LOND", longitudeOffset + "", "N", "*"});
        String propertyFilterString = "%EP_SPC_ID;N;Type;LOC";

        groupMapFilter = (new WSDKEndpointFilter(filterType, filterMode, channelId, list, propertyFilterString, epFilterValues, battery, anchor));

        groupMapFilter.setSent();
        mapFilterMap.put(Integer.toString(groupMapFilter.getFilterID().value), groupMapFilter);

        lastSentChannelID = channelID;
        client.endpointFilterSet(groupMapFilter);

        // Recorded only after endpointFilterSet returns, so a send that throws does not suppress
        // the next identical call.
        lastSetMapLatitude = latitude;
        lastSetMapLongitude = longitude;
        lastSetMapLatitudeOffset = latitudeOffset;
        lastSetMapLongitudeOffset = longitudeOffset;
        lastSetMapChannelID = channelID;
    }

    /**
     * Formats the current instant with the shared UTC formatter, giving fourteen digits from year
     * down to second.
     */
    private String getCurrentTimeUTCFormatted() {
        Calendar cal = Calendar.getInstance();
        Date curDate = cal.getTime();
        return outputFmt.format(curDate);
    }

    /**
     * Rejects channels whose ChannelId reports itself invalid. Otherwise it builds a new members
     * filter and stores it under its filter ID, replacing any earlier filter with the same ID.
     */
    public void createAndSendMembersFilters(ChannelId channelID) {
        if (!channelID.isValid()) {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter)");
        }

        WtcInt32 channelId = WtcInt32.valueOf(channelID.value(), true);

        WSDKEndpointFilter membersFilter = new WSDKEndpointFilter(new WtcInt16(2), new WtcInt32(2), channelId, null);
        membersFilter.setSent();
        membersFilterMap.put(Integer.toString(membersFilter.getFilterID().value), membersFilter);
        lastSentChannelID = channelID;
        client.endpointFilterSet(membersFilter);
    }

    public ChannelId getLastSentFilterChannelID() {
        return lastSentChannelID;
    }

    /**
     * Acts only on reports for filter IDs 2 or 3 with an anchor position above 9. In that case the
     * members filter stored under key "2" gets a fresh default anchor and is resent, and its
     * channel becomes lastSentChannelID. For example, filter 3 at position 12 triggers a resend,
     * while position 9 or filter 4 does nothing.
     */
    void onEndpointFilterCountChanged(WtcpEndpointCountChanged endpointCountChanged) {
        int filterID = endpointCountChanged.getFilterID();
        int anchorPosition = endpointCountChanged.getAnchorPosition();
        if ((filterID == 2) || (filterID == 3)) {
            if (anchorPosition > 9) {
                WSDKEndpointFilter membersFilter = membersFilterMap.get(Integer.toString(2));
                if (membersFilter != null) {
                    membersFilter.setAnchorInfo(new WtcpAnchorInfo());
                    lastSentChannelID = ChannelId.create(membersFilter.getChannelID().value);
                    client.endpointFilterSet(membersFilter);
                }
            }
        }
    }

}
