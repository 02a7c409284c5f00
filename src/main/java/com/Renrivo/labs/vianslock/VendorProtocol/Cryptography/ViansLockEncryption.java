package com.renrivo.labs.vianslock.VendorProtocol.Cryptography;

import java.nio.charset.StandardCharsets;

/**
 * Builds what is sent to the lock: the fields of a command as fixed-width ASCII text, which installData scrambles
 * with the lock password (each byte XOR the password byte at the same position, cyclic). The lock answers in
 * plain text, parsed by ViansLockDecryption.
 */
public class ViansLockEncryption {

    public static byte[] installData(String plainText, String password) {
        byte[] data = plainText.getBytes(StandardCharsets.US_ASCII);
        byte[] key = password.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** The text left-padded with '0' (or cut) to the length. */
    public static String completeAsciiTextPrefix(String text, int length) {
        if (text.length() >= length) return text.substring(0, length);
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) sb.append('0');
        return sb.append(text).toString();
    }

    /** Upper-case hex of the number. */
    public static String toHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * A name for a field of the given length: printable ASCII only, cut to the length and filled up with '#';
     * the default if nothing printable is left.
     */
    public static String handleUnicodeText(String text, int length, String defaultText) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                if (c >= 0x20 && c < 0x7F && c != '#' && sb.length() < length) sb.append(c);
            }
        }
        if (sb.toString().trim().isEmpty()) return defaultText;
        while (sb.length() < length) sb.append('#');
        return sb.toString();
    }
}
