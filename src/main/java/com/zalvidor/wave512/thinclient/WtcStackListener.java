package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.protocol.LatencyRecord;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAddressBookInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdErrorDictionary;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcUInt16;
import com.zalvidor.wave512.thinclient.util.WtcVersionString;

/**
 * An application implements an WtcStackListener to receive data and indications from the WTC stack. These indications are associated with the WTC
 * Protocol messages received from the server.
 */
public abstract class WtcStackListener
{
    /**
     * WtcStackListener.onDisconnected
     * 
     * Whenever session socket connection is disconnected an indication may be supplied identifying the disconnection reason.
     * 
     * @param stack     The WtcStack generating the callback.
     * @param endpoint  The address of the server the stack has disconnected from.
     * @param exception The exception object with any relevant details.
     * @param stats     The statistics of the message traffic during the connection.
     */
    protected abstract void onDisconnected(WtcStack stack, WtcInetSocketAddressPlatform endpoint, Exception exception, WtcConnectionStatistics stats);

    /*
     * WtcStackListener.onSessionOpen - Asynchronous Callback
     * 
     * Connectivity has been established with an WTC Server, but not yet authenticated the session access. If an error code is supplied, it indicates the
     * failure associated with the connectivity.
     * 
     * Stack Call: stack.sessionOpen
     * Protocol Messages: WTC_OPEN_SESSION_REQ, WTC_OPEN_SESSION_RSP, WTC_OPEN_TERMINAL_SESSION_REQ, and WTC_OPEN_SESSION_TERMINAL_RSP
     *
     * @param header        The returned header for correlation.
     * @param errorCode     The server software error code associated with this operation.
     * @param clientAddr    The client address of the WTC connection from the server's view.
     * @param clientPort    The client port of the WTC connection from the server's view.
     * @param serverVersion The WTC version of the server software.
     */
    protected abstract void onSessionOpen(WtcStack    stack,
                                          WtcpControlHeader header,
                                          WtcpErrorCode       errorCode);

    /**
     * This is the success overload of onSessionOpen. It carries the client address and port as the
     * server sees them and the server version, while the overload above carries only an error
     * code. Both are abstract, so every concrete listener must implement both. Adding another
     * abstract overload forces a change in every implementer.
     */
    protected abstract void onSessionOpen(WtcStack    stack,
                                          WtcpControlHeader header,
                                          String        clientAddr,
                                          WtcInt32         clientPort,
                                          WtcVersionString serverVersion);

    /*
     * WtcStackListener.onSessionClose - Asynchronous Callback
     * 
     * Connectivity session has been closed with an WTC Server. If an error code is supplied, it indicates the failure associated with the close.
     * 
     * Stack Call: stack.sessionClose
     * Protocol Messages: WTC_CLOSE_SESSION_RSP
     * 
     * @param header      The header as received from the WTC server for correlation. 
     * @param errorCode   The server software error code associated with this operation.
     */
    protected abstract void onSessionClose(WtcStack    stack,
                                           WtcpControlHeader header,
                                           WtcpErrorCode       errorCode);

    /*
    * WtcStackListener.onCallMake - Asynchronous Callback
    * 
    * Call may be attempted to be made with the interface with this response asynchronously.
    * 
    * Stack Call: stack.callMake
    * Protocol Messages: WTC_MAKE_CALL_REQ, WTC_MAKE_CALL_RSP
    *    
    * @param header     The returned header for correlation.
    * @param callInfo   The details of the call placed, if successful.
    */
    protected abstract void onCallMake(WtcStack    stack,
                                       WtcpControlHeader header,
                                       WtcpCallInfo     callInfo);

    /*
    * WtcStackListener.onCallOffer - Asynchronous Callback
    * 
    * A call is offered to connected client to answer.
    * 
    * Stack Call: NA
    * Protocol Messages: WTC_MAKE_CALL_OFFER
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param callOffer The details of the offered call.
    */
    protected abstract void onCallOffer(WtcStack    stack,
                                        WtcpControlHeader header,
                                        WtcpCallOffer    callOffer);

    /*
    * WtcStackListener.onCallAnswer - Asynchronous Callback
    * 
    * A call is answered by the server.
    * 
    * Stack Call: stack.callAnswer
    * Protocol Messages: WTC_MAKE_CALL_REQ, WTC_CALL_ANSWER_RSP
    * 
    * @param header      The returned header for correlation that may be used to tie this call information to a previous API.
    * @param callAnswer  The details of the answered call.
    */
    protected abstract void onCallAnswer(WtcStack     stack,
                                         WtcpControlHeader  header,
                                         WtcpCallAnswer    callAnswer);

    /*
    * WtcStackListener.onCallProgress - Asynchronous Callback
    * 
    * Call status update notice of current call in progress.
    * 
    * Stack Call: NA
    * Protocol Messages: WTC_MAKE_CALL_PROGRESS_NTF 
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param progress  The progress details of the call.
    */
    protected abstract void onCallProgress(WtcStack      stack,
                                           WtcpControlHeader   header,
                                           WtcpCallProgress  progress);

    /*
    * WtcStackListener.onCallHangup - Asynchronous Callback
    * 
    * Call has been disconnected by client or server sometime after answer has occurred.
    * 
    * Stack Call: stack.callHangup
    * Protocol Messages: WTC_MAKE_CALL_HANGUP_REQ
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param hangup    The hangup details of the call.
    */
    protected abstract void onCallHangup(WtcStack      stack,
                                         WtcpControlHeader   header,
                                         WtcpCallHangup    hangup);

    /*
    * WtcStackListener.onCallDtmf - Asynchronous Callback
    * 
    * Response for a previous DTMF request via the stack.callDtmf call has been received.
    * 
    * Stack Call: stack.callDtmf
    * Protocol Messages: WTC_MAKE_CALL_DTMF_RSP
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param dtmf      The notice details of the DTMF digit indication.
    */
    protected abstract void onCallDtmf(WtcStack     stack,
                                       WtcpControlHeader  header,
                                       WtcpCallDtmf    dtmf);

    /**
     * This onCallDtmf overload carries only the header, with neither DTMF details nor an error
     * code. Being abstract, it must still be implemented by every listener alongside the other
     * two.
     */
    protected abstract void onCallDtmf(WtcStack     stack, 
                                       WtcpControlHeader  header);
                                   
    /**
     * This is the error overload of onCallDtmf. It is told apart from the WtcpCallDtmf overload
     * only by the type of its third parameter. A caller passing a literal null there should cast
     * it to select the overload intended.
     */
    protected abstract void onCallDtmf(WtcStack     stack,
                                       WtcpControlHeader  header,
                                       WtcpErrorCode                      errorCode);

    /*
    * WtcStackListener.onCallPushToTalkOn - Asynchronous Callback
    * 
    * Response for a previous call push to talk request via the stack.callPushToTalkOn call has been received.
    * 
    * Stack Call: stack.callPushToTalkOn
    * Protocol Messages: WTC_CALL_PTT_ON_RSP
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param callId    Identification number tracking a single WTC call.
    * @param errorCode   The server software error code associated with this operation.
    */
    protected abstract void onCallPushToTalkOn(WtcStack       stack,
                                               WtcpControlHeader    header,
                                               WtcInt32            callId,
                                               WtcpErrorCode       errorCode);

    /*
    * WtcStackListener.onCallPushToTalkOff - Asynchronous Callback
    * 
    * Response for a previous call push to talk request via the stack.callPushToTalkOff call has been received.
    * 
    * Stack Call: stack.callPushToTalkOff
    * Protocol Messages: WTC_CALL_PTT_OFF_RSP
    * 
    * @param header    The returned header for correlation that may be used to tie this call information to a previous API.
    * @param callId    Identification number tracking a single WTC call.
    * @param errorCode The server software error code associated with this operation.
    */
    protected abstract void onCallPushToTalkOff(WtcStack       stack,
                                                WtcpControlHeader    header,
                                                WtcInt32            callId,
                                                WtcpErrorCode       errorCode);

    /*
    * WtcStackListener.onEndpointLookup - Asynchronous Callback Variant 1
    * 
    * Endpoint details lookup request failed.
    * 
    * Stack Call: stack.endpointLookup
    * Protocol Messages: WTC_ENDPOINT_LOOKUP_REQ
    * 
    * @param header         The returned header for correlation.
    * @param endpointId     The endpoint associated with the lookup.
    * @param error          The server software error code associated with this operation.
    */
    protected abstract void onEndpointLookup(WtcStack           stack,
                                             WtcpControlHeader        header,
                                             int                  endpointId,
                                             WtcpErrorCode        error);

    /*
    * WtcStackListener.onEndpointLookup - Asynchronous Callback Variant 2
    * 
    * Endpoint details lookup was successfully responded to by the server.
    * 
    * Stack Call: stack.endpointLookup
    * Protocol Messages: WTC_ENDPOINT_LOOKUP_REQ
    * 
    * @param header           The header as received from the WTC Server for correlation. 
    * @param endpointId       The endpoint associated with the lookup details that are returned.
    * @param startPosition    The zero-based index of the first returned endpoint within this lookup request.
    * @param maxRsp           The requested maximum number of matching endpoints to have information returned.
    * @param endpoints        The matching endpoint details information for this lookup request.
    */
    protected abstract void onEndpointLookup(WtcStack             stack,
                                             WtcpControlHeader          header,
                                             int                    endpointId,
                                             short                  startPosition,
                                             short                  maxRsp,
                                             WtcpEndpointInfoList     endpoints);

    /*
    * WtcStackListener.onEndpointPropertiesSet - Asynchronous Callback
    * 
    * Endpoint properties set response.
    * 
    * Stack Call: stack.endpointPropertiesSet
    * Protocol Messages: WTC_ENDPOINT_PROPERTIES_SET_REQ
    * 
    * @param header     The returned header for correlation.
    * @param error      The server software error code associated with this operation.
    */
    protected abstract void onEndpointPropertiesSet(WtcStack           stack,
                                                    WtcpControlHeader        header,
                                                    WtcpErrorCode        error);

    /*
    * WtcStackListener.onEndpointPropertiesGet - Asynchronous Callback Variant 1
    * 
    * Endpoint properties get request failed.
    * 
    * Stack Call: stack.endpointPropertiesGet
    * Protocol Messages: WTC_ENDPOINT_PROPERTIES_GET_REQ
    * 
    * @param header     The returned header for correlation.
    * @param error      The server software error code associated with this operation.
    */
    protected abstract void onEndpointPropertiesGet(WtcStack           stack,
                                                    WtcpControlHeader        header,
                                                    WtcpErrorCode        error);

    /*
    * WtcStackListener.onEndpointPropertiesGet - Asynchronous Callback Variant 2
    * 
    * Endpoint property get response details.
    * 
    * Stack Call: stack.endpointPropertiesGet
    * Protocol Messages: WTC_ENDPOINT_PROPERTIES_GET_RSP
    * 
    * @param header      The returned header for correlation.
    * @param properties  The properties requested
    */
    protected abstract void onEndpointPropertiesGet(WtcStack              stack,
                                                    WtcpControlHeader           header,
                                                    WtcpEndpointProperties    properties);

    /*
    * WtcStackListener.onEndpointFilterSet - Asynchronous Callback
    * 
    * Endpoint filter set response details.
    * 
    * Stack Call: stack.endpointPropertyFilterSet
    * Protocol Messages: WTC_ENDPOINT_FILTER_SET_REQ, WTC_ENDPOINT_FILTER_SET_RSP
    * 
    * @param header          The returned header for correlation.
    * @param details         The filter response details.
    */
    protected abstract void onEndpointFilterSet(WtcStack                   stack,
                                                WtcpControlHeader                header,
                                                WtcpEndpointFilterResponse     details);

    /*
    * WtcStackListener.onEndpointFilterSetError - Asynchronous Callback
    * 
    * Endpoint filter set request failed.
    * 
    * Stack Call: stack.endpointPropertyFilterSet
    * Protocol Messages: WTC_ENDPOINT_FILTER_SET_REQ
    * 
    * @param header  The header as received from the WTC Server for correlation.
    * @param error   The server software error code associated with this operation.
    */
    protected abstract void onEndpointFilterSetError(WtcStack           stack,
                                                    WtcpControlHeader        header,
                                                    WtcpErrorCode        error);

    /*
    * WtcStackListener.onEndpointFilterClear - Asynchronous Callback Variant 1
    * 
    * The server has confirmed removal of endpoint filter with previous request.
    * 
    * Stack Call: stack.endpointFilterClear
    * Protocol Messages: WTC_ENDPOINT_FILTER_SET_REQ, WTC_ENDPOINT_FILTER_RSP
    * 
    * @param endpointId The endpoint requested to have the endpoint filter cleared from.
    * @param errorCode  The server software error code associated with this operation.
    */
    protected abstract void onEndpointFilterClear(WtcStack         stack,
                                                  WtcpControlHeader      header,
                                                  WtcUInt16      endpointId,
                                                  WtcpErrorCode      errorCode);

    /*
    * WtcStackListener.onEndpointFilterClearError - Asynchronous Callback - Variant 2
    * 
    * The server has reported an error removing the endpoint filter.
    * 
    * Stack Call: stack.endpointFilterClear
    * Protocol Messages: WTC_ENDPOINT_FILTER_SET_REQ, WTC_ENDPOINT_FILTER_RSP
    * 
    * @param endpoint The endpoint requested to have the endpoint filter cleared from.
    * @param error    The server software error code associated with this operation.
    */
    protected abstract void onEndpointFilterClearError(WtcStack            stack,
                                                       WtcpControlHeader         header,
                                                       WtcUInt16         endpoint,
                                                       WtcpErrorCode         error);
    /*
    * WtcStackListener.onEndpointFilterCountChanged - Asynchronous Callback
    * 
    * The count of endpoints matching the filter has changed.
    * 
    * Stack Call: stack.endpointPropertyFilterSet
    * Protocol Messages: WTC_ENDPOINT_FILTER_COUNT_CHANGED_IND
    * 
    * @param properties   The endpoint details that indicates how many endpoints matches the filter criteria.
    */
    protected abstract void onEndpointFilterCountChanged(WtcStack                  stack,
                                                         WtcpEndpointCountChanged properties);

    /*
    * WtcStackListener.onAddressBook - Asynchronous Callback
    * 
    * Address book response for a profile.
    * 
    * @param admin     The WtcStack generating the callback.
    * @param header    The header as received from the WTC Server for correlation.
    * @param profileId The profile the address book belongs to.
    * @param errorCode The server software error code associated with this operation.
    * @param endpoints The address book entries.
    */
    protected abstract void onAddressBook(WtcStack admin,
                                          WtcpControlHeader header,
                                          WtcInt16      profileId,
                                          WtcpErrorCode errorCode,
                                          WtcpAddressBookInfoList endpoints);

    /*
    * WtcStackListener.onSetCredentials - Asynchronous Callback
    * 
    * Authentication of a connected client with the server(s) via this response has been successfully completed. A set of authentication
    * results are provided with this indication. 
    * 
    * @param stack    The WtcStack generating the callback.
    * @param header   The header as received from the WTC Server for correlation. 
    * @param profiles The profiles as requested from the server and returned to establish validity.
    */
    protected abstract void onSetCredentials(WtcStack            stack,
                                             WtcpControlHeader         header,
                                             byte                   reason,
                                             WtcpProfileInfoList    profiles,
                                             WtcpChannelInfoList    channels,
                                             WtcpStringList         levels,
                                             WtcpStringList         features,
                                             WtcpKeyValueList       values);

    /*
    * WtcStackListener.onSetCredentials - Asynchronous Callback - Variant 1
    * 
    * Authentication response with an error code.
    * 
    * @param stack      The WtcStack generating the callback.
    * @param header     The header as received from the WTC Server for correlation. 
    * @param errorCode  The server software error code associated with this operation.
    * @param profiles   The profiles as requested from the server and returned to establish validity.
    */
    protected abstract void onSetCredentials(WtcStack            stack,
                                             WtcpControlHeader         header,
                                             WtcpErrorCode         errorCode,
                                             WtcpProfileInfoList    profiles);

    /*
    * WtcStackListener.onChannelSetActive - Asynchronous Callback
    * 
    * Channels provided as part of the response has been applied to set the client's active channel within each profile. 
    * 
    * Stack Call: stack.channelSetActive
    * Protocol Messages: WTC_CHANNEL_SET_ACTIVE_REQ, WTC_CHANNEL_SET_ACTIVE_RSP
    * 
    * @param stack                  The WtcStack generating the callback.
    * @param header                 The header as received from the WTC Server for correlation. 
    * @param channelIdErrorMap      Map of channel ids to error codes.
    */
    protected abstract void onChannelSetActive(WtcStack                       stack,
                                               WtcpControlHeader                    header,
                                               WtcpChannelIdErrorDictionary       channelIdErrorMap);
    
    /*
    * WtcStackListener.onPhoneLinesSetActive - Asynchronous Callback
    * 
    * Phone Lines provided as part of the response has been applied to set the client's active Phone Lines. 
    * 
    * Stack Call: stack.phoneLinesSetActive
    * Protocol Messages: WTC_PHONE_LINE_ACTIVE_REQ, WTC_PHONE_LINES_STATUS_REQ, WTC_PHONE_LINES_ACTIVE_RSP
    * 
    * @param stack                  The WtcStack generating the callback.
    * @param header                 The header as received from the WTC Server for correlation. 
    * @param errorCode              The server software error code associated with this operation.
    */
    protected abstract void onPhoneLinesSetActive(WtcStack           stack,
                                                  WtcpControlHeader        header,
                                                  WtcpErrorCode        errorCode
                                                  );

    /*
     * WtcStackListener.onPhoneLineStatus - Asynchronous Callback
     * 
     * Provide the current phone line active and connected status.
     * 
     * Stack Call: stack.phoneLinesSetActive
     * Protocol Messages: WTC_PHONE_LINE_ACTIVE_REQ, WTC_PHONE_LINES_STATUS_REQ, WTC_PHONE_LINES_ACTIVE_RSP
     * 
     * @param stack                  The WtcStack generating the callback.
     * @param header                 The header as received from the WTC Server for correlation. 
     * @param phoneLineStatus        The phone line status text.
     * @param errorCode              The server software error code associated with this operation.
     */
    protected abstract void onPhoneLineStatus(WtcStack           stack,
                                              WtcpControlHeader        header,
                                              String              phoneLineStatus,
                                              WtcpErrorCode        errorCode
                                              );
    /*
    * WtcStackListener.onChannelPropertiesSet - Asynchronous Callback
    * 
    * Channel properties set on the server and the response has been returned.
    * 
    * Stack Call: stack.channelPropertiesSet
    * Protocol Messages: WTC_CHANNEL_PROPERTIES_SET_REQ, WTC_CHANNEL_PROPERTIES_SET_RSP
    * 
    * @param stack            The WtcStack generating the callback.
    * @param header           The header as received from the WTC Server for correlation. 
    * @param channelId        The identification of the channel to have it's properties set.
    * @param errorCode        The server software error code associated with this operation.
    */
    protected abstract void onChannelPropertiesSet(WtcStack     stack,
                                                   WtcpControlHeader  header,
                                                   int            channelId,
                                                   WtcpErrorCode errorCode);
    
    /*
    * WtcStackListener.onChannelPropertiesGet - Asynchronous Callback
    * 
    * Channel properties get request responded with the requested channel properties.
    * 
    * Stack Call: stack.channelPropertiesGet
    * Protocol Messages: WTC_CHANNEL_PROPERTIES_GET_RSP
    * 
    * @param stack            The WtcStack generating the callback.
    * @param header           The header as received from the WTC Server for correlation. 
    * @param channelId        The identification of the channel to have it's properties retrieved.
    * @param properties       The property details of the channel with the identification provided.
    */
    protected abstract void onChannelPropertiesGet(WtcStack           stack,
                                                   WtcpControlHeader        header,
                                                   int               channelId,
                                                   WtcpKeyValueList         properties);
    
    /*
    * WtcStackListener.onChannelPropertiesGet - Asynchronous Callback
    * 
    * Channel properties get request failed.
    * 
    * Stack Call: stack.channelPropertiesGet
    * Protocol Messages: WTC_CHANNEL_PROPERTIES_GET_RSP
    * 
    * @param stack            The WtcStack generating the callback.
    * @param header           The header as received from the WTC Server for correlation. 
    * @param channelId        The identification of the channel to have it's properties retrieved.
    * @param errorCode        The server software error code associated with this operation.
    */
    protected abstract void onChannelPropertiesGet(WtcStack         stack,
                                                   WtcpControlHeader      header,
                                                   int             channelId,
                                                   WtcpErrorCode      errorCode);
    
    /*
    * WtcStackListener.onChannelMute - Asynchronous Callback
    * 
    * Channel mute states have been updated by the server in response to the client's stack.channelMute request that may provide error details for 
    * channels that were not valid or able to be updated.
    * 
    * Stack Call: stack.channelMute
    * Protocol Messages: WTC_CHANNEL_MUTE_REQ, WTC_CHANNEL_MUTE_RSP
    * 
    * @param stack          The WtcStack generating the callback.
    * @param header         The header as received from the WTC Server for correlation. 
    * @param errorDetails   Map of channel ids to error codes describes the channel IDs requested, and the result of the channel's mute request.
    */
    protected abstract void onChannelMute(WtcStack                stack,
                                          WtcpControlHeader             header,
                                          WtcpChannelIdErrorDictionary  errorDetails);
    
    /*
    * WtcStackListener.onChannelPushToTalk - Asynchronous Callback
    * 
    * Channel push to talk states have been updated by the server in response to the client's stack.channelPushToTalk request that may provide
    * error details for channels that could not be updated.
    * 
    * Stack Call: stack.channelPushToTalk
    * Protocol Messages: WTC_CHANNEL_PTT_REQ, WTC_CHANNEL_PTT_RSP
    * 
    * @param stack          The WtcStack generating the callback.
    * @param header         The header as received from the WTC Server for correlation. 
    * @param channelIdErrorDetails    Map of channel ids to error codes describes the channel IDs requested, and the result of the channel's push to talk request.
    */
    protected abstract void onChannelPushToTalk(WtcStack                  stack,
                                                WtcpControlHeader               header,
                                                WtcpChannelIdErrorDictionary    channelIdErrorDetails);
    
    
    /*
    * WtcStackListener.onChannelActivity - Asynchronous Callback
    * 
    * Channel activity notice.
    * 
    * Stack Call: stack.channelActivity
    * Protocol Messages: WTC_CHANNEL_ACTIVITY_NTF
    *
    * @param stack          The object holding the callback.
    * @param header         The header as received from the WTC Server for correlation. 
    * @param notify         The channel activity details.
    */
    protected abstract void onChannelActivity(WtcStack                    stack,
                                              WtcpControlHeader                   header,
                                              WtcpChannelActivity   notify);
    
    /*
    * WtcStackListener.onChannelActivity - Asynchronous Callback
    * 
    * A channel activity request failed with an error condition.
    * 
    * Protocol Messages: WTC_CHANNEL_ACTIVITY_REQ, WTC_CHANNEL_ACTIVITY_RSP
    * 
    * @param stack         The object holding the callback.
    * @param header        The header as received from the WTC Server for correlation.
    * @param error         The server software error code associated with this operation.
    */
    protected abstract void onChannelActivity(WtcStack    stack,
                                              WtcpControlHeader header,
                                              WtcpErrorCode        error);
    
    
    
    /*
    * WtcStackListener.onTextMessageResponse - Asynchronous Callback
    * 
    * Protocol Messages: WTC_TEXT_MSG_RSP
    * 
    * @param transId  The transaction id number of the response.
    */
    protected abstract void onTextMessageResponse(int transId);
    
    
    /*
    * WtcStackListener.onTextMessageReceived - Asynchronous Callback
    * 
    * The stack has indicated a received text message and additional data encoded in the base 64 binary message data.
    * 
    * Protocol Messages: WTC_TEXT_MSG_NTF
    * 
    * @param stack         The object holding the callback.
    * @param phoneTo       The phone number or user id of the client receiving the message.
    * @param phoneFrom     The phone number or user id of the client that sent the message.
    * @param msgId         The message identification.
    * @param textMessage   The text message.
    * @param base64MsgData Additional binary data encoded as a Base-64 string.
    * @param transId       The transaction id.
    * @param errors        The error descriptions.
    */
    protected abstract void onTextMessageReceived(WtcStack          stack,
                                                  String             phoneTo,
                                                  String             phoneFrom,
                                                  int                msgId,
                                                  String             textMessage,
                                                  String             base64MsgData,
                                                  int                transId,
                                                  WtcpStringList        errors);
    
    /*
    * WtcStackListener.onPing - Asynchronous Callback
    * 
    * The stack has calculated client round trip time at an interface level to be provided to the invoking delegate.
    * 
    * Stack Call: NA
    * Protocol Messages: NA
    * 
    * @param stack  The object holding the callback.
    * @param header The server correlation from the wtc protocol header. 
    * @param rttMs  The calculated client round trip time in milli-seconds.
    */
    protected abstract void onPing(WtcStack      stack,
                                   WtcpControlHeader   header,
                                   short         rttMs);
    
    
    /*
    * WtcStackListener.onPingRequestRxTimeout - Asynchronous Callback
    * 
    * A ping request has not received its response in time.
    * 
    * Stack Call: NA
    * Protocol Messages: NA
    * 
    * @param stack      The WtcStack generating the callback.
    * @param expectedMs The time in milli-seconds the stack expected to receive a response before timing out.
    * @param actualMs   The actual time in milli-seconds the stack had when the timeout was processed. 
    * @param measureMs  The current estimated measurement in milli-seconds round trip time.
    */
    protected abstract short onPingRequestRxTimeout(WtcStack     stack,
                                                    long         expectedMs,
                                                    long         actualMs,
                                                    short        measureMs);
    

    /*
    * WtcStackListener.onMessageReceivedMedia - Synchronous Callback
    * 
    * A media message has been received.
    * 
    * @param stack          The WtcStack generating the callback.
    * @param header         The media header of the received message.
    * @param mediaData      The media payload.
    * @param transactionId  The transaction id of the media message.
    */
    protected abstract void onMessageReceivedMedia(WtcStack          stack,
                                                   WtcpMediaHeader        header, 
                                                   byte[]            mediaData,
                                                   String            transactionId);
    

    /*
    * WtcStackListener.onConfigChange - Asynchronous Callback
    * 
    * The current server configuration values.
    * 
    * Protocol Messages: WTC_CONFIG_RSP
    * 
    * @param stack                      The WTC stack generating the callback.
    * @param header                     The server correlation from the wtc protocol header. 
    * @param transmitMediaEventsEnabled Indication if media events are transmitted.
    * @param transmitPendingCallMax     The maximum number of pending calls.
    * @param transmitPendingRequestMax  The maximum number of pending protocol requests.
    * @param transmitRegexFilter        The message transmit regex filter.
    * @param levels                     The levels of the server logging facility.
    */
    protected abstract void onConfigChange(WtcStack      stack,
                                           WtcpControlHeader   header,
                                           boolean       transmitMediaEventsEnabled,
                                           int           transmitPendingCallMax,
                                           int           transmitPendingRequestMax,
                                           String        transmitRegexFilter,
                                           WtcpStringList   levels);
    
    /*
    * WtcStackListener.onLatencyRecordFinished - Synchronous Callback
    * 
    *    A callback that indicates a latency record of a request/response pair of messages has completed.
    * 
    * @param latencyRecord  This record holds details of when the request and response were sent.
    */
    public abstract void onLatencyRecordFinished(LatencyRecord latencyRecord);
    
    
    /*
    * WtcStackListener.onCallMakeSent - Asynchronous Callback
    * 
    * A call make request has been sent.
    * 
    * Stack Call: stack.callMake
    * Protocol Messages: WTC_MAKE_CALL_REQ
    */
    public abstract void onCallMakeSent();
    
    /*
     * WtcStackListener.onProxyLocating - Asynchronous Callback
     * 
     * This callback is invoked for each proxy locate attempt
     * 
     * Protocol Messages: none
     *
     * @param locator  The location of proxy address list to be fetched.
     */
    protected abstract void onProxyLocating(WtcStack stack, WtcUri locator);
    
    /*
     * WtcStackListener.onProxyLocated - Asynchronous Callback
     * 
     * This callback invoked after proxy list has been loaded.
     * 
     * Protocol Messages: none
     *   
     * @param proxylist  The located proxies.
     */
    protected abstract void onProxyLocated(WtcStack stack, WtcProxyInfo[] proxylist);
    
    /*
     * WtcStackListener.onProxyConnecting - Asynchronous Callback
     * 
     * This callback invoked before each proxy connecting, once per proxy
     * 
     * Protocol Messages: none
     *   
     * @param address  The address of the called proxy.
     */
    protected abstract void onProxyConnecting(WtcStack stack, WtcInetSocketAddressPlatform address);
    
    /*
     * WtcStackListener.onProxyConnected - Asynchronous Callback
     * 
     * This callback invoked after successful proxy connection
     * 
     * Protocol Messages: none
     *   @param info     The information of the connected proxy.
     *   @param address  The address of the called proxy.
     */
    protected abstract void onProxyConnected(WtcStack stack, WtcProxyInfo info, WtcInetSocketAddressPlatform address);
    
    /*
     * WtcStackListener.onProxySecuring - Asynchronous Callback
     * 
     * This callback invoked before each security negotiation will start when the connection is secured
     * 
     * Protocol Messages: none
     */
    protected abstract void onProxySecuring(WtcStack stack);
    
    /*
     * WtcStackListener.onProxySecured - Asynchronous Callback
     * 
     * This callback invoked after each successful security negotiation if security enabled
     * 
     * Protocol Messages: none
     */
    protected abstract void onProxySecured(WtcStack stack);
}
