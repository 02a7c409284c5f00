/*
 * Decodes one history record string into a timestamp, a LogEntryType number and an optional name.
 * Characters 1–12 hold the time as yyyyMMddHHmm. The trimmed text from index 14 on decides the
 * type.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models;

import com.renrivo.labs.vianslock.ViansLockUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryLogEntry {
    private static String TAG = "HistoryLogEntry";

    private long ts = -1;
    private String tsStr = null;
    private String name = null;
    private int type = -1;

    /**
     * Characters 0 and 13 are skipped. A bad date does not throw; it leaves ts at -1.
     */
    public HistoryLogEntry(String hex) throws Exception {
        if (hex.length() < 13) {
            throw new Exception("invalid history entry length (< 13)");
        }
        tsStr = hex.substring(1, 13);
        ts = tryParseTimestamp(tsStr);
        // Length exactly 13 passes the first check but fails here. At length 14, right is empty,
        // so the entry becomes Unknown with an empty name.
        if (hex.length() < 14) {
            throw new Exception("invalid history entry length (< 14)");
        }
        String right = hex.substring(14).trim();
        // Suffix tests run before prefix tests and the first match wins, so text starting with N_
        // but ending in InDoorOpen is typed InDoorOpen.
        if (right.endsWith("CAPP###IOS")){
            type = LogEntryType.ChaynsIosApp.getNum();
            name = null;
        }else if (right.endsWith("S=K###A33")){
            type = LogEntryType.ChaynsAndroidApp.getNum();
            name = null;
        }else if (right.endsWith("InDoorOpen")){
            type = LogEntryType.InDoorOpen.getNum();
            name = null;
        }else if (right.endsWith("SecretOpen")){
            type = LogEntryType.PinCode.getNum();
            name = null;
        }else if (right.endsWith("Date Time")){
            ts = -1;
            name = null;
            type = LogEntryType.Prefix.getNum();
        }else if (right.startsWith("N_")){
            type = LogEntryType.Card.getNum();
            // Takes the text between the first and second N_. For example, "N_1234" splits into ""
            // and "1234", so the name is "1234".
            name = right.split("N_", -1)[1];
        }else if (right.startsWith("指纹") || right.startsWith(ViansLockUtil.ownPrefixFingerprintName)){
            type = LogEntryType.Fingerprint.getNum();
            name = ViansLockUtil.translateFingerprintNameAndTrim(right);
        }else{
            //Unknown
            type = LogEntryType.Unknown.getNum();
            name = right;
        }
    }

    public long getTs() {
        return ts;
    }

    public String getName() {
        return name;
    }

    public int getEntryType() {
        return type;
    }

    public boolean isValid() {
        return ! (ts <= 0 && ( type == LogEntryType.Prefix.getNum() && (name == null || name.length() <= 0)));
    }

    public boolean hasValidTimestamp() {
        return ts > 0;
    }

    /**
     * Returns epoch millis in the default time zone, or -1 when parsing fails. SimpleDateFormat is
     * lenient by default, so out-of-range fields roll over instead of failing.
     */
    private static long tryParseTimestamp(String str) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date date = formatter.parse(str);
            if (date != null) {
                Timestamp timestamp = new Timestamp(date.getTime());
                return timestamp.getTime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public String getTsStr() {
        return tsStr;
    }
}
