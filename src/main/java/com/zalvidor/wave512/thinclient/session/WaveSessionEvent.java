package com.zalvidor.wave512.thinclient.session;

import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;

/**
 * Session event superclass.
 */
public class WaveSessionEvent {

    public final int mOpType;

    // True when a transaction id (> -1) was supplied.
    boolean sessionEventSent;

    protected WaveSessionEvent(int opType, int requestID) {
        mOpType = opType;
        this.sessionEventSent = requestID > -1;
    }

    // Op types: -1 none, 1 request, 2 response, 3 unsolicited, 4 error.
    public boolean isRequest(){
        return mOpType != -1 && mOpType == 1;
    }

    public boolean isResponse(){
        return mOpType != -1 && mOpType == 2;
    }

    public boolean isUnsolicited(){
        return mOpType != -1 && mOpType == 3;
    }

    public boolean isError(){
        return mOpType != -1 && mOpType == 4;

    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public static class WaveSessionEventPhoneCallConnected {

        public final CallProgressUnsolicited callProgress;
        public final WtcClientPhoneCall phoneCall;

        /**
         * Helper class to store call info along with the call progress.
         *
         * @param phoneCall - The call that changed.
         * @param callProgress - the new state of the call.
         */
        public WaveSessionEventPhoneCallConnected(WtcClientPhoneCall phoneCall, CallProgressUnsolicited callProgress) {
            this.callProgress = callProgress;
            this.phoneCall = phoneCall;
        }
    }

    /**
     * Simple structure to indicate a WaveSessionEvent.
     */
    protected static class WaveSessionEventPhoneLine extends WaveSessionEvent {
        public final WtcClientPhoneLine mPhoneLine;

        /** Constructor. */
        WaveSessionEventPhoneLine(int opType, int clientRequestID, WtcClientPhoneLine phoneLine) {
            super(opType, clientRequestID);
            mPhoneLine = phoneLine;
        }

        /** return a formatted string representing this object */
        @Override
        public String toString() {
            return super.toString() + "{phoneLine=" + mPhoneLine + "}";
        }
    }

    /**
     * Indicates a phoneLine was deactivated.
     */
    static class WaveSessionEventPhoneLineDeactivated extends WaveSessionEventPhoneLine {
        final WtcpErrorCode mErrorCode;

        /** Constructor. */
        WaveSessionEventPhoneLineDeactivated(int opType, int clientRequestID, WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
            super(opType, clientRequestID, phoneLine);
            mErrorCode = errorCode;
        }

        /** return a formatted string representing this object. */
        @Override
        public String toString() {
            return super.toString() + "{phoneLine=" + mPhoneLine + ", mErrorCode=" + mErrorCode + "}";
        }
    }

    /** Indicates an phoneLine that successfully activated. */
    public static class WaveSessionEventPhoneLineActivated extends WaveSessionEventPhoneLine {

        /** Constructor. */
        WaveSessionEventPhoneLineActivated(int opType, int clientRequestID, WtcClientPhoneLine phoneLine) {
            super(opType, clientRequestID, phoneLine);
        }
    }

    /**
     * Indicates a phoneLine is activating.
     */
    static class WaveSessionEventPhoneLineActivating extends WaveSessionEventPhoneLine {

        final WtcpErrorCode mErrorCode;

        /** Constructor. */
        WaveSessionEventPhoneLineActivating(int opType, int clientRequestID, WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
            super(opType, clientRequestID, phoneLine);
            this.mErrorCode = errorCode;
        }

        /** return a formatted string representing this object. */
        @Override
        public String toString() {
            return super.toString() + "{phoneLine=" + mPhoneLine + ", mErrorCode=" + mErrorCode + "}";
        }
    }

    /**
     * Indicates that endpoint properties were updated.
     */
    static class WaveSessionEventEndpointPropertiesUpdated extends WaveSessionEvent {
        final WtcpEndpointProperties mEndpointProperties;

        /** Constructor. */
        WaveSessionEventEndpointPropertiesUpdated(int opType, int clientRequestID, WtcpEndpointProperties endpointProperties) {
            super(opType, clientRequestID);
            mEndpointProperties = endpointProperties;
        }
    }

    /**
     * Returns the endpointData information when we successfully query for endpoints.
     */
    static class WaveSessionEventEndpointLookup extends WaveSessionEvent {
        final WtcpEndpointInfoList mEndpoints;

        WaveSessionEventEndpointLookup(int opType, int clientRequestID, WtcpEndpointInfoList endpoints) {
            super(opType, clientRequestID);
            mEndpoints = endpoints;
        }
    }

    /**
     * On Endpoint-filter result.
     */
    static class WaveSessionEventEndpointFilterSet extends WaveSessionEvent {
        final WtcpErrorCode mErrorCode;

        WaveSessionEventEndpointFilterSet(int opType, int clientRequestID, WtcpErrorCode errorCode) {
            super(opType, clientRequestID);
            mErrorCode = errorCode;
        }

        /** return a formatted string representing this object. */
        @Override
        public String toString() {
            return super.toString() + "{mErrorCode=" + mErrorCode + "}";
        }
    }

    static class WaveSessionEventEndpointFilterSetError extends WaveSessionEvent {
        final WtcpErrorCode mErrorCode;

        /** Constructor. */
        WaveSessionEventEndpointFilterSetError(int opType, int clientRequestID, WtcpErrorCode errorCode) {
            super(opType, clientRequestID);
            mErrorCode = errorCode;
        }

        /** return a formatted string representing this object.  */
        @Override
        public String toString() {
            return super.toString() + "{mErrorCode=" + mErrorCode + "}";
        }
    }

    /**
     * Session event that should indicate an error or that the filter has been successfully cleared.
     */
    @SuppressWarnings("WeakerAccess")
    public static class WaveSessionEventEndpointFilterClear extends WaveSessionEvent {
        public final WtcpErrorCode errorCode;
        public final WtcUInt16 filterID;

        /** Constructor. Explicitly specifies arguments. */
        public WaveSessionEventEndpointFilterClear(int opType, int clientRequestID, WtcUInt16 filterID, WtcpErrorCode errorCode) {
            super(opType, clientRequestID);
            this.errorCode = errorCode;
            this.filterID = filterID;
        }

        /** return a formatted string representing this object. */
        @Override
        public String toString() {
            return super.toString() + "{filterID=" + filterID + ", errorCode=" + errorCode + "}";
        }
    }


}
