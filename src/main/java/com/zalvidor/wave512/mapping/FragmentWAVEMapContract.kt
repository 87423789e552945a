/*
 * Pairs a map view interface with a presenter interface. The presenter is given the view with
 * setView, together with a channel id and an optional user name. It then drives the view's
 * markers, each keyed by an endpoint id string: it creates, moves, re-icons, removes and clears
 * them. It also switches the view's map buttons on and passes PTT activity to the view. The
 * presenter receives lifecycle and connection calls through onMapReady, onBackgrounded,
 * onDisconnect and onDestroy. The base map fragment calls the last three from onPause, onDestroy
 * and a session restore.
 */
package com.zalvidor.wave512.mapping

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

class FragmentWAVEMapContract {

    interface View {
        fun setupMapButtons()

        fun enableMapButtons()

        fun adjustCameraAsNeeded()

        fun isMapMarkerAdded(endpointID: String): Boolean

        /**
         * Suspending, so it can only be called from a coroutine or another suspend function.
         */
        suspend fun createNewMapMarker(endpointID: String,
                               name: String,
                               latitude: Double,
                               longitude: Double,
                               resId: Int,
                               isCurrentUser: Boolean,
                               isSpeaking: Boolean,
                               isTimedOut: Boolean)

        fun removeMapMarkersForEndpointID(endpointID: String,
                                          isEndpointRemoved: Boolean)

        fun updateMapMarkerIconIfNeeded(endpointID: String,
                                        resId: Int,
                                        isSpeaking: Boolean,
                                        isTimedOut: Boolean)

        fun clearMarkersOffMap()

        fun moveMarker(endpointID: String,
                       latitude: Double,
                       longitude: Double)

        fun processPTT(isActive: Boolean)
    }

    interface Presenter {
        fun setView(view: View, contextName: ChannelId, username: String?)

        fun onMapReady()

        fun setNewResIdForEndpointId(endpointId: String, newResId: Int)

        fun createAndSendGroupMapFilter(groupId: ChannelId)

        /**
         * Each flag selects one kind of filter to clear. The map fragment's onPause sets only
         * mapRequired, and only for group maps.
         */
        fun clearAndDeleteFilters(contactsRequired: Boolean,
                                  membersRequired: Boolean,
                                  mapRequired: Boolean,
                          spcRequired: Boolean)

        /**
         * Nullable result, so callers must handle an endpoint id that has no marker.
         */
        fun getWAVEMapMarkerForEndpointID(endpointID: String): WAVEMapMarkerImpl?

        fun getSpeakingWAVEMapMarker(resId: Int,
                                     oldResId: Int): WAVEMapMarkerImpl?

        fun onDataControllerLocationChanged(endpoint: WSDKEndpoint)

        fun onDestroy()

        fun onBackgrounded()

        fun onDisconnect()
    }
}
