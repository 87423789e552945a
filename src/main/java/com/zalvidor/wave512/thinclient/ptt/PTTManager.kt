/*
 * Drives a push-to-talk state machine from button presses, floor grants and denials, audio-source
 * events and session events, and forwards microphone samples to the media processor only while
 * transmitting. A press claims the button for its input source and moves to Pressed, which starts
 * the audio source, then asks every initiator to start PTT toward the current target. A release by
 * the same source reverses this. Every state change goes through setPTTState, which checks the
 * transition table under the object lock, starts or stops the audio source, and then notifies
 * listeners outside the lock.
 */
package com.zalvidor.wave512.thinclient.ptt

import com.zalvidor.wave512.thinclient.media.MediaProcessor
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager

import java.util.concurrent.CopyOnWriteArrayList

class PTTManager(
    private val audioSource: AudioSource,
    private val mediaProcessor: MediaProcessor,
    sessionManager: SessionManager,
) : AudioSource.Callback
{

    interface PTTStateListener
    {
        fun onPttStateChanged(state: PTTState, pttTarget: PTTTarget?)
    }

    enum class InputSource
    {
        NONE,
        PROGRAMMATIC_OVERRIDE,
        UI,
        HW_BUTTON,
        BLUETOOTH_BUTTON,
        HEADSET
    }

    // The input source holding the button down, where NONE means the button is free. Only the
    // holder, or PROGRAMMATIC_OVERRIDE, can release it.
    private var lastDownSource = InputSource.NONE

    sealed class PTTState
    {
        object NotPressed : PTTState()
        object Pressed : PTTState()
        object FloorGranted : PTTState()
        object ReadyToTransmit : PTTState()
        object Transmitting : PTTState()
        // A data class, so two errors with the same code compare equal. setPTTState skips equal
        // states, so a repeated Error with the same code is not announced again.
        data class Error(val error: AudioSource.Error = AudioSource.Error.UNKNOWN) : PTTState()
    }

    // Copy-on-write lists give each iteration a snapshot, so adding or removing entries during a
    // notification does not break the loop.
    private val listeners: MutableList<PTTStateListener> = CopyOnWriteArrayList()
    private val initiators: MutableList<PTTInitiator> = CopyOnWriteArrayList()

    private val targetSources: MutableList<PTTTargetSource> = CopyOnWriteArrayList()

    // The getter locks on this, the same lock setPTTState holds while writing.
    @get:Synchronized
    var pttState: PTTState = PTTState.NotPressed
        private set

    fun onButtonPress(source: InputSource)
    {
        Log.d("onButtonPress($source)")

        // Claims the button atomically and only if no source holds it. For example, a UI press
        // while HW_BUTTON is down returns false and is ignored.
        val canHandle = synchronized(this) {
            (lastDownSource == InputSource.NONE).apply {
                if (this) lastDownSource = source
            }
        }

        if (canHandle)
        {
            setPTTState(PTTState.Pressed)

            // The non-short-circuit or calls every initiator, and the press counts as handled if
            // any of them returns true. With no initiators the fold yields false.
            var isHandled = if (audioSource.enabled())
            {
                initiators.fold(false) { cur, i -> cur or i.startPTT(pttTarget) }
            } else
            {
                Log.w("Audio source not enabled")
                false
            }

            // Error is a valid move from Pressed and stops the audio source that Pressed started.
            // lastDownSource stays claimed until the matching release.
            if (!isHandled)
            {
                Log.w("Button press not handled. Target: $pttTarget")
                setPTTState(PTTState.Error())
            }
        }
    }

    fun onButtonRelease(source: InputSource)
    {
        Log.d("onButtonRelease($source)")

        val canHandle = synchronized(this) {
            (lastDownSource == source || source == InputSource.PROGRAMMATIC_OVERRIDE).apply {
                if (this) lastDownSource = InputSource.NONE
            }
        }

        if (canHandle)
        {
            // NotPressed stops the audio source, and from Error it is the only way back to idle
            // apart from a floor grant.
            setPTTState(PTTState.NotPressed)
            val isHandled = initiators.fold(false) { cur, i -> cur or i.stopPTT(pttTarget) }
            if (!isHandled)
            {
                Log.w("Button release not handled. Target: $pttTarget")
            }
        }
    }

    private fun setPTTState(newState: PTTState)
    {
        // The check, the switch and the start or stop of the audio source all happen under the
        // lock. Listeners run only after the lock is released.
        val changed: Boolean = synchronized(this) {
            val oldState = pttState
            // An equal state is a no-op and fires no listeners.
            if (newState != oldState)
            {
                if (isValidStateTransition(oldState, newState))
                {
                    pttState = newState
                    Log.d("PTT state changed from $oldState to $pttState")

                    when (newState)
                    {
                        is PTTState.NotPressed, is PTTState.Error ->
                        {
                            audioSource.stop()
                        }
                        is PTTState.Pressed, is PTTState.FloorGranted ->
                        {
                            // Both Pressed and FloorGranted ask the audio source to start, but
                            // only if it is enabled.
                            if (audioSource.enabled())
                            {
                                audioSource.start(this)
                            }
                        }
                        is PTTState.ReadyToTransmit ->
                        {

                        }
                        is PTTState.Transmitting ->
                        {
                        }
                    }

                    true
                } else
                {
                    Log.w("State can't be changed from $oldState to $newState")

                    false
                }
            } else
            {
                false
            }
        }

        if (changed)
        {
            // The target is read once, so every listener receives the same one.
            val target = pttTarget
            listeners.forEach { it.onPttStateChanged(newState, target) }
        }
    }

    fun pttFloorGranted(target: PTTTarget)
    {
        Log.d("pttFloorGranted($target)")

        // Only a grant for the current target moves the state. A grant for any other target leaves
        // it unchanged here.
        if (target == this.pttTarget)
        {
            setPTTState(PTTState.FloorGranted)
        }

        // This runs even when the target did not match. ReadyToTransmit is accepted only from
        // FloorGranted, so in other states the request is rejected and logged. If audio started
        // before the grant, ReadyToTransmit is reached here; otherwise onAudioSourceStarted
        // reaches it.
        if (audioSource.isStarted())
        {
            setPTTState(PTTState.ReadyToTransmit)
        }
    }

    fun pttFloorDenied(target: PTTTarget)
    {
        Log.d("pttFloorDenied($target)")

        // A denial for the current target ends in Error, which stops audio.
        if (target == this.pttTarget)
        {
            setPTTState(PTTState.Error())
        }
    }

    fun addPttStateListener(listener: PTTStateListener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener)
        }
    }

    fun addPttTargetSource(source: PTTTargetSource)
    {
        if (!targetSources.contains(source))
        {
            // Keeps the list sorted by descending priority by inserting before the first entry
            // with a lower priority. For example, with [5, 2], a new 3 gets index 1 and the list
            // becomes [5, 3, 2], while a second 5 throws.
            var index = 0
            for(it in targetSources)
            {
                if(source.sourcePriority > it.sourcePriority)
                {
                    break
                }
                else if(source.sourcePriority == it.sourcePriority)
                {
                    throw IllegalArgumentException("Can't add multiple PTTTargetSources with the same priority: $it & $source")
                }
                ++index
            }

            targetSources.add(index, source)
        }
    }

    fun removePttTargetSource(source: PTTTargetSource)
    {
        targetSources.remove(source)
    }

    fun removePttStateListener(listener: PTTStateListener)
    {
        listeners.remove(listener)
    }

    fun addPttInitiator(pttInitiator: PTTInitiator)
    {
        if (!initiators.contains(pttInitiator))
        {
            initiators.add(pttInitiator)
        }
    }

    fun removePttInitiator(pttInitiator: PTTInitiator)
    {
        initiators.remove(pttInitiator)
    }

    @Synchronized
    fun isPTTing():Boolean
    {
        // Pressed does not count here, because the floor has not been granted yet.
        return pttState == PTTState.FloorGranted
                || pttState == PTTState.ReadyToTransmit
                || pttState == PTTState.Transmitting
    }

    // Recomputed on every read from the target sources in priority order, so successive reads can
    // differ. It is null if no source has a target.
    val pttTarget: PTTTarget?
        get() = targetSources.asSequence().mapNotNull { it.pTTTarget }.firstOrNull()

    @Synchronized
    fun startTransmitting()
    {
        // Only ReadyToTransmit can move to Transmitting. Calls in any other state are logged and
        // ignored.
        if (pttState == PTTState.ReadyToTransmit)
        {
            Log.d("Start transmitting")
            setPTTState(PTTState.Transmitting)
        }
        else
        {
            Log.w("startTransmitting() called in unexpected state: $pttState")
        }
    }

    @Synchronized
    override fun onAudioSourceStarted()
    {
        Log.d("Audio source started")
        // Audio starting completes the sequence only if the floor was already granted. In Pressed
        // it waits for pttFloorGranted.
        if(pttState == PTTState.FloorGranted)
        {
            setPTTState(PTTState.ReadyToTransmit)
        }
    }

    override fun onAudioData(
        data: ShortArray,
        offset: Int,
        length: Int
    )
    {
        // Reads the state through the synchronized getter for each chunk. Samples that arrive
        // before Transmitting are dropped, not buffered.
        if(pttState == PTTState.Transmitting)
        {
            mediaProcessor.sendAudioData(data, offset, length)
        }
    }

    override fun onAudioSourceError(error: AudioSource.Error)
    {
        var stopped = false

        Log.e("onAudioSourceError($error)")
        // No Error is applied when idle. stopped is set whenever the state was not NotPressed,
        // even if the transition is rejected, for example when the state is already Error with
        // another code, so the initiators are still told to stop.
        synchronized(this) {
            if(pttState != PTTState.NotPressed)
            {
                setPTTState(PTTState.Error(error))
                stopped = true
            }
        }

        if(stopped)
        {
            // Every initiator is told to stop, and their results are ignored.
            initiators.forEach { it.stopPTT(pttTarget) }
        }
    }

    companion object
    {
        // States move forward only along Pressed, FloorGranted, ReadyToTransmit and Transmitting.
        // Any state except NotPressed may return to NotPressed, and any active state may drop to
        // Error. NotPressed leaves only to Pressed.
        private fun isValidStateTransition(oldState: PTTState, newState: PTTState):Boolean
        {
            return when(oldState)
            {
                is PTTState.NotPressed ->
                {
                    newState is PTTState.Pressed
                }
                is PTTState.Pressed ->
                {
                    when(newState)
                    {
                        is PTTState.NotPressed,
                        is PTTState.FloorGranted,
                        is PTTState.Error -> true
                        else -> false
                    }
                }
                is PTTState.FloorGranted ->
                {
                    when(newState)
                    {
                        is PTTState.ReadyToTransmit,
                        is PTTState.NotPressed,
                        is PTTState.Error -> true
                        else -> false
                    }
                }
                is PTTState.ReadyToTransmit ->
                {
                    when(newState)
                    {
                        is PTTState.Transmitting,
                        is PTTState.NotPressed,
                        is PTTState.Error -> true
                        else -> false
                    }
                }
                is PTTState.Transmitting ->
                {
                    when(newState)
                    {
                        is PTTState.NotPressed,
                        is PTTState.Error -> true
                        else -> false
                    }
                }
                is PTTState.Error ->
                {
                    // From Error a new press is rejected until a release returns the state to
                    // NotPressed, but a late grant can still move it to FloorGranted.
                    when(newState)
                    {
                        is PTTState.NotPressed,
                        is PTTState.FloorGranted -> true
                        else -> false
                    }
                }
            }
        }
    }

    init
    {
        // Signing out or restoring a session forces Error, which stops audio. From NotPressed that
        // change is rejected and only logged.
        sessionManager.addListener(object : BaseSessionManagerListener()
        {
            override fun onSigningOut()
            {
                setPTTState(PTTState.Error())
            }

            override fun onRestoringSession()
            {
                setPTTState(PTTState.Error())
            }
        })
    }
}
