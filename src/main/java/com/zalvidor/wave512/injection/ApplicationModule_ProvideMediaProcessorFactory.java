/*
 * Builds a MediaProcessor from three dependencies: a media codec, an audio manager and a message
 * router, each taken from its own Provider. get() resolves all three, passes them to the module's
 * provideMediaProcessor and rejects a null result. The static provideMediaProcessor does the same
 * check for a caller that already has the three objects, and create() is a shorthand for the
 * constructor.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WtcMediaCodec;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMediaProcessorFactory implements Factory<MediaProcessor> {
  private final ApplicationModule module;

  /**
   * Providers are stored rather than values, so the codec, audio manager and router are resolved
   * only when get() runs.
   */
  private final Provider<WtcMediaCodec> mediaCodecProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  private final Provider<MessageRouter> routerProvider;

  public ApplicationModule_ProvideMediaProcessorFactory(ApplicationModule module,
      Provider<WtcMediaCodec> mediaCodecProvider,
      Provider<WAVEAudioManager> audioManagerProvider, Provider<MessageRouter> routerProvider) {
    this.module = module;
    this.mediaCodecProvider = mediaCodecProvider;
    this.audioManagerProvider = audioManagerProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public MediaProcessor get() {
    // Arguments are evaluated left to right, so the codec is resolved first, then the audio
    // manager, then the router. A null MediaProcessor throws a NullPointerException with the
    // message below; a null from a provider is passed to the module unchecked.
    return Preconditions.checkNotNull(
        module.provideMediaProcessor(mediaCodecProvider.get(), audioManagerProvider.get(), routerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideMediaProcessorFactory create(ApplicationModule module,
      Provider<WtcMediaCodec> mediaCodecProvider,
      Provider<WAVEAudioManager> audioManagerProvider, Provider<MessageRouter> routerProvider) {
    return new ApplicationModule_ProvideMediaProcessorFactory(module, mediaCodecProvider, audioManagerProvider, routerProvider);
  }

  /**
   * Takes ready instances instead of providers, in the same order as the module method, and
   * applies the same null check.
   */
  public static MediaProcessor provideMediaProcessor(ApplicationModule instance,
      WtcMediaCodec mediaCodec, WAVEAudioManager audioManager, MessageRouter router) {
    return Preconditions.checkNotNull(
        instance.provideMediaProcessor(mediaCodec, audioManager, router), "Cannot return null from a non-@Nullable @Provides method");
  }
}
