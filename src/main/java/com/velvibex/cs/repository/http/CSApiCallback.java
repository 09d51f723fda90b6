package com.velvibex.cs.repository.http;

/**
 * Result of a CS API call, always delivered on the main thread.
 */
public interface CSApiCallback<T> {

    void onSuccess(T data);

    /**
     * @param code the server's code, or -1 when the server could not be reached / answered nonsense
     */
    void onFail(int code, String msg);
}
