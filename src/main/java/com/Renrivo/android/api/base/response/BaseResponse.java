package com.Renrivo.android.api.base.response;

/** A server answer: whether the request succeeded and the data it returned. */
public interface BaseResponse<T> {
    boolean isSuccess();

    T getData();
}
