/*
 * Result of a request, holding either a response value or an error value.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import lombok.ToString;

@ToString
public class Response<R, E> {
    public static <R, E> Response<R, E> success(R response) {
        return new Response<>(response, null);
    }

    public static <R, E> Response<R, E> error(E error) {
        return new Response<>(null, error);
    }

    private final R response;
    private final E error;

    /**
     * Only success and error construct it, each leaving the other field null; success(null) leaves
     * both fields null.
     */
    private Response(R response, E error) {
        this.response = response;
        this.error = error;
    }

    public R getResponse() {
        return response;
    }

    public E getError() {
        return error;
    }
}
