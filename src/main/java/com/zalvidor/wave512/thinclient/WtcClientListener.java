/*
 * Defines the callbacks through which an application hears about session, proxy connection,
 * credential, phone line, call, channel, endpoint, filter, address book, text, media and ping
 * events for a WtcClient. Every callback except onCallMakeSent receives the WtcClient concerned.
 * Most also receive a returnValue and an error value, beside either client objects
 * (WtcClientChannel, WtcClientPhoneCall, WtcClientPhoneLine) or raw protocol types. Many outcomes
 * come as a success method plus a matching Error method that takes a WtcpErrorCode, and several
 * names are overloaded so that the same event has an object form and a raw-message form.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAddressBookInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcUInt16;
import com.zalvidor.wave512.thinclient.util.WtcVersionString;

/**
 * Every method is abstract, so a concrete listener must implement all of them, even those it
 * ignores. A subclass in any package can override the protected methods, but only code in this
 * package or in subclasses can call them; onCallMakeSent alone is public.
 */
public abstract class WtcClientListener
  {

    /// Notification: onConfigChange
    /// Indicates a change to a portion of the Client Configuration.
    protected abstract void onConfigChange(WtcClient client, int returnValue, int errorRecevied, boolean isErrorDataValid, int majorVersion, int minorVersion, String requiredVersion, WtcpStringList supportedVersions);

    /// Result of setting the client credentials.
    protected abstract void onSetCredentials(WtcClient client, int returnValue,int instanceId, byte errorId, WtcpProfileInfoList profiles, WtcpChannelInfoList channelInfos, WtcpStringList phoneLinePhoneNumbers, WtcpStringList userNames, WtcpKeyValueList properties);
    /**
     * The error form of the credentials result carries a WtcpErrorCode and, like the success form,
     * a profile list, but none of the channel, phone number, user name or property lists.
     */
    protected abstract void onSetCredentialsError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode, WtcpProfileInfoList profiles);

    /// Result of setting a Phone Line as Active
    ///
    protected abstract void onPhoneLineSetActive(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);

    /**
     * Delivers the default line's SIP name and an error code in one callback, not split into
     * success and error forms.
     */
    protected abstract void onPhoneLineStatus(WtcClient client, int returnValue, int errorRecevied, String defaultPhoneLineSipName, WtcpErrorCode errorCode);

    ///  Notification: onChannelActivated
    ///  Indicates a channel has been activated.
    ///
    protected abstract void onChannelActivated(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel channel);

    ///  Result of making a phone call.
    ///
    protected abstract boolean onCallMake(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall);
    /**
     * Unlike onCallMake, this error form gets no WtcClientPhoneCall; it identifies the attempt by
     * phone line, remote name and remote number, plus a byte errorId.
     */
    protected abstract boolean onCallMakeError(WtcClient client, int returnValue, int errorRecevied, byte errorId, WtcClientPhoneLine phoneLine, String remoteName, String remoteNumber, WtcpErrorCode errorCode);

    ///  Request to make a phone call sent.
    ///
	public abstract void onCallMakeSent();

    ///  Notification: onCallOffer
    ///  An incoming phone call is offered.
    ///
    protected abstract boolean onCallOffer(WtcClient client, int returnValue, int errorReceived, WtcClientPhoneCall phoneCall);

    ///  Result of answering a phone call.
    ///
    protected abstract boolean onCallAnswered(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall);
    /**
     * The error form of answering keeps the call object and adds the error body, unlike
     * onCallMakeError.
     */
    protected abstract boolean onCallAnswerError(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall, WtcpErrorCode errorBody);

    ///  A call has been disconnected
    ///
    protected abstract boolean onCallHangup(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall);

    ///  Notification: onCallProgress
    ///  Informs the application of the state of a phone call.
    ///
    protected abstract boolean onCallConnected(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall clientPhoneCall, WtcpCallProgress callProgress);
    /**
     * onCallProceeding and onCallRinging receive only the call, while onCallConnected also gets
     * the raw WtcpCallProgress.
     */
    protected abstract boolean onCallProceeding(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall clientPhoneCall);
    protected abstract boolean onCallRinging(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall clientPhoneCall);

    ///  Notification: Channel Activity
    ///
    protected abstract boolean onChannelActivity(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel clientChannel, WtcpChannelActivity channelActivity);
    /**
     * The error form of channel activity carries no channel object, only the error body.
     */
    protected abstract void onChannelActivityError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorBody);
    /**
     * This overload of onChannelActivity takes a client endpoint id, a missed block count and an
     * endpoint list instead of WtcpChannelActivity, and it returns void. Java chooses between the
     * two forms by argument count and types, so each must be implemented separately.
     */
    protected abstract void onChannelActivity(WtcClient client, int returnValue, int clientEndpointId, WtcClientChannel clientChannel, int missedBlocks, WtcpEndpointInfoList endpointInfoList);

    ///  Notification: Endpoint Count Change Notification
    ///
    protected abstract void onEndpointFilterCountChanged(WtcClient client, WtcpEndpointCountChanged endpointCountChanged);

    ///  Properties associated with client endpoints.
    ///
    protected abstract void onEndpointPropertiesSet(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);
    protected abstract void onEndpointPropertyFilterSet(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);
    /**
     * The get result has separate success and error forms, while the set and property-filter-set
     * results each use one form that takes a WtcpErrorCode parameter.
     */
    protected abstract void onEndpointPropertiesGet(WtcClient client, int returnValue, int errorRecevied, WtcpEndpointProperties endpointProperties);
    protected abstract void onEndpointPropertiesGetError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);

    ///  Endpoint properties have been updated
    ///
    protected abstract boolean onEndpointPropertiesUpdate(WtcClient client, int returnValue, int errorRecevied, WtcClientEndpoint clientEndpoint, WtcpEndpointProperties endpointProperties);

    ///  Talking has started on a channel or call.
    ///
    protected abstract void onChannelTalkStarted(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel clientChannel);
    /**
     * The two onCallPushToTalkOn overloads differ only in naming the call by raw WtcInt32 id or by
     * WtcClientPhoneCall object; a call passing a literal null in that position matches both and
     * does not compile.
     */
    protected abstract boolean onCallPushToTalkOn(WtcClient client, int returnValue, int errorRecevied, WtcInt32 callId, WtcpErrorCode errorBody);
    protected abstract boolean onCallPushToTalkOn(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall clientPhoneCall, WtcpErrorCode errorBody);

    ///  Talking has stopped on a channel or call.
    ///
    protected abstract void onChannelTalkStopped(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel clientChannel, WtcpErrorCode errorBody);
    /**
     * Follows the same pairing as onCallPushToTalkOn: one form takes the raw call id and the other
     * the call object, and both take an error body.
     */
    protected abstract boolean onCallPushToTalkOff(WtcClient client, int returnValue, int errorRecevied, WtcInt32 callId, WtcpErrorCode errorBody);
    protected abstract boolean onCallPushToTalkOff(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall clientPhoneCall, WtcpErrorCode errorBody);

    /// Phone Line activation state changes
    ///
    protected abstract boolean onPhoneLineActivating(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneLine clientPhoneLine, WtcpErrorCode errorBody);
    /**
     * Of the three line-state callbacks, activating and deactivated receive an error body, while
     * activated does not.
     */
    protected abstract boolean onPhoneLineActivated(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneLine clientPhoneLine);
    protected abstract boolean onPhoneLineDeactivated(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneLine clientPhoneLine, WtcpErrorCode errorBody);

    /// onMessageReceivedMedia: Media Message has been received.
    ///
    protected abstract void onMessageReceivedMedia(WtcClient client, WtcpMediaHeader mediaHeader, byte[] readAudio, String origin);

    /// onChannelPropertiesGet: A GET has been made for channel information
    ///
    protected abstract void onChannelPropertiesGet(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel clientChannel, WtcpKeyValueList properties);
    /**
     * The error form keeps the channel the request referred to.
     */
    protected abstract void onChannelPropertiesGetError(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel channel, WtcpErrorCode errorCode);

    /// onChannelPropertiesSet: A SET has been made for channel information
    ///
    protected abstract void onChannelPropertiesSet(WtcClient client, int returnValue, int errorRecevied, WtcClientChannel clientChannel, WtcpErrorCode errorCode);

    /// onCallDtmf: DTMF digits
    ///
    protected abstract void onCallDtmf(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);
    /**
     * The four onCallDtmf overloads are told apart by their parameters. The void forms take either
     * a WtcpErrorCode or a raw WtcpCallDtmf in fourth place, and the boolean forms take a call and
     * a digit string, one of them with an added error body.
     */
    protected abstract boolean onCallDtmf(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall, String dtmf);
    /**
     * A literal null fourth argument would match both this and the WtcpErrorCode form, so callers
     * must pass a typed value.
     */
    protected abstract void onCallDtmf(WtcClient client, int returnValue, int errorRecevied, WtcpCallDtmf callDtmf);

    protected abstract boolean onCallDtmf(WtcClient client, int returnValue, int errorRecevied, WtcClientPhoneCall phoneCall, String dtmf, WtcpErrorCode errorBody);

    /**
     * onPing receives an endpoint id and a short ping value in place of an error field.
     */
    protected abstract void onPing(WtcClient client, int returnValue, int clientEndpointId, short pingValue);
    /**
     * The only callback that returns short, so an implementation must produce a value for each
     * ping request it is passed.
     */
    protected abstract short onPingRequestRxTimeout(WtcClient client, long pingTable, long pingRequestId, short endpoindId);

    /// Session open, close and resume
    ///
    protected abstract void onSessionOpen(WtcClient client, int returnValue, int errorRecevied, String connectionToString, WtcInt32 keepaliveSeconds, WtcVersionString version);
    /**
     * Session open has separate success and error forms; close and resume each take the error body
     * directly, and resume also gets the connection description string.
     */
    protected abstract void onSessionOpenError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);
    protected abstract void onSessionClose(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorBody);
    protected abstract void onSessionResume(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorBody, String connectionToString);

    /// Raw call messages
    ///
    protected abstract void onCallMake(WtcClient client, int returnValue, int errorRecevied, WtcpCallInfo callInfo);
    /**
     * These raw forms pass the decoded protocol message and return void, beside boolean overloads
     * of the same names that take a WtcClientPhoneCall; onCallProgress has no object-level
     * overload of its own name.
     */
    protected abstract void onCallOffer(WtcClient client, int returnValue, int errorRecevied, WtcpCallOffer callOffer);
    protected abstract void onCallAnswer(WtcClient client, int returnValue, int errorRecevied, WtcpCallAnswer answer);
    protected abstract void onCallProgress(WtcClient client, int returnValue, int errorRecevied, WtcpCallProgress progress);
    protected abstract void onCallHangup(WtcClient client, int returnValue, int errorRecevied, WtcpCallHangup callHangup);
    
    /**
     * One callback covers both outcomes: entry id, error code and list arrive together.
     */
    protected abstract void onAddressBook(WtcClient client, int returnValue, int errorReceived, WtcInt16 entryId, WtcpErrorCode errorCode, WtcpAddressBookInfoList addressBookList);

    /**
     * Both lookup forms carry transactionId, so an implementation can match a result or an error
     * to its lookup; currentIndex and total arrive as shorts.
     */
    protected abstract void onEndpointLookup(WtcClient client, int returnValue, int errorRecevied, int transactionId, short currentIndex, short total, WtcpEndpointInfoList endpnts);
    protected abstract void onEndpointLookupError(WtcClient client, int returnValue, int errorRecevied, int transactionId, WtcpErrorCode errorCode);

    protected abstract void onEndpointFilterSet(WtcClient client, int returnValue, int errorRecevied, WtcpEndpointFilterResponse filterResponse);
    protected abstract void onEndpointFilterSetError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);
    /**
     * The filter-set outcome has three forms: success with a WtcpEndpointFilterResponse, and two
     * error forms with identical parameters that differ only by name.
     */
    protected abstract void onEndpointFilterSetSubError(WtcClient client, int returnValue, int errorRecevied, WtcpErrorCode errorCode);

    /**
     * Receives an errorId with the message, but no returnValue.
     */
    protected abstract void onTextMessageReceived(WtcClient client, int errorId, WtcClientTextMessage textMessage);

    /**
     * Both filter-clear forms take the same parameters, including the WtcUInt16 filter id.
     */
    protected abstract void onEndpointFilterClear(WtcClient client, int returnValue, int errorRecevied, WtcUInt16 filterId, WtcpErrorCode errorCode);
    protected abstract void onEndpointFilterClearError(WtcClient client, int returnValue, int errorRecevied, WtcUInt16 filterId, WtcpErrorCode errorCode);

    /// onProxyLocating: Called when a proxy is being looked up.
    ///
    protected abstract void onProxyLocating(WtcClient client, WtcUri connectionUri);

    /// onProxyLocated: Called when the proxy look up has resolved to proxies.
    ///
    protected abstract void onProxyLocated(WtcClient client, WtcProxyInfo[] proxyInfoList);

    /// onProxyConnecting: Called when a proxy socket is being opened.
    ///
    protected abstract void onProxyConnecting(WtcClient client, WtcInetSocketAddressPlatform socketAddress);

    /// onProxyConnected: Called when a proxy connection is connected.
    ///
    protected abstract void onProxyConnected(WtcClient client, WtcProxyInfo proxyInfo, WtcInetSocketAddressPlatform socketAddress);

    /// onProxySecuring: Called when a security handshake with a proxy is in progress.
    ///
    protected abstract void onProxySecuring(WtcClient client);

    /// onProxySecured: Called when the security handshake for a proxy connection is completed.
    ///
    protected abstract void onProxySecured(WtcClient client);

    /// Called when the client has been disconnected.
    ///
    protected abstract void onDisconnected(WtcClient client, WtcInetSocketAddressPlatform socketAddress, Exception exception, WtcConnectionStatistics connectionStatistics);

  }
