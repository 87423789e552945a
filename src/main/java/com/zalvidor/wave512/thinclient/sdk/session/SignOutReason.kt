/*
 * Lists why a session ended and maps two kinds of source codes onto these values: server
 * ErrorCodes and ConnectionManager failure codes. Both mappers fall back to
 * CONNECTION_FAILED_GENERIC for any code they don't name.
 */
package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode

enum class SignOutReason {
    INVALID_USERNAME_OR_PASSWORD,
    USER_HAS_NO_PROFILE,
    PROFILE_CAN_NOT_BE_SELECTED,
    INVALID_LICENSE,
    TOO_MANY,
    DEVICE_NOT_AUTH,
    DEVICE_AUTH_REQ,
    USER_DEVICE_NOT_AUTH,
    USER_DEVICE_AUTH_REQ,
    SECURE_CONNECTION_FAILED,
    CONNECTION_TIMEOUT,
    UNKNOWN_HOST,
    NO_PROXIES_AVAILABLE,
    MAX_USERS,
    CONNECTION_FAILED_GENERIC,
    SIGN_OUT_CALLED;

    companion object {
        /**
         * Only the credential, licence, too-many and device-authorisation codes map by name; for
         * example, ErrorCode.TOO_MANY gives TOO_MANY, while any other ErrorCode gives
         * CONNECTION_FAILED_GENERIC.
         */
        fun fromErrorCode(errorCode: ErrorCode): SignOutReason {
            // The else branch keeps this when exhaustive, so ErrorCode values not listed here
            // still return a reason rather than failing to compile.
            return when (errorCode) {
                ErrorCode.INVALID_USERNAME_OR_PASSWORD -> INVALID_USERNAME_OR_PASSWORD
                ErrorCode.USER_HAS_NO_PROFILE -> USER_HAS_NO_PROFILE
                ErrorCode.INVALID_LICENSE -> INVALID_LICENSE
                ErrorCode.TOO_MANY -> TOO_MANY
                ErrorCode.DEVICE_NOT_AUTH -> DEVICE_NOT_AUTH
                ErrorCode.DEVICE_AUTH_REQ -> DEVICE_AUTH_REQ
                ErrorCode.USER_DEVICE_NOT_AUTH -> USER_DEVICE_NOT_AUTH
                ErrorCode.USER_DEVICE_AUTH_REQ -> USER_DEVICE_AUTH_REQ
                else -> CONNECTION_FAILED_GENERIC
            }
        }

        /**
         * A deliberate disconnect (DISCONNECT_CALLED) becomes SIGN_OUT_CALLED, which lets
         * listeners tell it apart from a failure; any unlisted code gives
         * CONNECTION_FAILED_GENERIC.
         */
        fun fromConnectionFailureReason(reasonCode: ConnectionManager.Reason.Code): SignOutReason {
            return when (reasonCode) {
                ConnectionManager.Reason.Code.UNKNOWN_HOST -> UNKNOWN_HOST
                ConnectionManager.Reason.Code.SECURE_CONNECTION_FAILED -> SECURE_CONNECTION_FAILED
                ConnectionManager.Reason.Code.CONNECTION_TIMEOUT -> CONNECTION_TIMEOUT
                ConnectionManager.Reason.Code.NO_PROXIES_AVAILABLE -> NO_PROXIES_AVAILABLE
                ConnectionManager.Reason.Code.MAX_USERS -> MAX_USERS
                ConnectionManager.Reason.Code.DISCONNECT_CALLED -> SIGN_OUT_CALLED
                else -> CONNECTION_FAILED_GENERIC
            }
        }
    }
}
