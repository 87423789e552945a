/*
 * Contract for a router that receives Messages as a connection listener. It exposes incoming
 * messages of a requested type as an Observable, sends a request whose reply resolves a Single
 * Response, and sends raw media bytes.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;

import io.reactivex.Observable;
import io.reactivex.Single;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MessageRouter extends ConnectionManager.MessageListener {

    <T> @CheckReturnValue @Nonnull Observable<T> register(@Nonnull Class<T> type);

    <R, E> @CheckReturnValue @Nonnull Single<Response<R, E>> sendRequest(@Nonnull Object requestMessage,
                                             @Nullable Class<R> responseType,
                                             @Nullable Class<E> errorType);

    void sendMediaMessage(@Nonnull byte[] body, int mediaType);
}
