/*
 * Holds the client-side state of one channel, identified by its session id: name, flags, settings
 * decoded from properties, action states and the endpoints seen on it. Commands such as activate,
 * talk, mute and setVolume go to the WtcClientChannelManager with the session id and return its
 * Integer result. The channel's own fields are rewritten by updateProperties and updateActivity.
 * Properties are kept raw in mProperties, and known two-character keys are also decoded into
 * fields. The endpoint maps are guarded by mActivitySync; equality and hashing use the session id,
 * while ordering uses the name.
 */
package com.zalvidor.wave512.thinclient.client;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.util.StereoVolume;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.Hashtable;
import java.util.Set;

public class WtcClientChannel implements Comparable<WtcClientChannel>
{
    private static final String TAG = WtcLog.TAG(WtcClientChannel.class);
    
    /**
     * When true, setActivityEndpoints logs the incoming list, the channel and the talking map
     * before and after, plus most per-endpoint decisions.
     */
    public static boolean VERBOSE_LOG_CHANNEL_ACTIVITY;
    
    /**
     * Property keys are a prefix character that picks the family (system or private) followed by a
     * suffix character that picks the setting, so "%N" is the name and "%U" the unique id;
     * updateProperty dispatches on charAt(0) and then charAt(1).
     */
    private static final char PROPERTY_KEY_PREFIX_SYSTEM = '%';
    private static final char PROPERTY_KEY_PREFIX_PRIVATE = '@';
    
    private static final char PROPERTY_KEY_SUFFIX_NAME    = 'N';
    private static final char PROPERTY_KEY_SUFFIX_UNIQUE  = 'U';
    private static final char PROPERTY_KEY_SUFFIX_SIMPLEX = 'S';
    private static final char PROPERTY_KEY_SUFFIX_RXABLE  = 'R';
    private static final char PROPERTY_KEY_SUFFIX_TXABLE  = 'T';
    private static final char PROPERTY_KEY_SUFFIX_VOLUME  = 'V';
    
    // System properties.
    public static final String PROPERTY_KEY_SYSTEM_UNIQUE = "" + PROPERTY_KEY_PREFIX_SYSTEM + PROPERTY_KEY_SUFFIX_UNIQUE;
    
    // Private properties; NOT FOR GENERAL USE.
    public static final String PROPERTY_KEY_PRIVATE_VOLUME = "" + PROPERTY_KEY_PREFIX_PRIVATE + PROPERTY_KEY_SUFFIX_VOLUME;
    
    /**
     * Action state for activation, push-to-talk and mute; isActivated, isTalking and isMuted read
     * their on state, and copyOf carries over only active and mute.
     */
    protected final WtcClientChannelAction mActive = new WtcClientChannelAction();
    protected final WtcClientChannelAction mPtt    = new WtcClientChannelAction();
    protected final WtcClientChannelAction mMute   = new WtcClientChannelAction();
    
    private final WtcClientChannelManager mManager;
    
    // Members set during channel construction.
    private final WtcInt32        mIdSession;
    /**
     * Replaced as a whole by setFlags; getFlags returns the wrapped value.
     */
    private WtcInt16 mFlags;
    
    // Members initialized during channel construction, but set again when the channel's properties are
    // updated; they should be considered immutable but will be written again if channel properties change.
    public String     mName;
    private boolean       mGotUnique;
    /**
     * Starts as the name until a %U property arrives; mGotUnique tells which of the two it holds.
     */
    private String        mIdUnique;
    /**
     * Simplex, RX and TX default to false, true and true until %S, %R and %T properties say
     * otherwise.
     */
    private boolean       mSimplex;
    private boolean       mRXable;
    private boolean       mTXable;
    private final StereoVolume         mVolume;
    /**
     * Raw record of every property applied, whether or not its key is decoded into a field.
     */
    private final WtcpKeyValueList mProperties;
    
    // Members set when the channel's (endpoint) activity is updated.
    private final Object mActivitySync;
    private int mEndpointCount;
    /**
     * Both maps are keyed by endpoint id and hold WtcpEndpointPropertyInfo values;
     * setActivityEndpoints puts an endpoint into mEndpointsTalking only when it also puts it into
     * mEndpointsVisible.
     */
    private final Hashtable mEndpointsVisible;
    private final Hashtable mEndpointsTalking;
    private Boolean mHasUnreadTextMessages;
    
    /**
     * Defaults are set before the argument checks; a null manager or channelInfo throws
     * IllegalArgumentException. The session id comes from channelInfo.id, and the unique id starts
     * out equal to the name.
     */
    public WtcClientChannel(WtcClientChannelManager channelManager, WtcpChannelInfo channelInfo)
    {
        super();
        
        mProperties    = new WtcpKeyValueList();
        mGotUnique     = false;
        mSimplex       = false;
        mRXable        = true;
        mTXable        = true;
        mVolume        = new StereoVolume();
        
        mActivitySync     = new Object();
        mEndpointsVisible = new Hashtable();
        mEndpointsTalking = new Hashtable();
        
        mHasUnreadTextMessages = false;
        
        if (channelManager == null)
        {
            throw new IllegalArgumentException("manager cannot be null");
        }
        
        if (channelInfo == null)
        {
            throw new IllegalArgumentException("channelInfo cannot be null");
        }
        
        mManager = channelManager;
        
        mIdSession = WtcInt32.valueOf(channelInfo.id, true);
        
        setFlags(channelInfo.flags);
        
        mName     = channelInfo.name;
        mIdUnique = mName; // Default in case there is no unique identifier; don't rely on this behavior.
    }
    
    /**
     * Builds a new channel from the same manager, session id, flags and name. It then replays the
     * active and mute states, every stored property and the endpoint count; PTT state, the
     * endpoint maps and the unread flag start at their defaults.
     */
    public WtcClientChannel copyOf()
    {
        WtcClientChannel clientChannel;
        clientChannel = new WtcClientChannel(mManager, new WtcpChannelInfo(mIdSession.value, mFlags.value, mName));
        
        clientChannel.mActive.setOn(this.isActivated());
        clientChannel.mMute.setOn(this.isMuted());
        
        clientChannel.updateProperties(this.mProperties);
        clientChannel.setEndpointCount(this.mEndpointCount);
        
        return clientChannel;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("{");
        buffer.append("idSession=").append(mIdSession);
        buffer.append(",flags=").append(mFlags);
        buffer.append(",name=").append('"').append(mName).append('"');
        
        // Action states are appended only when isAnyTrue reports one of their states set.
        if (mActive.isAnyTrue() == true) buffer.append(",active=").append(mActive);
        if (mPtt.isAnyTrue() == true) buffer.append(",ptt=").append(mPtt);
        if (mMute.isAnyTrue() == true) buffer.append(",mute=").append(mMute);
        
        buffer.append(",unique=").append(mGotUnique);
        buffer.append(",idUnique=").append('"').append(mIdUnique).append('"');
        buffer.append(",simplex=").append(mSimplex);
        buffer.append(",RXable=").append(mRXable);
        buffer.append(",TXable=").append(mTXable);
        buffer.append(",volume=").append(mVolume);
        buffer.append(",properties=").append(mProperties);
        buffer.append('}');
        
        return buffer.toString();
    }
    
    @Override
    public boolean equals(Object object)
    {
        // Two channels are equal when their session id values match, whatever their names or
        // properties; hashCode casts the same value to int, so the two agree.
        return ((object != null) && (object instanceof WtcClientChannel)) ? (this.getIdSession().value == ((WtcClientChannel)object).getIdSession().value) : false;
    }
    
    @Override
    public int hashCode()
    {
        return ((int) this.getIdSession().value);
    }
    
    public WtcInt32 getIdSession()
    {
        return (mIdSession);
    }
    
    public boolean isUnique()
    {
        return (mGotUnique);
    }
    
    public String getIdUnique()
    {
        return (mIdUnique);
    }
    
    public int getFlags()
    {
        return (mFlags.value);
    }
    
    private void setFlags(int flags)
    {
        mFlags = new WtcInt16(flags);
    }
    
    public String getName()
    {
        return (mName);
    }
    
    public boolean isActivated()
    {
        return (mActive.isOn());
    }
    
    public boolean isSimplex()
    {
        return (mSimplex);
    }
    
    public boolean getRXable()
    {
        return (mRXable);
    }
    
    public boolean getTXable()
    {
        return (mTXable);
    }
    
    public StereoVolume getVolume()
    {
        return (mVolume);
    }
    
    public Integer setVolume(int left, int right)
    {
        return (this.setVolume(new StereoVolume(left, right)));
    }
    
    public Integer setVolume(StereoVolume volume)
    {
        Integer result;
        
        if (volume == null)
        {
            volume = new StereoVolume(0, 0);
        }
        
        result = mManager.setChannelProperty(mIdSession, PROPERTY_KEY_PRIVATE_VOLUME, volume.getLeft() + "," + volume.getRight());
        
        return (result);
    }
    
    /**
     * Only forwards the request; isActivated reads mActive, which this call does not touch.
     */
    public Integer activate(boolean on)
    {
        return (mManager.activate(mIdSession, on));
    }
    
    public boolean isTalking()
    {
        return (mPtt.isOn());
    }
    
    public Integer talk(boolean on)
    {
        return (mManager.talk(mIdSession, on));
    }
    
    public boolean isMuted()
    {
        return (mMute.isOn());
    }
    
    /**
     * True while mute is turning on or is already on, per isOningOrOn.
     */
    public boolean isMuteOning()
    {
        return (mMute.isOningOrOn());
    }
    
    public Integer mute(boolean on)
    {
        return (mManager.mute(mIdSession, on));
    }
    
    /**
     * Applies each key through updateProperty in the key set's iteration order; a null list throws
     * NullPointerException at keySet.
     */
    public void updateProperties(WtcpKeyValueList updateProperties)
    {
        WtcLog.info(TAG, "updateProperties(" + updateProperties + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        
        Set<String> keys;
        keys = updateProperties.keySet();
        
        for (String key : keys)
        {
            String value;
            value = updateProperties.get(key);
            
            updateProperty(key, value);
        }
    }
    
    /**
     * Stores the raw value first, so every key is kept even when nothing decodes it, and then
     * decodes by prefix and suffix. An empty key, or a one-character key starting with % or @,
     * makes charAt throw StringIndexOutOfBoundsException after the put.
     */
    protected void updateProperty(String key, String value)
    {
        WtcLog.info(TAG, "updateProperty(key=" + WtcString.quote(key) + ", value=" + WtcString.quote(value) + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        
        mProperties.put(key, value);
        
        switch (key.charAt(0))
        {
            case PROPERTY_KEY_PREFIX_PRIVATE:
            {
                switch (key.charAt(1))
                {
                    case PROPERTY_KEY_SUFFIX_VOLUME:
                    {
                        String[] parts;
                        // The @V value must hold two comma-separated integers, so "30,40" sets
                        // left 30 and right 40; a non-numeric part makes Integer.parseInt throw
                        // NumberFormatException after the raw value is already stored.
                        parts = WtcString.split(value, ",", 2);
                        
                        int left  = Integer.parseInt(parts[0]);
                        int right = Integer.parseInt(parts[1]);
                        
                        mVolume.set(left, right);
                        
                        break;
                    }
                }
                
                break;
            }
            case PROPERTY_KEY_PREFIX_SYSTEM:
            {
                switch (key.charAt(1))
                {
                    case PROPERTY_KEY_SUFFIX_NAME:
                    {
                        mName = value;
                        break;
                    }
                    case PROPERTY_KEY_SUFFIX_UNIQUE:
                    {
                        // Marks the unique id as received, so isUnique returns true from now on.
                        mIdUnique = value;
                        mGotUnique = true;
                        break;
                    }
                    case PROPERTY_KEY_SUFFIX_SIMPLEX:
                    {
                        // Any value other than exactly "0", including null or "false", turns the
                        // flag on: "1" gives true and "0" gives false. RX and TX below follow the
                        // same rule.
                        mSimplex = !"0".equals(value);
                        break;
                    }
                    case PROPERTY_KEY_SUFFIX_RXABLE:
                    {
                        mRXable = !"0".equals(value);
                        break;
                    }
                    case PROPERTY_KEY_SUFFIX_TXABLE:
                    {
                        mTXable = !"0".equals(value);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * reserved is not read. The count is replaced outright, and the activity list is then merged
     * into the endpoint maps.
     */
    protected void updateActivity(int reserved, int endpointCount, WtcpEndpointPropertyInfoList endpointsActivity)
    {
        WtcLog.info(TAG, "updateActivity(reserved, endpointCount, activityEndpoints)", WtcLog.LOG_CATEGORIES.CHANNELS);
        
        // Update the endpoint count and activity for this channel.
        setEndpointCount(endpointCount);
        setActivityEndpoints(endpointsActivity);
    }
    
    public int getEndpointCount()
    {
        return (mEndpointCount);
    }
    
    private void setEndpointCount(int endpointCount)
    {
        mEndpointCount = endpointCount;
    }
    
    /**
     * The list is built from the map's elements while mActivitySync is held.
     */
    public WtcpEndpointPropertyInfoList getEndpointsVisible()
    {
        synchronized (mActivitySync)
        {
            return (new WtcpEndpointPropertyInfoList(mEndpointsVisible.elements()));
        }
    }
    
    public WtcpEndpointPropertyInfoList getEndpointsTalking()
    {
        synchronized (mActivitySync)
        {
            return (new WtcpEndpointPropertyInfoList(mEndpointsTalking.elements()));
        }
    }
    
    /**
     * True when at least one endpoint is in the talking map.
     */
    public boolean getHasTalkers()
    {
        synchronized (mActivitySync)
        {
            return (mEndpointsTalking.size() > 0);
        }
    }
    
    /**
     * Merges the update into the maps rather than replacing them, so endpoints absent from the
     * list keep their earlier state. A visible endpoint is stored as visible and is added to or
     * removed from talking according to isSpeaking; a non-visible one is removed from both. For
     * example, an endpoint reported visible and speaking, then later not visible, ends up in
     * neither map.
     */
    private void setActivityEndpoints(WtcpEndpointPropertyInfoList endpointsActivity)
    {
        if (VERBOSE_LOG_CHANNEL_ACTIVITY)
        {
            WtcLog.warn(TAG, "setActivityEndpoints(endpointPropertyInfoList=" + endpointsActivity + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
            WtcLog.warn(TAG, "setActivityEndpoints: channel mIdSession=" + mIdSession + ", mName=" + '"' + mName + '"', WtcLog.LOG_CATEGORIES.CHANNELS);
            WtcLog.warn(TAG, "setActivityEndpoints: BEFORE mEndpointsTalking=" + mEndpointsTalking, WtcLog.LOG_CATEGORIES.CHANNELS);
        }
        
        for (int i=0; i < endpointsActivity.size(); ++i)
        {
            final WtcpEndpointPropertyInfo epp = (WtcpEndpointPropertyInfo)endpointsActivity.elementAt(i);
            final String endpointId = epp.getId();
            
            // The lock is taken per entry, so a reader may see the maps part way through one
            // update.
            synchronized (mActivitySync)
            {
                if (epp.isVisible())
                {
                    WtcLog.warn(TAG, "setActivityEndpoints: endpointId=" + endpointId + " visible; adding to mEndpointsVisible", WtcLog.LOG_CATEGORIES.CHANNELS);
                    mEndpointsVisible.put(endpointId, epp);

                    if (epp.isSpeaking())
                    {
                        if (VERBOSE_LOG_CHANNEL_ACTIVITY) WtcLog.warn(TAG, "setActivityEndpoints: endpointId=" + endpointId + " talking; adding to mEndpointsTalking", WtcLog.LOG_CATEGORIES.CHANNELS);
                        mEndpointsTalking.put(endpointId, epp);
                    }
                    else
                    {
                        if (VERBOSE_LOG_CHANNEL_ACTIVITY) WtcLog.warn(TAG, "setActivityEndpoints: endpointId=" + endpointId + " not talking; removing from mEndpointsTalking", WtcLog.LOG_CATEGORIES.CHANNELS);
                        mEndpointsTalking.remove(endpointId);
                    }
                }
                else
                {
                    if (VERBOSE_LOG_CHANNEL_ACTIVITY) WtcLog.warn(TAG, "setActivityEndpoints: endpointId=" + endpointId + " not visible; removing from mEndpointsVisible and mEndpointsTalking", WtcLog.LOG_CATEGORIES.CHANNELS);
                    mEndpointsVisible.remove(endpointId);
                    mEndpointsTalking.remove(endpointId);
                }
            }
        }
        
        if (VERBOSE_LOG_CHANNEL_ACTIVITY) WtcLog.warn(TAG, "setActivityEndpoints: AFTER mEndpointsTalking=" + mEndpointsTalking, WtcLog.LOG_CATEGORIES.CHANNELS);
    }
    
    /**
     * Boxed flag that starts false; it returns null if the setter was given null.
     */
    public Boolean hasUnreadTextMessages()
    {
        return mHasUnreadTextMessages;
    }
    public void setHasUnreadTextMessages(Boolean hasMesssages)
    {
        mHasUnreadTextMessages = hasMesssages;
    }
    
    /**
     * Orders by name ignoring case, using lowercase copies, so "alpha" sorts before "Bravo"; both
     * names must be non-null. Channels that are equal by session id can still compare nonzero.
     */
    public int compareTo(WtcClientChannel compared)
    {
      return mName.toLowerCase().compareTo(compared.mName.toLowerCase());
    }
}
