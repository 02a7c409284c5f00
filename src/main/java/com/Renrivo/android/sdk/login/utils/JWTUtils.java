package com.Renrivo.android.sdk.login.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Reads JSON web tokens. */
public final class JWTUtils {
    private JWTUtils() {
    }

    /**
     * Returns the payload (the middle part) of a JSON web token as JSON text.
     *
     * @throws IllegalArgumentException when the token has no payload part or it is not base64url
     */
    public static String decoded(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("not a JSON web token");
        }
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }
}
