/*
 * Builds the plaintext command strings for the lock's vendor protocol and passes each one, with
 * the six-character password, to ViansLockEncryption.installData, returning the bytes it produces.
 * Every public builder first validates the 24-character key and 6-character password through
 * isSuccessKeyUid and returns null on failure, so callers must treat null as "no command built".
 * Each string joins a leading command digit, the key, password fields, a timestamp or fixed
 * filler, operation-specific fields and a trailing code, all without separators. Because of that,
 * field widths decide where each value sits, which is why indexes, names and dates are padded to
 * fixed widths. Timestamps come from getDateString, which always returns exactly the requested
 * number of characters.
 */
package com.renrivo.labs.vianslock.VendorProtocol;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockEncryption;
import com.renrivo.labs.vianslock.ViansLockUtil;
import com.renrivo.loggerInterface.LogData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViansLockCommands
{
    private final static String TAG = ViansLockCommands.class.getSimpleName();
    public static int BlueDeviceTypeTK1 = 11;
    public static int BlueDeviceTypeTK2 = 12;

    private static final int REQUIRED_DATE_YYMMDDHHMM_LENGTH = 10; // yyMMddHHmm
    private static final int REQUIRED_DATE_MMDDHHMM_LENGTH = 8; // MMddHHmm
    private static final char fillUpCharDate = '0';

    /**
     * Exact lengths enforced by isSuccessKeyUid: a key shorter or longer than 24, or a password
     * other than 6 characters, makes every builder return null.
     */
    public static final int REQUIRED_KEY_LENGTH = 24;
    public static final int REQUIRED_PW_LENGTH = 6;

    /**
     * Layout: "0", key, password, yyMMddHHmm date, six-character key index, "5", then phoneName
     * unpadded. cmdBundle is dereferenced after the command is built, so it must be non-null
     * whenever validation passes.
     */
    public static byte[] getLocalKeyOpenDoorData(String key, String phoneName, String password, String keyIndex, DeviceCommandBundle cmdBundle)
    {
        if (!isSuccessKeyUid(key, password))
            return null;

        String date = getDateyyMMddHHmm();
        LogUtil.Companion.v(TAG, "getLocalKeyOpenDoorData, date: " + date);
        String keyUid = "0" + key;
        keyUid += password;
        keyUid += date;
        // A missing key index, or one of any length other than six, falls back to "000000"; for
        // example "12" becomes "000000", not "000012".
        if (keyIndex == null || keyIndex.length() != 6)
            keyUid += "000000";
        else
            keyUid += keyIndex;
        keyUid += "5";
        // phoneName is appended as is; a null value appends the text "null" through string
        // concatenation.
        keyUid += phoneName;

        byte[] bHexString = ViansLockEncryption.installData(keyUid, password);
        // The bundle log records phoneName, keyIndex, date and the hex of the produced bytes.
        cmdBundle.addToBackStackLog("lockCmd", BaseUtil.getFirstLogParam("phoneName", phoneName) + BaseUtil.getLogParam("keyIndex", keyIndex) + BaseUtil.getLogParam("date", date) + BaseUtil.getLogParam("raw (hex)", BaseUtil.byteArrayToHex(bHexString)));
        return bHexString;
    }

    /**
     * Layout: "6", key, password, date, the card id's decimal text passed through
     * completeAsciiTextPrefix with width 6, then "8". A null cardId returns null, like a failed
     * key check.
     */
    public static byte[] getRemoveCardData(String key, String pw, Integer cardId)
    {
        if (!isSuccessKeyUid(key, pw))
            return null;

        if (cardId == null)
            return null;

        String keyUid = "6";
        keyUid += key;
        keyUid += pw;

        String date = getDateyyMMddHHmm();
        keyUid += date;
        keyUid += ViansLockEncryption.completeAsciiTextPrefix(cardId.toString(), 6);
        keyUid += "8";

        return ViansLockEncryption.installData(keyUid, pw);
    }

    /**
     * Shares the "6" prefix with getRemoveCardData and getCardPairListData, but writes the
     * password twice, has no card field after the date and ends in "9".
     */
    public static byte[] getRemoveAllCardData(String key, String pw)
    {
        if (!isSuccessKeyUid(key, pw))
            return null;

        String keyUid = "6";
        keyUid += key;
        keyUid += pw;
        keyUid += pw;
        keyUid += getDateyyMMddHHmm();
        keyUid += "9";


        return ViansLockEncryption.installData(keyUid, pw);
    }

    /**
     * Layout: "7", key, password, date, ownerName passed through completeAsciiTextPrefix with
     * width 6, then "0".
     */
    public static byte[] getCloseCardData(String key, String pw, String ownerName)
    {
        if (!isSuccessKeyUid(key, pw))
            return null;

        String user = ownerName;
        String keyUid = "7";
        keyUid += key;
        keyUid += pw;
        String date = getDateyyMMddHHmm();
        keyUid += date;
        keyUid += ViansLockEncryption.completeAsciiTextPrefix(user, 6);
        keyUid += "0";

        return ViansLockEncryption.installData(keyUid, pw);
    }

    /**
     * Layout: "0", key, current password, password to install, MMddHHmm date, "01" or "00", "8",
     * phoneName. With password 111111, newPW 222222 and stayAdmin true, the part before phoneName
     * is "0" + key + "111111222222" + date + "018", 47 characters.
     */
    public static byte[] getPierUpdateSecretData(String key, String password, String newPW, boolean stayAdmin, String phoneName)
    {
        if (!isSuccessKeyUid(key, password))
            return null;

        String date = getDateMMddHHmm();
        key = "0" + key;

        String newPasswordToInstall = password;
        // The new password is used only when stayAdmin is true and newPW has exactly six
        // characters; otherwise the current password is written twice, so the command carries the
        // unchanged password.
        if (stayAdmin && newPW != null && !newPW.equals("") && newPW.length() == REQUIRED_PW_LENGTH)
            newPasswordToInstall = newPW;

        key += password;
        key += newPasswordToInstall;
        key += date;
        key = stayAdmin ? key + "01" : key + "00";
        key += "8";
        key += phoneName;
        LogUtil.Companion.v(TAG, "--------------getPierUpdateSecretData------------- \n" +
                "----parameter---- \n" +
                "isAdmin: " + stayAdmin + "\n" +
                "phoneName: " + phoneName + "\n" +
                "date: " + date + "\n" +
                "------------------------");

        return ViansLockEncryption.installData(key, password);
    }

    public static byte[] getUpdateSecretDataFromKeyUid(String keyUid, String password, String newPW)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        // newPW must be non-null, since its length is read without a null check; a wrong length
        // returns null.
        if (newPW.length() != REQUIRED_PW_LENGTH)
            return null;
        keyUid = "0" + keyUid;
        keyUid += password;
        keyUid += newPW;
        keyUid += getDateMMddHHmm();
        // Unlike getPierUpdateSecretData, the tail is the fixed "011" and no phone name follows.
        keyUid += "011";

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getResetSecretData(String keyUid, String password)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        keyUid = "8" + keyUid;
        keyUid += password;
        keyUid += password;
        // "123456789" fills the slot other commands use for the date, so this command's content
        // does not depend on the clock.
        keyUid += "123456789";
        keyUid += "1";
        keyUid += "9";
        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getStartPairCardData(String keyUid, String password)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        keyUid = "5" + keyUid;
        keyUid += password;
        keyUid += password;
        keyUid += getDateyyMMddHHmm();
        // Layout: "5", key, password twice, date, "1".
        keyUid += "1";

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getCardPairListData(String keyUid, String password)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        keyUid = "6" + keyUid;
        keyUid += password;
        keyUid += password;
        keyUid += getDateyyMMddHHmm();
        keyUid += "7";

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getOpenLog(String keyUid, String password)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        keyUid = "0" + keyUid;
        keyUid += password;
        keyUid += password;
        // Same fixed filler as getResetSecretData, with prefix "0" and tail "13".
        keyUid += "123456789";
        keyUid += "1";
        keyUid += "3";
        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getKeyFingerprintSaveData(String keyUid, String password, int index, boolean isAdmin)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;

        // index as hex string, left-padded with '0' to 4 chars
        String fpIndex = ViansLockEncryption.toHexString(index);
        int pairLength = fpIndex.length();
        // Pads only when shorter; a hex string longer than four characters is kept whole and
        // widens the command. For example index 128 gives "80", padded to "0080".
        if (pairLength < 4)
        {
            for (int i = 0; i < 4 - pairLength; i++)
            {
                fpIndex = "0" + fpIndex;
            }
        }

        keyUid = "5" + keyUid;
        keyUid += password;
        keyUid += password;
        keyUid += "0000";

        keyUid += fpIndex;
        keyUid += isAdmin ? "01" : "00";
        // Layout: "5", key, password twice, "0000", four-character index, admin flag, "2".
        keyUid += "2";

        LogUtil.Companion.v(TAG, "getKeyFingerprintSaveData, index: " + index + ", isAdmin: " + isAdmin);
        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getKeyFingerprintList(String keyUid, String password, int batchIndexToGet, boolean wrongPinEnabled)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;
        keyUid = "5" + keyUid;
        keyUid += password;
        keyUid += password;
        keyUid += "000000";

        // Batches are limited to 0–99 because the batch is written as exactly two decimal digits.
        if (batchIndexToGet < 0 || batchIndexToGet >= 100)
            return null;

        // Examples: 7 becomes "07", 42 stays "42", 0 becomes "00".
        if(batchIndexToGet > 0 && batchIndexToGet < 10)
            keyUid += "0" + batchIndexToGet;
        else if(batchIndexToGet >= 10)
            keyUid += batchIndexToGet;
        else
            keyUid += "00";

        keyUid += wrongPinEnabled ? "01" : "00";
        keyUid += "3";

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getDeleteFingerprintDataByIndex(String keyUid, String password, int index, boolean isAdmin)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;

        // Index 0 through maxFingerprintIndex inclusive is accepted; anything else returns null.
        if(index > ViansLockUtil.maxFingerprintIndex || index < 0)
            return null;

        // index as hex string, left-padded with '0' to 4 chars
        String fpIndex = ViansLockEncryption.toHexString(index);
        int pairLength = fpIndex.length();
        if (pairLength < 4)
        {
            for (int i = 0; i < 4 - pairLength; i++)
            {
                fpIndex = "0" + fpIndex;
            }
        }

        keyUid = "5" + keyUid;
        keyUid += password;
        keyUid += password;
        keyUid += "0000";

        keyUid += fpIndex;
        keyUid += isAdmin ? "01" : "00";
        // Same layout as getKeyFingerprintSaveData except for the trailing "4".
        keyUid += "4";

        LogUtil.Companion.v(TAG, "getDeleteFingerprintData, index: " + index + ", isAdmin: " + isAdmin);
        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getUpdateCardName(String keyUid, String password, int bleFpIndex, String cardName)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;

        keyUid = "1" + keyUid;
        keyUid += password;
        keyUid += password;
        // Layout: "1", key, password twice, date, "100", four-character index, name field.
        keyUid += getDateyyMMddHHmm(); // date

        // index as hex string, left-padded with '0' to 4 chars
        String fpIndex = ViansLockEncryption.toHexString(bleFpIndex);
        int pairLength = fpIndex.length();
        if (pairLength < 4)
        {
            int startIndex = 0;
            int howMuch = 4 - pairLength;
            for (int i = startIndex; i < howMuch; i++)
            {
                fpIndex = "0" + fpIndex;
            }
        }

        keyUid += "100";
        keyUid += fpIndex;
        final int nameLength = 20;
        // Passes 10 (half of nameLength) to handleUnicodeText, with "defName###" as the default
        // text.
        String fpName = ViansLockEncryption.handleUnicodeText(cardName, nameLength / 2, "defName###");
        keyUid += fpName;

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getUpdateFingerprintName(String keyUid, String password, int bleFpIndex, String fpName)
    {
        if (!isSuccessKeyUid(keyUid, password))
            return null;

        if(bleFpIndex > ViansLockUtil.maxFingerprintIndex || bleFpIndex < 0)
            return null;

        keyUid = "1" + keyUid;
        keyUid += password;
        keyUid += password;
        String date = getDateyyMMddHHmm();
        keyUid += date; // date

        // index as hex string, left-padded with '0' to 4 chars
        String fpIndex = ViansLockEncryption.toHexString(bleFpIndex);
        int pairLength = fpIndex.length();
        if (pairLength < 4)
        {
            int startIndex = 0;
            int howMuch = 4 - pairLength;
            for (int i = startIndex; i < howMuch; i++)
            {
                fpIndex = "0" + fpIndex;
            }
        }

        // "200" marks a fingerprint name where getUpdateCardName writes "100"; the name here is
        // plain text rather than going through handleUnicodeText.
        keyUid += "200";
        keyUid += fpIndex;

        // Truncates to lengthFingerprintName, then right-pads with spaces to exactly that width;
        // with a width of 10, "Thumb" becomes "Thumb" plus five spaces. fpName must be non-null.
        fpName = fpName.substring(0, Math.min(ViansLockUtil.lengthFingerprintName, fpName.length()));
        StringBuilder fpNameBuilder = new StringBuilder(fpName);
        for (int i = fpNameBuilder.length(); i < ViansLockUtil.lengthFingerprintName; i++)
        {
            fpNameBuilder.append(" ");
        }
        keyUid += fpNameBuilder.toString();

        return ViansLockEncryption.installData(keyUid, password);
    }

    public static byte[] getAllFingerprintNameFromKeyUid(String keyUid, String adminKey, String fpName)
    {
        if (!isSuccessKeyUid(keyUid, adminKey))
            return null;

        keyUid = "1" + keyUid;
        // Unlike the other builders, the password appears only once; "0000003" follows the date
        // and fpName is appended unpadded.
        keyUid += adminKey;
        keyUid += getDateyyMMddHHmm(); // DateTime
        keyUid += "0000003";
        keyUid += fpName;

        return ViansLockEncryption.installData(keyUid, adminKey);
    }

    public static byte[] getDeleteAllFingerprintData(String keyUid, String adminKey, boolean wrongPinEnabled)
    {
        if (!isSuccessKeyUid(keyUid, adminKey))
            return null;

        keyUid = "5" + keyUid;
        keyUid += adminKey;
        keyUid += adminKey;
        // Layout: "5", key, password twice, "00000000", wrong-pin flag, "5".
        keyUid += "00000000";
        keyUid += wrongPinEnabled ? "01" : "00";
        keyUid += "5";
        return ViansLockEncryption.installData(keyUid, adminKey);
    }

    private static boolean isSuccessKeyUid(String key, String user)
    {
        // Both values must be non-null and of exact length; the key is checked against 24 and the
        // password against 6.
        if (key == null || (key != null && key.length() != REQUIRED_KEY_LENGTH))
            return false;
        return user != null && user.length() == REQUIRED_PW_LENGTH;
    }

    private static String getDateString(String DateTimeFormat, int lengthRequired)
    {
        String date = "";
        try
        {
            // Locale.US keeps the digits ASCII whatever the device locale is; a result that does
            // not start with a digit is cleared below.
            date = new SimpleDateFormat(DateTimeFormat, Locale.US).format(new Date(System.currentTimeMillis()));

            // only accept dates starting with a digit
            if (date.length() > 0 && !Character.isDigit(date.charAt(0)))
                date = "";
        }
        catch (Exception e)
        {
            // On any exception the date stays empty, and ensureStringLength turns it into all '0'
            // characters, such as "0000000000" for the ten-character pattern, so builders always
            // get a fixed-width field.
            LogData dateFormatData = new LogData();
            dateFormatData.add("pattern", DateTimeFormat);
            dateFormatData.add("targetLength", lengthRequired);
            LogUtil.Companion.w(TAG, e, "failed to getDateString, use default value", dateFormatData);
        }
        String formattedDate = ensureStringLength(date, lengthRequired, fillUpCharDate);
        LogUtil.Companion.v(TAG, "getDateString, pattern: '" + DateTimeFormat + "', result: '" + formattedDate + "'");
        return formattedDate;
    }

    /**
     * Truncates or right-pads to exactly lengthRequired: "12345" to 8 becomes "12345000", and
     * "abcdef" to 4 becomes "abcd".
     */
    private static String ensureStringLength(String string, int lengthRequired, char characterToFillWith)
    {
        if (string.length() == lengthRequired)
            return string;
        if (string.length() > lengthRequired)
            return string.substring(0, lengthRequired);
        // here: string.length() < lengthRequired
        StringBuilder stringBuilder = new StringBuilder(string);
        for (int i = stringBuilder.length(); i < lengthRequired; i++)
        {
            stringBuilder.append(characterToFillWith);
        }
        return stringBuilder.toString();
    }

    private static String getDateyyMMddHHmm()
    {
        return getDateString("yyMMddHHmm", REQUIRED_DATE_YYMMDDHHMM_LENGTH);
    }

    /**
     * Used only by the two password-change builders; every other dated command uses the
     * ten-character form.
     */
    private static String getDateMMddHHmm()
    {
        return getDateString("MMddHHmm", REQUIRED_DATE_MMDDHHMM_LENGTH);
    }
}
