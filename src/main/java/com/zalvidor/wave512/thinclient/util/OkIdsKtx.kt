/*
 * Lists the raw values of the channel IDs whose code is OK, dropping every other entry.
 */
package com.zalvidor.wave512.thinclient.util

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode

fun Map<ChannelId, ErrorCode>.okIds() = filter { it.value == ErrorCode.OK }.map { it.key.value() }
