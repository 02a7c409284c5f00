// Stand-in for com.amazon.identity.auth.device.api.Listener of the Login with Amazon SDK (sign-in is not
// part of this build): the result listener of its calls.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
