package com.zalvidor.wave512.thinclient.media

import com.zalvidor.wave512.thinclient.ptt.PTTManager.PTTState
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

/** Implementation to decode and playback the received audio. */
class MediaProcessorImpl(
    private val mediaCodec: WtcMediaCodec,
    private val audioManager: WAVEAudioManager,
    private val router: MessageRouter
) : MediaProcessor {

    /**
     * Starts true, so received audio plays until setAllChannelsReady(false) is called.
     */
    private var allChannelsReady = true

    /**
     * 640 bytes hold 320 16-bit samples. The buffer grows in sendAudioData when needed and is
     * never shrunk.
     */
    private var encodeBuffer: ByteArray = ByteArray(640)
    private var decodedNumberOfSamples = 0

    init {
        router.register(MediaMessage::class.java).subscribe { mediaMessage ->
            onAudioDataReceived(mediaMessage.payload)
        }
    }

    private fun onAudioDataReceived(encodedAudioData: ByteArray) {
        // Zero means the frame size is not yet known. The count from the first packet is reused
        // for every later packet, so all packets are assumed to decode to the same number of
        // samples.
        if (decodedNumberOfSamples == 0) {
            // Cache the number of samples from the first received packet.
            decodedNumberOfSamples = mediaCodec.getNumberOfSamples(encodedAudioData)
        }

        // A new array per packet, because the decoded data is handed on to the audio manager.
        val decodedAudioData = ShortArray(decodedNumberOfSamples)
        mediaCodec.decode(encodedAudioData, decodedAudioData)

        // Packets are always decoded; only playback is skipped while channels are not ready.
        if (allChannelsReady) {
            audioManager.onAudioData(decodedAudioData)
        } else {
            Log.w("Audio received but all channels are not yet ready")
        }
    }

    override fun sendAudioData(
        rawAudioData: ShortArray,
        offset: Int,
        length: Int) {

        // Bytes needed are samples times 2, using the whole array rather than length. For example,
        // 400 samples need 800 bytes, which is more than 640, so the buffer is replaced.
        if (rawAudioData.size * (Short.SIZE_BYTES / Byte.SIZE_BYTES) > encodeBuffer.size) {
            encodeBuffer = ByteArray(rawAudioData.size * (Short.SIZE_BYTES / Byte.SIZE_BYTES))
        }

        // Encode the raw audio and get the encoded length
        val encodedLength = if (offset == 0 && length == rawAudioData.size) {
            mediaCodec.encode(rawAudioData, encodeBuffer)
        } else {
            mediaCodec.encode(rawAudioData.copyOfRange(offset, offset + length), encodeBuffer)
        }

        // The buffer is reused, so only the first encodedLength bytes belong to this frame.
        router.sendMediaMessage(encodeBuffer, encodedLength)
    }

    override fun setAllChannelsReady(allChannelsReady: Boolean) {
        this.allChannelsReady = allChannelsReady
    }

    override fun remotePttOff() {
        audioManager.muteAudioPlayback(false)
    }

    override fun onPttStateChanged(state: PTTState, pttTarget: PTTTarget?) {
        // Mute audio playback while in the ReadyToTransmit and Transmitting states, so that audio
        // isn't playing out the speaker while the mic is recording.
        audioManager.muteAudioPlayback(
            when (state) {
                PTTState.ReadyToTransmit, PTTState.Transmitting -> true
                else -> false
            })

        // Reset the encoder when push to talk ends or fails.
        if (state == PTTState.NotPressed || state is PTTState.Error) {
            // The next transmission then starts from a fresh encoder state.
            mediaCodec.resetEncoderState()
        }
    }

}
