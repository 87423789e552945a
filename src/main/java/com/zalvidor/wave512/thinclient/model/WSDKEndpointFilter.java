package com.zalvidor.wave512.thinclient.model;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.Objects;

/**
 * Container class for filter information to send to the Router
 */
public class WSDKEndpointFilter
{
    /**
     * Filter IDs and filter type values are separate numbering spaces. The address book type is 3,
     * but its filter ID is 4, and CHANNEL_MAP_FILTER_ID is also 3.
     */
    public static final int SPC_FILTER_ID     = 1;
    public static final int CHANNEL_FILTER_ID = 2;
    public static final int CHANNEL_MAP_FILTER_ID = 3;
    public static final int ADDRESS_BOOK_FILTER_ID = 4;
    public static final int SPC_TYPE          = 1;
    public static final int CHANNEL_TYPE      = 2;
    public static final int ADDRESS_BOOK_TYPE= 3;
    public static final String IDENTIFIER   = "%EP_SPC_ID";
    public static final String DISPLAYNAME = "N";
    public static final String CALLALIAS = "CallAlias";
    public static final String USERNAME = "UN";
    public static final String DISPOSITION = "D";
    public static final String USER_TYPE = "Type";
    public static final String LOCATION = "LOC";
    public static final String SPEAKING = "speaking";
    private WtcInt16 mFilterID;
    private WtcInt32 mFilterType;
    private WtcInt32 mChannelID;
    private WtcpStringList mEndpointPropertiesAndValuesFilter;
    private String mEndpointPropertyFilters;
    private String mEndpointID;
    private WtcInt8 mEndpointChangeNotificationThreshold;
    private WtcpAnchorInfo mAnchorInfo;
    /**
     * Starts false. Only setSent and reset change it.
     */
    private boolean wasSent = false;

    /**
     * c'tor
     * @param filterID        - UID of the Filter
     * @param filterType      - type of Filter (SPC, ChannelActivity, AddressBook)
     * @param channelID       - IF Channel Activity type, the channel ID the filter applies to
     * @param epFilter        - endpoint filter attriubute string with names in one list, values in
     *                          a parallel list
     *                          Typically is set with (SPC_ID = %EP_SPC_ID) for SPC filters
     * @param epPropFilter    - String contains ";" separated list with names of
     *                          endpoint properties
     *                          to include in packet
     *                          Typically is set with (displayName; username; userType; callAlias..)
     *                          for SPC
     * @param epID            - String conains EndpointId, or null for default EndpointId
     * @param epThreshhold    - an Int8 Obj indicating how often to send filter changes
     * @param anchorInfo      - anchor info object
     * @throws NullPointerException if filterType, epFilter, epPropFilter, epThreshhold or anchorInfo is null
     * @throws IllegalArgumentException if filterType is not SPC, ChannelActivity, AddressBook
     */
    public WSDKEndpointFilter(final WtcInt16 filterID,
                              final WtcInt32 filterType,
                              final WtcInt32 channelID,
                              final WtcpStringList epFilter,
                              final String    epPropFilter,
                              final String    epID,
                              final WtcInt8 epThreshhold,
                              final WtcpAnchorInfo anchorInfo)
    {
        Objects.requireNonNull(filterType, "Filter Type cannot be NULL");
        // CHANNEL_MAP_FILTER_ID equals ADDRESS_BOOK_TYPE (3), so this accepts type values 1, 2 and
        // 3.
        if (  (filterType.value != SPC_TYPE) &&
              (filterType.value != CHANNEL_TYPE) &&
              (filterType.value != CHANNEL_MAP_FILTER_ID) )
            throw new IllegalArgumentException("Filter Type must be 1 (SPC), 2 (ChannelActivity), or 3 (AddressBook)");

        // channelID is read only for the channel type because of short-circuit evaluation, so it
        // may be null for the other types.
        if ( filterType.value == CHANNEL_TYPE &&
             channelID.value == ChannelManager.INVALID_CHANNEL_ID.value() )
            throw new IllegalArgumentException("Channel Activity Filters cannot be created " +
                                               "with a INVALID(-1) channelID");
        if ( filterType.value == CHANNEL_TYPE &&
             channelID.value == ChannelId.SPC().value() )
            throw new IllegalArgumentException("Channel Activity Filter cannot be set with a ChannelID" +
                                               " of 0 (SPC value)");

        Objects.requireNonNull(epFilter, "Endpoint Properties and Values Filter cannot be NULL");
        Objects.requireNonNull(epPropFilter, "Endpoint Properties Filter cannot be NULL");
        // The check is a substring test, and it throws only when both substrings are missing. Any
        // name containing "N", such as "UN", satisfies it on its own.
        if ( !epPropFilter.contains(DISPLAYNAME) &&
             !epPropFilter.contains(USER_TYPE) )
            throw new IllegalArgumentException("Endpoint Property Filters ("+epPropFilter+") must" +
                                               " contain DisplayName(N) and UserType(Type)");

        // A null epID falls back to the SPC endpoint ID.
        if ( epID == null )
            mEndpointID = EndpointId.SPC.value();
        else
            mEndpointID = epID;
        Objects.requireNonNull(epThreshhold, "Endpoint Change Notification cannot be NULL");
        Objects.requireNonNull(anchorInfo, "Anchor Info object cannot be NULL");

        // For SPC, the filterID and channelID arguments are ignored and fixed at 1 and 0. For
        // address book, the filter ID is forced to 4 and the channel to 0.
        if (filterType.value == SPC_TYPE)
        {
            mFilterID = new WtcInt16(1);
            mChannelID = new WtcInt32(0);
        }
        else if (filterType.value == CHANNEL_TYPE)
        {
            mFilterID = filterID;
            mChannelID = channelID;
        }
        else if (filterType.value == ADDRESS_BOOK_TYPE)
        {
            mFilterID = new WtcInt16(ADDRESS_BOOK_FILTER_ID);
            mChannelID = new WtcInt32(0);
        }

        mFilterType                           = filterType;
        mEndpointPropertiesAndValuesFilter    = epFilter;
        mEndpointPropertyFilters              = epPropFilter;
        mEndpointChangeNotificationThreshold  = epThreshhold;
        mAnchorInfo                           = anchorInfo;
    }

    /**
     * Creates a filter with the default properties for the given filter ID.
     */
    public WSDKEndpointFilter(final WtcInt16 filterID,
                              final WtcInt32 filterType,
                              final WtcInt32 channelID,
                              final String    epID)
    {
        // filterType and filterID are dereferenced without a null check, so passing null for
        // either throws NullPointerException.
        if ( (filterType.value != SPC_TYPE) &&
                (filterType.value != CHANNEL_TYPE) &&
                (filterType.value != ADDRESS_BOOK_TYPE) )
        {
            throw new IllegalArgumentException("Filter Type must be 1 (SPC), 2 (ChannelActivity), or 3 (AddressBook)");
        }

        if ( filterType.value == CHANNEL_TYPE &&
                channelID.value == ChannelManager.INVALID_CHANNEL_ID.value() )
            throw new IllegalArgumentException("Channel Activity Filters cannot be created " +
                    "with a INVALID(-1) channelID");
        if ( filterType.value == CHANNEL_TYPE &&
                channelID.value == ChannelId.SPC().value() )
            throw new IllegalArgumentException("Channel Activity Filter cannot be set with a ChannelID" +
                    " of 0 (SPC value)");

        // The caller's epID is kept only for the SPC type. Every other type uses the SPC endpoint
        // ID.
        if (epID == null && filterType.value == SPC_TYPE)
        {
            this.mEndpointID = EndpointId.SPC.value();
        }
        else if(filterType.value == SPC_TYPE && epID != null)
        {
            this.mEndpointID = epID;
        }
        else if(filterType.value != SPC_TYPE)
        {
            this.mEndpointID = EndpointId.SPC.value();
        }

        WtcpStringList epfilter = null;
        StringBuilder epAttribute = new StringBuilder();
        WtcpAnchorInfo anchorInfo = new WtcpAnchorInfo();
        String filterProperty = null;

        // The property defaults are chosen by filterID, not filterType. A filterID matching no
        // case, such as 3, leaves the filter ID, channel and both property filters null, and
        // isValidFilter then returns false.
        switch (filterID.value) {
            case SPC_FILTER_ID:
                this.mFilterID = new WtcInt16(SPC_FILTER_ID);
                this.mChannelID = new WtcInt32(0);
                // This value comes from the epID argument, and a null epID falls back to the
                // SPC endpoint ID.
                String[] filters = {IDENTIFIER, (epID == null) ? EndpointId.SPC.value() : epID};
                epfilter = new WtcpStringList(filters);
                // Builds "CallAlias;LOC;N;Type".
                epAttribute.append(CALLALIAS).append(";")
                        .append(LOCATION).append(";")
                        .append(DISPLAYNAME).append(";")
                        .append(USER_TYPE);
                filterProperty = epAttribute.toString();
            break;


            case CHANNEL_FILTER_ID:
                this.mFilterID = filterID;
                this.mChannelID = channelID;
                // These literals equal DISPLAYNAME, CALLALIAS and LOCATION, so this yields the
                // same "CallAlias;LOC;N;Type" as the SPC case.
                String[] chFilter = {"N", "*"};
                epfilter = new WtcpStringList(chFilter);
                epAttribute.append("CallAlias").append(";")
                        .append("LOC").append(";")
                        .append("N").append(";")
                        .append(USER_TYPE);
                filterProperty = epAttribute.toString();
                break;

            case ADDRESS_BOOK_FILTER_ID:
                this.mFilterID = filterID;
                this.mChannelID = new WtcInt32(0);
                String[] addFilter = {DISPLAYNAME, "*"};
                epfilter = new WtcpStringList(addFilter);
                // Builds "D;CallAlias;LOC;N;Type", the SPC set with DISPOSITION added in front.
                epAttribute.append(DISPOSITION).append(";")
                        .append(CALLALIAS).append(";")
                        .append(LOCATION).append(";")
                        .append(DISPLAYNAME).append(";")
                        .append(USER_TYPE);
                filterProperty = epAttribute.toString();
                break;

        }
            this.mFilterType = filterType;
            this.mEndpointPropertiesAndValuesFilter = epfilter;
            this.mEndpointPropertyFilters = filterProperty;
            // This constructor always sets the threshold to 1 and uses a freshly constructed
            // WtcpAnchorInfo.
            this.mEndpointChangeNotificationThreshold = new  WtcInt8(1);
            this.mAnchorInfo = anchorInfo;
    }

    public WtcInt16 getFilterID()
    {
        return this.mFilterID;
    }

    public WtcInt32 getFilterType()
    {
        return this.mFilterType;
    }

    public WtcInt32 getChannelID()
    {
        return this.mChannelID;
    }

    public WtcpStringList getEndpointPropertiesAndValuesFilter()
    {
        return this.mEndpointPropertiesAndValuesFilter;
    }

    public String getEndpointPropertyFilters()
    {
        return this.mEndpointPropertyFilters;
    }

    public String getEndpointID()
    {
        return mEndpointID;
    }

    public WtcInt8 getEndpointChangeNotificationThreshold()
    {
        return mEndpointChangeNotificationThreshold;
    }

    public WtcpAnchorInfo getAnchorInfo()
    {
        return this.mAnchorInfo;
    }

    /**
     * setEndpointPropertiesAndValuesFilter - sets our endpoint properties and values filter
     * @param epPropFilter - the new filter; ignored if null
     */
    public void setEndpointPropertiesAndValuesFilter(final WtcpStringList epPropFilter)
    {
        // The setters ignore null, so they can never set a field that isValidFilter checks back to
        // null.
        if (epPropFilter != null)
        {
            this.mEndpointPropertiesAndValuesFilter = epPropFilter;
        }
    }

    /**
     * setEndpointID - sets our Endpoint ID
     * @param epID - string with new endpoint ID, or NULL to default to "0"
     */
    public void setEndpointID(final String epID)
    {
        // A null here becomes the literal "0", whereas the constructors default to
        // EndpointId.SPC.value().
        mEndpointID = ( (epID == null)
                        ? ("0")
                        : (epID)
                      );
    }

    /**
     * setEndpointPropertyFilters - sets our Endpoint Property filters
     * @param epPropFilters - string with new property filters to set; ignored if null
     */
    public void setEndpointPropertyFilters(final String epPropFilters)
    {
        if (epPropFilters != null)
        {
            this.mEndpointPropertyFilters = epPropFilters;
        }
    }

    /**
     * setAnchorInfo - set anchor info
     * @param anchorInfo - anchorInfo object to set this.mAnchorInfo to; ignored if null
     */
    public void setAnchorInfo(final WtcpAnchorInfo anchorInfo)
    {
        if (anchorInfo != null)
        {
            this.mAnchorInfo = anchorInfo;
        }
    }

    /**
     * setFilterID - set our filter ID
     * @param filterID - our new ID; ignored if null
     */
    public void setFilterID(final WtcInt16 filterID)
    {
        if (filterID != null)
        {
            this.mFilterID = filterID;
        }
    }

    /**
     * isSPCFilter
     * @return TRUE if a SPC filter, FALSE if not
     */
    public boolean isSPCFilter()
    {
        return (this.mFilterType.value == SPC_TYPE);
    }

    /**
     * isChannelActivity
     * @return TRUE if a Channel Activity filter, FALSE if not
     */
    public boolean isChannelActivityFilter()
    {
        return (this.mFilterType.value == CHANNEL_TYPE);
    }

    /**
     * isAddressBookFilter
     * @return TRUE if an Address Book filter, FALSE if not
     */
    public boolean isAddressBookFilter()
    {
        return (this.mFilterType.value == ADDRESS_BOOK_TYPE);
    }

    /**
     * isValidFilter - checks if this filter filled out completly and properly
     * @return - true if a valid filter, false if not
     */
    public boolean isValidFilter()
    {
        // mEndpointID and wasSent are not part of this check.
        return ( (mFilterID != null) &&
                 (mFilterType != null) &&
                 (mChannelID != null) &&
                 (mEndpointPropertiesAndValuesFilter != null) &&
                 (mEndpointPropertyFilters != null) &&
                 (mEndpointChangeNotificationThreshold != null) &&
                 (mAnchorInfo !=  null) );
    }

    /**
     * reset - clears the sent flag.
     */
    public void reset()
    {
        // After this, wasSent returns false until setSent is called again.
        this.wasSent = false;
    }

    /**
     * isSent - was this filter sent to the server?
     * @return true if sent
     */
    public boolean wasSent()
    {
        return this.wasSent;
    }

    /**
     * setSent - sets the sent flag to true
     */
    public void setSent()
    {
        this.wasSent = true;
    }

    /**
     * getFilterTypeText
     */
    public static String getFilterTypeText(final int filterType)
    {

        // This takes a filter type, not a filter ID. For example, 3 gives "ADDRESS_BOOK_TYPE",
        // while ADDRESS_BOOK_FILTER_ID 4 gives "UNKNOWN TYPE(4)".
        switch (filterType)
        {
            case SPC_TYPE:
                return "SPC_TYPE";

            case ADDRESS_BOOK_TYPE:
                return "ADDRESS_BOOK_TYPE";

            case CHANNEL_TYPE:
                return "CHANNEL_TYPE";

            default:
                return "UNKNOWN TYPE(" + filterType + ")";
        }
    }

    @Override
    public String toString()
    {
        StringBuffer b = new StringBuffer();

        return b.append("WSDKEndpointFilter=[")
                .append("FilterID=").append(this.mFilterID).append(", ")
                .append("FilterType=").append(getFilterTypeText(this.mFilterType.value)).append(", ")
                .append("ChannelID=").append(this.mChannelID).append(", ")
                .append("EPFilter=[").append(this.mEndpointPropertiesAndValuesFilter).append("], ")
                .append("EPPropFilter=").append(this.mEndpointPropertyFilters).append(", ")
                .append("EndpointID=").append(this.mEndpointID).append(", ")
                .append("EPChangeThreshold=").append(this.mEndpointChangeNotificationThreshold).append(", ")
                .append("AnchorInfo=").append(this.mAnchorInfo).toString();
    }
}
