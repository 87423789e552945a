/*
 * Tracks one endpoint as the server reports it: id, flags and display name from a
 * WtcpEndpointInfo, plus a property map that updateProperty both stores and decodes into fields.
 * Updates arrive as whole endpoints (update, updateWithoutOverwriting) or as property maps, and
 * all of them end in updateProperty, so the decoding rules live in one place. A "D" property of
 * Gone clears most state through reset. Flag queries delegate to WtcpConstants.WtcpEndpointFlags,
 * and equality and hashing use only mChannelId.
 */
package com.zalvidor.wave512.thinclient.client;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WtcClientEndpoint
{
    private static final String TAG = WtcLog.TAG(WtcClientEndpoint.class);
    
    /**
     * When true, each property update is logged, along with the map before and after a batch.
     */
    public  static boolean VERBOSE_LOGGING = false;
    /**
     * Provider name given to locations decoded from the LOC property.
     */
    private static final String LOCATION_PROVIDER_SERVER = "Server";
    
    // Fixed content.
    private String mChannelId;
    private long   mFlags;
    private String mDisplayName;
    
    // Dynamic properties.
    private final Map<String, String> mProperties;
    private WtcClientEndpointDisposition mDisposition;
    private WtcClientEndpointLocation    mLocation;
    private String mUserName;
    private String mPhoneNumber;
    private String mSpcId;
    
    /**
     * Creates the map before calling reset, which clears it and sets the defaults.
     */
    private WtcClientEndpoint()
    {
        super();
        mProperties = new ConcurrentHashMap<String, String>();
        reset();
    }
    
    public WtcClientEndpoint(WtcpEndpointInfo wtcpEndpointInfo)
    {
        this();
        mChannelId = wtcpEndpointInfo.getId();
        mFlags = wtcpEndpointInfo.getFlags();
        mDisplayName = wtcpEndpointInfo.getDisplayName();
    }
    
    /**
     * Clears the id, flags, properties, location, phone number and SPC id, and sets the
     * disposition to Unknown; the display name and user name keep their values.
     */
    private void reset()
    {
        mChannelId = null;
        mFlags = 0;
        mProperties.clear();
        mDisposition = WtcClientEndpointDisposition.Unknown;
        mLocation = null;
        mPhoneNumber = null;
        mSpcId = null;
    }
    
    /**
     * Copies the id, flags and display name, then merges the other endpoint's properties. Keys
     * missing from the other endpoint stay as they are, and an N property there overrides the
     * copied display name.
     */
    public void update(WtcClientEndpoint endpoint)
    {
        mChannelId = endpoint.mChannelId;
        mFlags = endpoint.mFlags;
        mDisplayName = endpoint.mDisplayName;
        updateProperties(endpoint.getProperties());
    }
    public void setFlags(long flags)
    {
        mFlags = flags;
    }
    public String toString()
    {
        return WtcString.getShortClassName(this) + "@" + hashCode() +
               "{mChannelId=" + WtcString.quote(mChannelId) +
               ", mFlags=" + WtcpConstants.WtcpEndpointFlags.toString(mFlags) +
               ", mDisplayName=" + WtcString.quote(mDisplayName) +
               ", mUserName=" + WtcString.quote(mUserName) +
               ", mDisposition=" + mDisposition +
               ", mLocation=" + mLocation +
               ", mPhoneNumber=" + WtcString.quote(mPhoneNumber) +
               ", isCallable()=" + isCallable() +
               ", mSpcId=" + WtcString.quote(mSpcId) +
               ", isChannelEndpoint()=" + isChannelEndpoint() +
               ", mProperties=" + toString(mProperties) +
               "}";
    }
    
    /**
     * Writes each key and value in plain double quotes, with commas between pairs, e.g.
     * {"N":"x","UN":"y"}.
     */
    private static String toString(Map<String, String> properties)
    {
        Set<String> keys = properties.keySet();
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = properties.get(key);
            sb.append('"').append(key).append('"').append(':').append('"').append(value).append('"');
            if (iterator.hasNext()) sb.append(',');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares only mChannelId, which may be null (a Gone disposition resets it); a null id equals
     * only a null id.
     */
    public boolean equals(Object object)
    {
        boolean result = object != null && object instanceof WtcClientEndpoint ?
            // Return equality of the mChannelId field.
            (mChannelId == null ? ((WtcClientEndpoint)object).mChannelId == null :
                mChannelId.equals(((WtcClientEndpoint)object).mChannelId)) :
            // Return false for null or invalid argument object.
            false;
        
        return result;
    }
    
    /**
     * Hashes only mChannelId, as equals compares only it.
     */
    public int hashCode()
    {
        return mChannelId == null ? 0 : mChannelId.hashCode();
    }
    
    /**
     * Same layout as toString(Map), but prefixed with the name and key count and quoted through
     * WtcString.quote.
     */
    private static String logMap(String name, Map map)
    {
        Set keys = map.keySet();
        Iterator iter = keys.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('(').append(keys.size()).append(")={");
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            String value = (String)map.get(key);
            sb.append(WtcString.quote(key)).append(':').append(WtcString.quote(value));
            if (iter.hasNext()) sb.append(',');
        }
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Copies the display name, user name, call alias and SPC id only where this endpoint's value
     * is null or empty and the other's is not, so values already present here win.
     */
    public void updateWithoutOverwriting(WtcClientEndpoint endpoint)
    {
        if (WtcString.isNullOrEmpty(getPropertyDisplayName()) && !WtcString.isNullOrEmpty(endpoint.getPropertyDisplayName()))
        {
            updateProperty("N", endpoint.getPropertyDisplayName());
        }
        if (WtcString.isNullOrEmpty(getPropertyUserName()) && !WtcString.isNullOrEmpty(endpoint.getPropertyUserName()))
        {
            updateProperty("UN", endpoint.getPropertyUserName());
        }
        if (WtcString.isNullOrEmpty(getPropertyCallAlias()) && !WtcString.isNullOrEmpty(endpoint.getPropertyCallAlias()))
        {
            updateProperty("CallAlias", endpoint.getPropertyCallAlias());
        }
        if (WtcString.isNullOrEmpty(getPropertyEpSpcId()) && !WtcString.isNullOrEmpty(endpoint.getPropertyEpSpcId()))
        {
            updateProperty("%EP_SPC_ID", endpoint.getPropertyEpSpcId());
        }
    }
    
    /**
     * Stores the raw value, then decodes the few known keys; any other key is only stored.
     */
    protected void updateProperty(String key, String value)
    {
        if (VERBOSE_LOGGING) WtcLog.info(TAG, "updateProperty(key=" + WtcString.quote(key) + ", value=" + WtcString.quote(value) + ")");
        
        mProperties.put(key, value);

        if ("LOC".equals(key))
        {
            // An empty location leaves the current location unchanged.
            if (!WtcString.isNullOrEmpty(value)) {
                mLocation = new WtcClientEndpointLocation(LOCATION_PROVIDER_SERVER, value);
            }
        }
        else if ("D".equals(key))
        {
            // Unknown or empty text gives Unknown. On Gone, reset clears the map, including this D
            // entry, and sets mDisposition back to Unknown, so Gone is not what remains after the
            // call.
            mDisposition = WtcClientEndpointDisposition.fromString(value);
            
            // Reset the endpoint when it is removed from the channel.
            if (mDisposition == WtcClientEndpointDisposition.Gone)
            {
                reset();
            }
        }
        else if ("CallAlias".equals(key))
        {
            // The call alias is also kept as the phone number, which isCallable reads.
            mPhoneNumber = value;
        }
        else if ("N".equals(key))
        {
            mDisplayName = value;
        }
        else if ("%EP_SPC_ID".equals(key))
        {
            mSpcId = value;
        }
        else if ("UN".equals(key))
        {
            mUserName = value;
        }
    }
    
    /**
     * Applies each entry through updateProperty; keys not in the given map are left untouched.
     */
    public void updateProperties(Map<String, String> updateProperties)
    {
        if (VERBOSE_LOGGING) WtcLog.info(TAG, "updateProperties: BEFORE " + logMap("mProperties", mProperties), WtcLog.LOG_CATEGORIES.DATA);
        
        Set<String> keys = updateProperties.keySet();
        
        for (String key : keys)
        {
            String value = (String)updateProperties.get(key);
            
            updateProperty(key, value);
        }
        
        if (VERBOSE_LOGGING) WtcLog.info(TAG, "updateProperties: AFTER " + logMap("mProperties", mProperties), WtcLog.LOG_CATEGORIES.DATA);
    }
    
    /**
     * True once a non-empty %EP_SPC_ID has been decoded; reset clears it.
     */
    public boolean isChannelEndpoint()
    {
        return !WtcString.isNullOrEmpty(mSpcId);
    }
    
    /**
     * Returns a new ConcurrentHashMap built from the current entries, so changes to it do not
     * reach this endpoint.
     */
    public Map<String, String> getProperties()
    {
        return new ConcurrentHashMap<String, String>(mProperties);
    }
    
    public String getChannelId()
    {
        return mChannelId;
    }
    public void setChannelId(String id)
    {
        mChannelId = id;
    }
    
    public long getFlags()
    {
        return mFlags;
    }
    
    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public String getUserName()
    {
        return mUserName;
    }
    
    public String getPhoneNumber()
    {
        return mPhoneNumber;
    }
    
    /**
     * True when the stored CallAlias property or mPhoneNumber is non-empty; both are fed by the
     * same key.
     */
    public boolean isCallable()
    {
        return
            !WtcString.isNullOrEmpty(getPropertyCallAlias()) ||
            !WtcString.isNullOrEmpty(mPhoneNumber);
    }
    
    /**
     * The flag tests decode mFlags through WtcpConstants.WtcpEndpointFlags and do not read the D
     * disposition property.
     */
    public boolean isSpeaking()
    {
        return WtcpConstants.WtcpEndpointFlags.isSpeaking(mFlags);
    }
    
    public boolean isVisible()
    {
        return WtcpConstants.WtcpEndpointFlags.isVisible(mFlags);
    }
    
    public boolean isSelf()
    {
        return WtcpConstants.WtcpEndpointFlags.isSelf(mFlags);
    }
    
    public boolean isPoint2Point()
    {
        return WtcpConstants.WtcpEndpointFlags.isPoint2Point(mFlags);
    }
    
    public boolean isGone()
    {
        return WtcpConstants.WtcpEndpointFlags.isGone(mFlags);
    }
    
    public String getPropertyEpSpcId()
    {
        return mProperties.get("%EP_SPC_ID");
    }
    
    public String getPropertyCallAlias()
    {
        return mProperties.get("CallAlias");
    }
    
    public WtcClientEndpointDisposition getPropertyDisposition()
    {
        return mDisposition;
    }
    
    public WtcClientEndpointLocation getPropertyLocation()
    {
        return mLocation;
    }
    
    public String getPropertyDisplayName()
    {
        return mProperties.get("N");
    }
    
    /**
     * Reads the UG property, which is stored but not decoded into any field.
     */
    public String getPropertyUniqueId()
    {
        return mProperties.get("UG");
    }
    
    public String getPropertyUserName()
    {
        return mProperties.get("UN");
    }
    
    /**
     * Clears only the field; the LOC property stays in the map.
     */
    public void setLocationToNull(){
        mLocation = null;
    }
}
