package com.zalvidor.wave512.thinclient.ptt

/**
 * What a push-to-talk press is aimed at: a channel or, for a private call, an endpoint. The
 * [PTTInitiator]s tell the kinds apart by their type.
 */
interface PTTTarget
