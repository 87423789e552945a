/*
 * Maps the stored integer ids of headset button types to enum values, falling back to TYPE_SINGLE
 * for unknown ids.
 */
package com.zalvidor.wave512.ptt

import com.zalvidor.wave512.thinclient.sdk.logging.Log

enum class WiredHeadsetPTTType(val id: Int) {
    TYPE_SINGLE(1),
    TYPE_DOUBLE(2),
    TYPE_LATCH(3);

    companion object {
        @JvmStatic
        fun getType(id: Int): WiredHeadsetPTTType {
            for (type in values()) {
                if (id == type.id) return type
            }
            // Any id with no match, such as 0, gives TYPE_SINGLE.
            Log.w("Unknown type: $id, returning TYPE_SINGLE")
            return TYPE_SINGLE
        }
    }
}
