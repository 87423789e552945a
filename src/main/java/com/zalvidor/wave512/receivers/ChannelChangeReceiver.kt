/*
 * Steps the selected channel through the data controller's group list in response to select-next
 * and select-previous broadcasts. onReceive drops broadcasts whose calling UID is not this
 * process's, stops the ordered broadcast, and injects dependencies once per instance. It then
 * checks that channel select is enabled, the cellular line is not off hook, the session is signed
 * in and no call is active. setSelectedChannel finds the current channel among the groups, moves
 * one step with wrap-around and hands the result to the channel manager.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Process
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.common.Utils
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import javax.inject.Inject

/**
 * Broadcast receiver for the actions to change selected channel.
 */
class ChannelChangeReceiver : BroadcastReceiver() {

    @Inject lateinit var channelManager: ChannelManager
    @Inject lateinit var dataController: WSDKDataController
    @Inject lateinit var preferences: WSDKPreferences
    @Inject lateinit var sessionController : WaveSessionController
    @Inject lateinit var sessionManager: SessionManager
    private var isInjected = false

    override fun onReceive(context: Context, intent: Intent) {
        // Only handle broadcasts coming from this app's own UID
        if (Binder.getCallingUid() != Process.myUid()) {
            return
        }
        // Once accepted here, the ordered broadcast does not reach any lower-priority receiver.
        abortBroadcast()
        if (!isInjected) {
            (context.applicationContext as ApplicationWave)
                    .component
                    .inject(this)
            isInjected = true
        }
        if (channelSelectAllowed()) {
            setSelectedChannel(intent.action)
        }
    }

    private fun channelSelectAllowed() : Boolean {
        val cm = sessionController.phoneCallManager
        // A missing phone call manager counts as no call in progress.
        val callInProgress = cm?.isCallInProgressOrConnected() ?: false
        return (preferences.isChannelSelectEnabled
                && !preferences.cellularOffHook
                && sessionManager.getState() is SignedIn
                && !callInProgress)
    }

    private fun setSelectedChannel(action: String?) {
        val groups = dataController.groups
        if (groups.isEmpty()) {
            Log.d("No groups to select. Ignoring setSelectedChannel() request")
            return
        }

        var ch: Channel? = null;
        // blockingFirst holds this thread until the observable emits. The selected channel wins,
        // and the opened channel is used only when nothing is selected.
        val selectedChannelOptional = channelManager.getAndObserveSelectedChannel().blockingFirst()
        if (selectedChannelOptional.isPresent) {
            ch = selectedChannelOptional.get()
        } else {
            val openedChannelOptional = channelManager.getAndObserveOpenedChannel().blockingFirst()
            if (openedChannelOptional.isPresent) {
                ch = openedChannelOptional.get()
            }
        }

        var index = 0
        if (null != ch) {
            // Falls back to the first group when the current channel is not in the list
            index = groups.indexOfFirst {
                channelManager.getChannel(it.identifier) == ch
            }.coerceAtLeast(0)
            if ("com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL" == action) {
               // With four groups, previous from index 0 gives floorMod(-1, 4) = 3, and next from
               // index 3 gives 0.
               index = Utils.floorMod(index - 1, groups.size)
            } else if ("com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL" == action) {
               index = Utils.floorMod(index + 1, groups.size)
            }
        }

        // With no current channel the index stays 0, so any action selects the first group.
        val clientId = groups.get(index).identifier
        val channel = channelManager.getChannel(clientId)
        channelManager.setSelectedChannel(channel)
    }
}
