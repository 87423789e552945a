package com.zalvidor.wave512.login

/**
 * Extended sign out reasons, derived in addition to [SignOutReason] from the device state.
 */
enum class ExtendedSignOutReason {
    /**
     * No extended sign out reason available.
     */
    NONE,

    /**
     * An active cell call is in progress which may contribute to sign out.
     */
    ACTIVE_CELL_CALL,

    /**
     * No data connection is available.
     */
    NO_DATA_CONNECTION
}
