package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.User;

/** The server's answer: whether it succeeded, and its data. */
public class UserResponse implements BaseResponse<User> {
    private boolean success;
    private User data;

    public boolean isSuccess() { return success; }

    public User getData() { return data; }
}
