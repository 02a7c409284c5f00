package com.Renrivo.android.sdk.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Parses values of HTTP headers. */
public final class Parser {
    private Parser() {
    }

    /**
     * Parses an HTTP date header ({@code Date}, {@code Retry-After}: "Tue, 15 Nov 1994 08:12:31 GMT")
     * into milliseconds since the epoch.
     */
    public static long parseHeaderTime(String headerTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(headerTime.trim()).getTime();
    }
}
