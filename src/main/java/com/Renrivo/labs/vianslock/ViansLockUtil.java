/*
 * Shared helpers for the lock: BLE UUIDs and limits, recognition of a lock from raw advertisement
 * bytes, and extraction of key and password values from a DeviceCommand's actions. parseDeviceInfo
 * turns a scan record into ViansLockAdvertisingData, or returns null when any check fails. getKey,
 * getPassword and getNewPassword look up actions by numeric type and throw DeviceException when
 * the value is absent or has the wrong length, matching the 24- and 6-character rules the command
 * builders enforce. The fingerprint helpers share maxFingerprintIndex as an inclusive upper bound
 * and normalise fingerprint names.
 */
package com.renrivo.labs.vianslock;

import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.ScanRecordSegment;
import com.renrivo.labs.vianslock.ViansLockState.ViansLockAdvertisingData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ViansLockUtil
{
    private static final String TAG = BaseUtil.createTag(ViansLockUtil.class); //$NON-NLS-1$
    public static final ParcelUuid serviceUuidDevice = ParcelUuid.fromString("000018f0-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid writeCharacteristicDevice = ParcelUuid.fromString("00002af1-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid readCharacteristicDevice = ParcelUuid.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid notifyCharacteristicDevice = ParcelUuid.fromString("00002af0-0000-1000-8000-00805f9b34fb");

    /**
     * Despite the MIN_ prefix, parseDeviceInfo requires these exact vendor-data lengths per mode
     * (6 for pairing, 10 for normal); the pairing value is also the lower bound checked before the
     * first two bytes are read.
     */
    public static final byte MIN_LENGTH_PAIRING_MODE = 6;
    public static final byte MIN_LENGTH_NORMAL_MODE = 10;
    public static final byte LENGTH_KEY_INDEX = 6;
    /**
     * The first vendor-data byte selects the mode: 0x58 is normal and 0x59 is pairing; any other
     * value rejects the record.
     */
    public static final byte MODE_PAIRING = 0x59;
    public static final byte MODE_NORMAL = 0x58;

    /**
     * Inclusive upper bound used by validateKeyIndex, increaseFingerprintIndex and the command
     * builders, so indexes 0–128 are accepted.
     */
    public static int maxFingerprintIndex = 128;
    /**
     * Width that fingerprint names are truncated or space-padded to in the update-name command.
     */
    public static int lengthFingerprintName = 10;
    public static int requiredFingerprintLearningCount = 3;
    public static int maxLengthFingerprintNameToSet = 8;
    public static String ownPrefixFingerprintName = "%)";
    public static final String chineseFingerprintName = "指纹";

    /**
     * For vians-locks, notifications are received on the read-characteristic.
     */
    public static final List<ParcelUuid> notifyCharacteristics = new ArrayList<ParcelUuid>()
    {
        {
            add(ViansLockUtil.notifyCharacteristicDevice);
        }
    };

    static void registerGsonTypeAdapters()
    {
        BaseUtil.rebuildPrettyGson();
    }

    public static ViansLockAdvertisingData parseDeviceInfo(byte[] scanRecord)
    {
        try
        {
            ScanRecordSegment[] segments = BaseUtil.extractScanRecordSegments(scanRecord);
            // Records with fewer than three segments are rejected outright.
            if (segments.length <= 2)
                return null;

            byte[] vendorData = null, serviceData = null;
            for (ScanRecordSegment scanRecordSegment : segments)
            {
                if (scanRecordSegment.getType() == -1) // manufacturer specific data (0xFF)
                    vendorData = scanRecordSegment.getValue();
                else if (scanRecordSegment.getType() == 3) // 16-bit service uuids
                    serviceData = scanRecordSegment.getValue();

                // Stops once both are set; before that, a repeated segment type overwrites the
                // earlier value.
                if (vendorData != null && serviceData != null)
                    break;
            }
            if (vendorData == null || serviceData == null)
                return null;

            if (vendorData.length < MIN_LENGTH_PAIRING_MODE)
                return null;

            boolean isModeNormal = vendorData[0] == MODE_NORMAL;
            boolean isModePairing = vendorData[0] == MODE_PAIRING;

            if (!isModeNormal && !isModePairing)
                return null;

            if (vendorData[1] != 0)
                return null;

            if (serviceData.length < 2)
                return null;

            // The 16-bit service list must start with the bytes -16 and 24 (0xF0, 0x18).
            if (serviceData[0] != -16 || serviceData[1] != 24)
                return null;

            if (isModePairing && vendorData.length != MIN_LENGTH_PAIRING_MODE)
            {
                LogUtil.Companion.w(TAG, "vians lock not accepted, isPairing but vendorData.length != MIN_LENGTH_PAIRING_MODE (" + vendorData.length + " != " + MIN_LENGTH_PAIRING_MODE + ")");
                return null;
            }

            if (isModeNormal && vendorData.length != MIN_LENGTH_NORMAL_MODE)
            {
                LogUtil.Companion.w(TAG, "vians lock not accepted, isModeNormal but vendorData.length != MIN_LENGTH_NORMAL_MODE (" + vendorData.length + " != " + MIN_LENGTH_NORMAL_MODE + ")");
                return null;
            }

            // Only the pairing flag is kept; the remaining vendor bytes are not parsed here.
            return new ViansLockAdvertisingData(isModePairing);
        }
        catch (Exception e)
        {
            // Any exception, such as a malformed record, is logged and turned into null.
            LogUtil.Companion.w(TAG, e, "failed to check if is vians-lock");
        }
        return null;
    }

    /**
     * Reads action type 300. A missing value and a wrong length both map to INVALID_PASSWORD, with
     * different messages.
     */
    public static String getPassword(DeviceCommand cmd) throws DeviceException
    {
        String passwordOfCmd = getUsePasswordValue(cmd);
        if(passwordOfCmd == null)
            throw new DeviceException(ProgressErrorType.INVALID_PASSWORD, "password is missing.");
        if(passwordOfCmd.length() != 6)
            throw new DeviceException(ProgressErrorType.INVALID_PASSWORD, "password length is not 6");
        return passwordOfCmd;
    }

    /**
     * Same checks as getPassword, applied to action type 302.
     */
    public static String getNewPassword(DeviceCommand cmd) throws DeviceException
    {
        String passwordOfCmd = getNewPasswordValue(cmd);
        if(passwordOfCmd == null)
            throw new DeviceException(ProgressErrorType.INVALID_PASSWORD, "new password is missing.");
        if(passwordOfCmd.length() != 6)
            throw new DeviceException(ProgressErrorType.INVALID_PASSWORD, "new password length is not 6");
        return passwordOfCmd;
    }

    /**
     * Reads action type 301 and requires exactly 24 characters, otherwise it throws
     * INVALID_UNLOCK_KEY.
     */
    public static String getKey(DeviceCommand cmd) throws DeviceException
    {
        String keyOfCmd = getUseKeyValue(cmd);
        if(keyOfCmd == null)
            throw new DeviceException(ProgressErrorType.INVALID_UNLOCK_KEY, "key is missing.");
        if(keyOfCmd.length() != 24)
            throw new DeviceException(ProgressErrorType.INVALID_UNLOCK_KEY, "key-length is not 24");
        return keyOfCmd;
    }

    public static String getUsePasswordValue(DeviceCommand cmd)
    {
        return getValueOfActionType(cmd, 300);
    }

    public static String getNewPasswordValue(DeviceCommand cmd)
    {
        return getValueOfActionType(cmd, 302);
    }

    public static String getUseKeyValue(DeviceCommand cmd)
    {
        return getValueOfActionType(cmd, 301);
    }

    public static String getNewKeyValue(DeviceCommand cmd)
    {
        return getValueOfActionType(cmd, 303);
    }

    private static String getValueOfActionType(DeviceCommand cmd, int actionType)
    {
        // Returns the string value of the first action whose type matches, or null if none
        // matches. cmd.getActions() must be non-null, because the for-each loop dereferences it.
        for (DeviceAction currAction : cmd.getActions())
        {
            if (currAction.getType() == actionType)
                return currAction.getStringValue();
        }
        return null;
    }

    /**
     * Strips the prefix once, removes NUL characters, replaces chineseFingerprintName with
     * "Fingerabdruck " and trims the result; for example "%)Daumen\0\0" becomes "Daumen".
     */
    public static String translateFingerprintNameAndTrim(String fingerName)
    {
        if(fingerName == null) return null;
        // führendes "%)" entfernen
        if(fingerName.startsWith(ownPrefixFingerprintName)) fingerName = fingerName.substring(ownPrefixFingerprintName.length());
        // Null-Bytes entfernen
        fingerName = fingerName.replace("\0", "");
        // "指纹" in deutsch übersetzen
        fingerName = fingerName.replace(chineseFingerprintName, "Fingerabdruck ");
        return fingerName.trim();
    }

    public static String getRandomKey()
    {
        // Takes the first 24 of the 32 hex digits of a random UUID and upper-cases them, so the
        // key passes the 24-character checks in getKey and the command builders.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    public static void validateKeyIndex(Integer keyIndex) throws DeviceException
    {
        // A null index is reported as UNHANDLED_EXCEPTION; a negative index or one above
        // maxFingerprintIndex is reported as INVALID_PARAMETER.
        if (keyIndex == null)
            throw new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, "keyIndex, missing");

        if (keyIndex < 0)
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "keyIndex is invalid (keyIndex: " + keyIndex + ")");

        if (keyIndex > maxFingerprintIndex)
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "keyIndex is too big (keyIndex: " + keyIndex + ").");
    }

    public static int getOccurenceCount(String text, String searchString)
    {
        // An empty search string returns 0; without this guard indexOf would match at lastIndex,
        // the advance would add zero and the loop would never end.
        if(text == null || searchString == null || !(searchString.length() > 0))
            return 0;
        int lastIndex = 0, occurences = 0;
        while(lastIndex >= 0)
        {
            lastIndex = text.indexOf(searchString, lastIndex);
            if(lastIndex >= 0)
            {
                ++occurences;
                // Skipping past the whole match counts non-overlapping occurrences: "aaaa"
                // searched for "aa" gives 2, not 3.
                lastIndex += searchString.length();
            }
        }
        return occurences;
    }

    public static String getLockId(DeviceCommandBundle bundle)
    {
        // Each link in the chain must be non-null: bundle, command and booking.
        return bundle.getCommand().getBooking().getDeviceId();
    }

    public static int increaseFingerprintIndex(Integer currentFingerprintIndex)
    {
        // Returns -1 for null or for an index already at maxFingerprintIndex; for example 127
        // gives 128, and 128 gives -1.
        if(currentFingerprintIndex != null && currentFingerprintIndex < maxFingerprintIndex)
            return currentFingerprintIndex + 1;
        return -1;
    }

    public static void replaceIndexInUpdateFingerprintNameCommand(DeviceCommand cmd, int fingerIndex)
    {
        if(cmd == null || cmd.getActions() == null)
            return;
        for (int i = 0; i < cmd.getActions().length; i++)
        {
            DeviceAction currAction = cmd.getActions()[i];
            // Every action of type 314 whose value is null or negative receives fingerIndex, while
            // actions that already hold a non-negative value keep it.
            if(currAction != null && currAction.getType() == 314 &&
                    (currAction.getValue() == null || currAction.getValue() < 0))
            {
                LogUtil.Companion.v(TAG, "replaceIndexInUpdateFingerprintNameCommand, nextIndex: " + fingerIndex);
                currAction.setValue(fingerIndex);
            }
        }
    }

    public static int hexStringToInt(String value)
    {
        // Parses base 16, so "1F" gives 31; a null or non-hex string throws NumberFormatException.
        return Integer.parseInt(value, 16);
    }
}
