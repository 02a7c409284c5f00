/*
 * Builds the byte payload for each lock operation by passing the key, password and operation
 * arguments to ViansLockCommands and returning what it produces. Most builders follow one pattern.
 * They call a single ViansLockCommands method, write a debug log, and return the bytes unchanged,
 * null included. Several builders first check their arguments and throw DeviceException with
 * INVALID_PARAMETER before anything is built. Others add a fixed phone name or an admin or manager
 * flag that is always true. The class keeps no mutable state, so builders can be called in any
 * order, and ViansLockBleWriteCommand picks the builder and treats a null or empty result as
 * unsupported.
 */
package com.renrivo.labs.vianslock.ViansLockCmd;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.vianslock.VendorProtocol.ViansLockCommands;
import com.renrivo.labs.vianslock.ViansLockUtil;

/**
 * All members are static and none changes state, so no setup call is needed before using a
 * builder.
 */
public class ViansLockCmdDefinition
{
    /**
     * Log tag for every LogUtil call here: the verbose one in getLockCommand and the debug ones in
     * the other builders.
     */
    private static final String TAG = "ViansLockCmdDefinition";




    /**
     * @param key - has to be a minimum of 6 characters long. Otherwise an exception will be thrown.
     * @return The first 6 characters of the key as a string.
     */
    private static String getKeyIndex(String key)
    {
        // Keeps characters 0 to 5, so a key of "A1B2C3D4" gives "A1B2C3"; a shorter key makes
        // substring throw StringIndexOutOfBoundsException, a null key throws NullPointerException,
        // and neither is caught here.
        return key.substring(0, 6);
    }




    // <editor-fold desc="LockCommand">
    public static byte[] getLockCommand(String key, String password, DeviceCommandBundle commandBundleInfo)
    {
        // The phone name is always the fixed constant from getPhoneName, not a name read from the
        // device.
        String phoneName = getPhoneName();
        // Derived before the payload call, so a key under six characters fails here and
        // ViansLockCommands is never reached.
        String keyIndex = getKeyIndex(key);

        // The full key and its six-character prefix are both passed, and commandBundleInfo is
        // handed on unchanged.
        byte[] opencarddata = ViansLockCommands.getLocalKeyOpenDoorData(key, phoneName, password, keyIndex, commandBundleInfo);
        // Logging is skipped for a null payload, but null is still returned, and
        // ViansLockBleWriteCommand turns it into ACTION_NOT_SUPPORTED.
        if (opencarddata != null)
        {
            LogUtil.Companion.v(TAG, "getLockCommand (bytes): " + BaseUtil.byteArrayToHex(opencarddata));
        }

        return opencarddata;
    }

    // </editor-fold>




    // <editor-fold desc="RequestKeyCommand">
    public static byte[] getRequestKeyCommand(String key, String password, String newPassword)
    {
        // The caller passes the new key value as key here, so the payload carries the key being
        // set up along with the current and new passwords.
        return getPairingCommand(key, password, newPassword);
    }

    // </editor-fold>



    // <editor-fold desc="PairingCommand">
    private static byte[] getPairingCommand(String key, String password, String newPassword)
    {
        String phoneName = getPhoneName();
        // Pairing always requests admin rights; no argument lets a caller ask for a non-admin
        // pairing.
        boolean isAdmin = true;

        byte[] data = ViansLockCommands.getPierUpdateSecretData(key, password, newPassword, isAdmin, phoneName);
        // Key, password and newPassword are logged as the literal "<hidden>". The payload is
        // printed as hex and as a String decoded with the platform default charset, with an empty
        // string for a null payload.
        LogUtil.Companion.d(TAG, "--------------getPairingCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "newPassword: " +
                "<hidden>" +
                "\n" +
                "phoneName: " +
                phoneName +
                "\n" +
                "isAdmin: " +
                isAdmin
                + "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>



    // <editor-fold desc="UpdatePasswordCommand">
    public static byte[] getUpdatePasswordCommand(String key, String password, String newPassword)
    {
        // Passes the current key and password together with newPassword; unlike pairing, no phone
        // name or admin flag is included.
        byte[] data = ViansLockCommands.getUpdateSecretDataFromKeyUid(key, password, newPassword);
        LogUtil.Companion.d(TAG, "--------------getUpdatePasswordCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "newPassword: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>



    // <editor-fold desc="ResetLockCommand">
    public static byte[] getResetLockCommand(String key, String password)
    {
        // Only the stored key and password go in; a null result is returned as is and rejected
        // later by the write-command factory.
        byte[] data = ViansLockCommands.getResetSecretData(key, password);
        LogUtil.Companion.d(TAG, "--------------getResetLockCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>



    // <editor-fold desc="StartCardPairingCommand">
    public static byte[] getStartCardPairingCommand(String key, String password)
    {
        // No arguments are checked; key and password are the only inputs to the card-pairing start
        // payload.
        byte[] data = ViansLockCommands.getStartPairCardData(key, password);
        LogUtil.Companion.d(TAG, "--------------getStartCardPairingCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>



    // <editor-fold desc="PairedCardListCommand">
    public static byte[] getPairedCardListCommand(String key, String password)
    {
        // Although this request only lists cards, it is still sent as a written payload; no reply
        // is read in this method.
        byte[] data = ViansLockCommands.getCardPairListData(key, password);
        LogUtil.Companion.d(TAG, "--------------getPairedCardListCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="UpdateCardNameCommand">
    public static byte[] getUpdateCardNameCommand(String key, String password, Integer cardIndex, String name) throws DeviceException
    {
        // Checks run before any payload is built: "Garage" (6 characters) passes, while
        // "FrontDoor12" (11) throws INVALID_PARAMETER. The null test on cardIndex comes first so
        // the unboxing in cardIndex < 0 cannot throw.
        if (cardIndex == null || cardIndex < 0 || name.length() > 10 || name.length() <= 0)
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "getUpdateCardNameCommand, invalid parameter, cardIndex: " + cardIndex + ", name: " + name);


        // cardIndex is unboxed here and is known to be non-null after the check above.
        byte[] data = ViansLockCommands.getUpdateCardName(key, password, cardIndex, name);
        LogUtil.Companion.d(TAG, "--------------getUpdateCardNameCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "cardIndex: " +
                cardIndex +
                "\n" +
                "name: " +
                name +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="RemoveSingleCardCommand">
    public static byte[] getRemoveSingleCardCommand(String key, String password, Integer cardIndex) throws DeviceException
    {
        // Same index rule as card renaming: null or below zero throws INVALID_PARAMETER, so 0 is
        // the lowest accepted index.
        if (cardIndex == null || cardIndex < 0)
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "getRemoveSingleCardCommand, invalid card-index: " + cardIndex);


        byte[] data = ViansLockCommands.getRemoveCardData(key, password, cardIndex);
        LogUtil.Companion.d(TAG, "--------------getRemoveSingleCardCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "cardIndex: " +
                cardIndex +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="RemoveAllCardsCommand">
    public static byte[] getRemoveAllCardsCommand(String key, String password)
    {
        // Removes every card, so no index is taken or checked.
        byte[] data = ViansLockCommands.getRemoveAllCardData(key, password);
        LogUtil.Companion.d(TAG, "--------------getRemoveAllCardsCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="RequestOpenLockHistoryCommand">
    public static byte[] getRequestOpenLockHistoryCommand(String key, String password)
    {
        // Only key and password are passed to the history request.
        byte[] data = ViansLockCommands.getOpenLog(key, password);
        LogUtil.Companion.d(TAG, "--------------getRequestOpenLockHistoryCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="SaveFingerprintCommand">
    private static final String DEFAULT_PHONE_NAME = "AF#SFK=S=K###A33";

    /**
     * keyIndex is a primitive int, so a boxed value from the caller is unboxed before this method
     * runs.
     */
    public static byte[] getSaveFingerprintCommand(String key, String password, int keyIndex) throws DeviceException
    {
        // Can throw DeviceException for a rejected slot; this happens before the payload call, so
        // a bad index leaves no payload and no log entry.
        ViansLockUtil.validateKeyIndex(keyIndex);

        // Manager rights are always requested here, as in both fingerprint delete builders.
        boolean isManager = true;
        byte[] data = ViansLockCommands.getKeyFingerprintSaveData(key, password, keyIndex, isManager);
        LogUtil.Companion.d(TAG, "--------------getSaveFingerprintCommand------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "keyIndex: " +
                keyIndex +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="GetKeyFingerprintsCommand">
    public static byte[] getKeyFingerprintList(String key, String password)
    {
        // The only fingerprint request that sends the fixed phone name; the save and delete
        // builders send a manager flag instead.
        String phoneName = getPhoneName();

        byte[] data = ViansLockCommands.getAllFingerprintNameFromKeyUid(key, password, phoneName);
        LogUtil.Companion.d(TAG, "--------------getKeyFingerprintList------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "phoneName: " +
                phoneName +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="DeleteAllFingerprints">
    public static byte[] getDeleteAllFingerprintData(String key, String password)
    {
        boolean isManager = true;
        // Deletes every fingerprint, so validateKeyIndex is not called and only the manager flag
        // is added to the credentials.
        byte[] data = ViansLockCommands.getDeleteAllFingerprintData(key, password, isManager);
        LogUtil.Companion.d(TAG, "--------------getDeleteAllFingerprints------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "isManager: " +
                isManager +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="DeleteFingerprintByIndex">
    public static byte[] getDeleteFingerprintDataByIndex(String key, String password, int keyIndex) throws DeviceException
    {
        // The index is validated before anything is built, as in the save builder.
        ViansLockUtil.validateKeyIndex(keyIndex);

        boolean isManager = true;
        byte[] data = ViansLockCommands.getDeleteFingerprintDataByIndex(key, password, keyIndex, isManager);
        LogUtil.Companion.d(TAG, "--------------getDeleteFingerprintDataByIndex------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "keyIndex: " +
                keyIndex +
                "\n" +
                "isManager: " +
                isManager +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    // <editor-fold desc="UpdateFingerprintName">
    public static byte[] getUpdateFingerprintName(String key, String password, int keyIndex, String newName) throws DeviceException
    {
        ViansLockUtil.validateKeyIndex(keyIndex);

        // The null test must come before length(), which would throw on null; an empty name is
        // rejected with the same error.
        if (newName == null || newName.length() <= 0)
        {
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "newName for fingerprint not exists");
        }

        //Truncate to the maximum name length that may be set.
        if (newName.length() > ViansLockUtil.maxLengthFingerprintNameToSet)
        {
            // Only the caller's text is limited: with a limit of 8, "LeftThumbPrint" becomes
            // "LeftThum". The prefix added next makes the name sent longer than the limit by the
            // prefix length.
            newName = newName.substring(0, ViansLockUtil.maxLengthFingerprintNameToSet);
        }

        // Done after truncation, so the prefix is never cut off and the caller's text keeps its
        // full allowed length.
        newName = ViansLockUtil.ownPrefixFingerprintName + newName; //Prepend the own fingerprint-name prefix.

        byte[] data = ViansLockCommands.getUpdateFingerprintName(key, password, keyIndex, newName);
        // The logged newName is the final prefixed and truncated form, not the value the caller
        // passed.
        LogUtil.Companion.d(TAG, "--------------getUpdateFingerprintName------------- \n" +
                "----parameter---- \n" +
                "key: " +
                "<hidden>" +
                "\n" +
                "password: " +
                "<hidden>" +
                "\n" +
                "keyIndex: " +
                keyIndex +
                "\n" +
                "newName: " +
                newName +
                "\n" +
                "----> write command: \n" + "(hex): " + BaseUtil.byteArrayToHex(data) +
                "\n" +
                "(string): " +
                ((data != null) ?
                        (new String(data)) :
                        ("")) +
                "\n" +
                "------------------------");

        return data;
    }

    // </editor-fold>




    private static String getPhoneName()
    {
        // Returns the same constant on every call, so every builder that sends a phone name sends
        // identical text whatever the device.
        return DEFAULT_PHONE_NAME;
    }


}
