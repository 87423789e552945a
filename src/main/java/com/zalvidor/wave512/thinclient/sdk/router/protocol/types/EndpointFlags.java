package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * A set of endpoint states packed into one int. Each mask below is a single bit, from 0x01 through
 * 0x2000.
 */
public abstract class EndpointFlags {

  private static final int EMPTY_FLAGS = 0;
  private static final int MASK_MODERATOR = 0x01;
  private static final int MASK_SPEAKING = 0x02;
  private static final int MASK_TYPING = 0x04;
  private static final int MASK_AUDIOTXMUTE = 0x08;
  private static final int MASK_TEXTMUTE = 0x10;
  private static final int MASK_UNAVAILABLE = 0x20;
  private static final int MASK_VISIBLE = 0x40;
  private static final int MASK_AUDIORXMUTE = 0x80;
  private static final int MASK_TXSILENCE = 0x100;
  private static final int MASK_RXSILENCE = 0x200;
  private static final int MASK_EMERGENCYTX = 0x400;
  private static final int MASK_SELF = 0x800;
  private static final int MASK_P2P = 0x1000;
  private static final int MASK_GONE = 0x2000;

  /**
   * Creates a new EndpointFlags object from the provided integer value.
   *
   * @param endpointFlags The integer representation of the EndpointFlags to create
   * @return A new EndpointFlags object with a flags value equal to the provided integer value
   */
  public static EndpointFlags from(final int endpointFlags) {
    // The value is stored as given with no masking. Bits above 0x2000 therefore survive round
    // trips, though no accessor reports them.
    return builder().endpointFlags(endpointFlags).build();
  }

  /**
   * @return {@code true} if a moderator, otherwise {@code false}
   */
  public boolean isModerator() {
    // Each accessor tests a single bit; for example, from(0x801) reports moderator and self and
    // nothing else.
    return ((endpointFlags() & MASK_MODERATOR) == MASK_MODERATOR);
  }

  /**
   * @return {@code true} if speaking in channel, otherwise {@code false}
   */
  public boolean isSpeaking() {
    return ((endpointFlags() & MASK_SPEAKING) == MASK_SPEAKING);
  }

  /**
   * @return {@code true} if typing in channel, otherwise {@code false}
   */
  public boolean isTyping() {
    return ((endpointFlags() & MASK_TYPING) == MASK_TYPING);
  }

  /**
   * @return {@code true} if audio transmit has been muted, otherwise {@code false}
   */
  public boolean isAudioTxMute() {
    return ((endpointFlags() & MASK_AUDIOTXMUTE) == MASK_AUDIOTXMUTE);
  }

  /**
   * @return {@code true} if text has been muted, otherwise {@code false}
   */
  public boolean isTextMute() {
    return ((endpointFlags() & MASK_TEXTMUTE) == MASK_TEXTMUTE);
  }

  /**
   * @return {@code true} if the endpoint is unavailable, otherwise {@code false}
   */
  public boolean isUnavailable() {
    return ((endpointFlags() & MASK_UNAVAILABLE) == MASK_UNAVAILABLE);
  }

  /**
   * @return {@code true} if the endpoint is visible, otherwise {@code false}
   */
  public boolean isVisible() {
    return ((endpointFlags() & MASK_VISIBLE) == MASK_VISIBLE);
  }

  /**
   * @return {@code true} if audio receipt has been muted, otherwise {@code false}
   */
  public boolean isAudioRxMute() {
    return ((endpointFlags() & MASK_AUDIORXMUTE) == MASK_AUDIORXMUTE);
  }

  /**
   * @return {@code true} if transmit silence, otherwise {@code false}
   */
  public boolean isTxSilence() {
    return ((endpointFlags() & MASK_TXSILENCE) == MASK_TXSILENCE);
  }

  /**
   * @return {@code true} if receiver silence, otherwise {@code false}
   */
  public boolean isRxSilence() {
    return ((endpointFlags() & MASK_RXSILENCE) == MASK_RXSILENCE);
  }

  /**
   * @return {@code true} if emergency transmit, otherwise {@code false}
   */
  public boolean isEmergencyTx() {
    return ((endpointFlags() & MASK_EMERGENCYTX) == MASK_EMERGENCYTX);
  }

  /**
   * @return {@code true} if the self flag is set, otherwise {@code false}
   */
  public boolean isSelf() {
    return ((endpointFlags() & MASK_SELF) == MASK_SELF);
  }

  /**
   * @return {@code true} if the P2P flag is set, otherwise {@code false}
   */
  public boolean isP2P() {
    return ((endpointFlags() & MASK_P2P) == MASK_P2P);
  }

  /**
   * @return {@code true} if the gone flag is set, otherwise {@code false}
   */
  public boolean isGone() {
    return ((endpointFlags() & MASK_GONE) == MASK_GONE);
  }

  /**
   * @return {@code true} if this is an empty flag (all flags set to false), otherwise {@code false}
   */
  public boolean isEmpty() {
    // True only when every bit is clear, including bits that no accessor reads.
    return endpointFlags() == EMPTY_FLAGS;
  }

  public static Builder builder() {
    // Seeding 0 lets setBit read endpointFlags() before any flag has been set.
    return new AutoValue_EndpointFlags.Builder().endpointFlags(EMPTY_FLAGS);
  }

  /**
   * Package-private, so callers outside this package see the flags only through the boolean
   * accessors.
   */
  abstract int endpointFlags();

  /**
   * toBuilder carries every bit over, so changing one flag keeps all the others.
   */
  public abstract Builder toBuilder();

  public abstract static class Builder {

    abstract int endpointFlags();

    abstract Builder endpointFlags(int flags);

    /**
     * Construct a new EndpointFlags value with values in the Builder
     *
     * @return the EndpointFlags
     */
    public abstract EndpointFlags build();

    /**
     * Set the moderator flag to the provided value.
     *
     * @param flag The new value of the moderator flag
     * @return This Builder with the updated moderator value
     */
    public Builder moderator(final boolean flag) {
      return setBit(flag, MASK_MODERATOR);
    }

    /**
     * Set the speaking flag to the provided value.
     *
     * @param flag The new value of the speaking flag
     * @return This Builder with the updated speaking value
     */
    public Builder speaking(final boolean flag) {
      return setBit(flag, MASK_SPEAKING);
    }

    /**
     * Set the typing flag to the provided value.
     *
     * @param flag The new value of the typing flag
     * @return This Builder with the updated typing value
     */
    public Builder typing(final boolean flag) {
      return setBit(flag, MASK_TYPING);
    }

    /**
     * Set the AudioTxMute flag to the provided value.
     *
     * @param flag The new value of the AudioTxMute flag
     * @return This Builder with the updated AudioTxMute value
     */
    public Builder audioTxMute(final boolean flag) {
      return setBit(flag, MASK_AUDIOTXMUTE);
    }

    /**
     * Set the TextMute flag to the provided value.
     *
     * @param flag The new value of the TextMute flag
     * @return This Builder with the updated TextMute value
     */
    public Builder textMute(final boolean flag) {
      return setBit(flag, MASK_TEXTMUTE);
    }

    /**
     * Set the Unavailable flag to the provided value.
     *
     * @param flag The new value of the Unavailable flag
     * @return This Builder with the updated Unavailable value
     */
    public Builder unavailable(final boolean flag) {
      return setBit(flag, MASK_UNAVAILABLE);
    }

    /**
     * Set the Visible flag to the provided value.
     *
     * @param flag The new value of the Visible flag
     * @return This Builder with the updated Visible value
     */
    public Builder visible(final boolean flag) {
      return setBit(flag, MASK_VISIBLE);
    }

    /**
     * Set the AudioRxMute flag to the provided value.
     *
     * @param flag The new value of the AudioRxMute flag
     * @return This Builder with the updated AudioRxMute value
     */
    public Builder audioRxMute(final boolean flag) {
      return setBit(flag, MASK_AUDIORXMUTE);
    }

    /**
     * Set the TxSilence flag to the provided value.
     *
     * @param flag The new value of the TxSilence flag
     * @return This Builder with the updated TxSilence value
     */
    public Builder txSilence(final boolean flag) {
      return setBit(flag, MASK_TXSILENCE);
    }

    /**
     * Set the RxSilence flag to the provided value.
     *
     * @param flag The new value of the RxSilence flag
     * @return This Builder with the updated RxSilence value
     */
    public Builder rxSilence(final boolean flag) {
      return setBit(flag, MASK_RXSILENCE);
    }

    /**
     * Set the EmergencyTx flag to the provided value.
     *
     * @param flag The new value of the EmergencyTx flag
     * @return This Builder with the updated EmergencyTx value
     */
    public Builder emergencyTx(final boolean flag) {
      return setBit(flag, MASK_EMERGENCYTX);
    }

    /**
     * Set the Self flag to the provided value.
     *
     * @param flag The new value of the Self flag
     * @return This Builder with the updated Self value
     */
    public Builder self(final boolean flag) {
      return setBit(flag, MASK_SELF);
    }

    /**
     * Set the P2P flag to the provided value.
     *
     * @param flag The new value of the P2P flag
     * @return This Builder with the updated P2P value
     */
    public Builder P2P(final boolean flag) {
      return setBit(flag, MASK_P2P);
    }

    /**
     * Set the Gone flag to the provided value.
     *
     * @param flag The new value of the Gone flag
     * @return This Builder with the updated Gone value
     */
    public Builder gone(final boolean flag) {
      return setBit(flag, MASK_GONE);
    }

    /**
     * Setting ORs the mask in, and clearing ANDs with its complement. For example, 0x03 with
     * speaking(false) becomes 0x03 & ~0x02 = 0x01, and the other bits are untouched.
     */
    private Builder setBit(final boolean flag, final int mask) {
      if (flag) {
        return endpointFlags(endpointFlags() | mask);
      } else {
        return endpointFlags(endpointFlags() & (~mask));
      }
    }

  }

}
