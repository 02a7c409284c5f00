package com.renrivo.labs.vianslock.VendorProtocol.Cryptography;

import java.util.ArrayList;
import java.util.List;

/** String helpers of the lock protocol, behaving like their Objective-C models. */
public class ProtocolUtil {

    /** Splits at each occurrence of the literal separator, keeping empty parts (also at the end). */
    public static String[] splitLikeObjectiveC(String text, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, pos));
            start = pos + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String substringWithRange(String text, int start, int length) {
        return text.substring(start, start + length);
    }

    /** The value of a hex string. */
    public static int toHex(String hex) {
        return Integer.parseInt(hex.trim(), 16);
    }
}
