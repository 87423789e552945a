/*
 * Gives each row kind a fixed integer from 0 to 12; SIZE holds 13, the count of entries before it.
 */
package com.zalvidor.wave512.adapters

enum class AdapterViewType(val value: Int) {
    CONNECT(0),
    DISCONNECT(1),
    SELF_GROUP_CALL(2),
    GROUP_CALL(3),
    SELF_PRIVATE_CALL(4),
    PRIVATE_CALL(5),
    SELF_TEXT(6),
    TEXT(7),
    TG_ACTIVATED(8),
    TG_DEACTIVATED(9),
    CELL_CALL_CONNECT(10),
    CELL_CALL_DISCONNECT(11),
    EMERGENCY_INITIATED(12),
    SIZE(13)
}
