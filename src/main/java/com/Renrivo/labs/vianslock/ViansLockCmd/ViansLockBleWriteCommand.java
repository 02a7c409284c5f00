/*
 * Turns a generic device action into the bytes to write to the lock's BLE write characteristic.
 * getWriteCommand switches on the numeric action type and reads the stored key and password from
 * the global command, plus a new key value or new password where needed. It passes these to a
 * ViansLockCmdDefinition builder to get the payload. The result is one of three things: a command
 * holding the bytes and ViansLockUtil.writeCharacteristicDevice; null when nothing should be
 * written (types 300 to 303, or open as a read action); or a DeviceException. The exception comes
 * when the type is unknown or the builder yields no bytes, and argument errors from the builders
 * pass straight through.
 */
package com.renrivo.labs.vianslock.ViansLockCmd;

import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.vianslock.ViansLockCmd.Enum.ViansLockActionType;
import com.renrivo.labs.vianslock.ViansLockUtil;

/**
 * The constructor is private, so instances come only from getWriteCommand, and every instance
 * holds a non-null, non-empty payload.
 */
public class ViansLockBleWriteCommand extends ViansLockBleCommand
{

    //<editor-fold desc="Constants">

    public static final byte SET_STATE_VALUE_OFF = (byte) 0x00;
    public static final byte SET_STATE_VALUE_ON = (byte) 0x01;

    //</editor-fold>



    private ViansLockBleWriteCommand(ParcelUuid writeCharacteristicDevice, byte[] write_data) {
        super(writeCharacteristicDevice, write_data);
    }



    //<editor-fold desc="getWriteCommand">
    /**
     * @return null if the open action is a read action or if the action sends no data; otherwise a {@link ViansLockBleWriteCommand}
     */
    public static ViansLockBleWriteCommand getWriteCommand(DeviceCommand globalCommand, DeviceAction deviceAction, ViansLockActionType viansLockAction, DeviceCommandBundle commandBundleInfo) throws DeviceException
    {
        byte[] data = null;
        // Computed once for every action type, but only the open case consults it.
        boolean isReadAction = viansLockAction.isReadAction(deviceAction);
        switch (deviceAction.getType())
        {
            case 100: // open
                if (isReadAction)
                    return null;

                // Opening is the only case that hands commandBundleInfo on to its builder.
                data = ViansLockCmdDefinition.getLockCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), commandBundleInfo);
                break;

            case 311: // save fingerprint
                // The fingerprint slot comes from deviceAction.getValue(); the builder validates
                // it and throws before any bytes are made.
                data = ViansLockCmdDefinition.getSaveFingerprintCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), deviceAction.getValue());
                break;

            case 304: // request key
                // Request key is the only case built from the new key value instead of the stored
                // key, together with the current and the new password.
                data = ViansLockCmdDefinition.getRequestKeyCommand(ViansLockUtil.getNewKeyValue(globalCommand), ViansLockUtil.getPassword(globalCommand), ViansLockUtil.getNewPassword(globalCommand));
                break;

            case 305: // update password
                data = ViansLockCmdDefinition.getUpdatePasswordCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), ViansLockUtil.getNewPassword(globalCommand));
                break;

            case 306: // reset lock
                data = ViansLockCmdDefinition.getResetLockCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 307: // start card pairing
                data = ViansLockCmdDefinition.getStartCardPairingCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 200: // get paired card list
                data = ViansLockCmdDefinition.getPairedCardListCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 309: // update card name
                // Card index comes from getValue and the name from getStringValue; a null or
                // negative index, or a name that is empty or over 10 characters, throws
                // INVALID_PARAMETER from the builder and leaves this method.
                data = ViansLockCmdDefinition.getUpdateCardNameCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), deviceAction.getValue(), deviceAction.getStringValue());
                break;

            case 310: // remove single card
                data = ViansLockCmdDefinition.getRemoveSingleCardCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), deviceAction.getValue());
                break;

            case 308: // remove all cards
                data = ViansLockCmdDefinition.getRemoveAllCardsCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 201: // request open lock history; no "from date" is passed
                data = ViansLockCmdDefinition.getRequestOpenLockHistoryCommand(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 202: // get key fingerprint list
                data = ViansLockCmdDefinition.getKeyFingerprintList(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 312: // delete all fingerprints
                data = ViansLockCmdDefinition.getDeleteAllFingerprintData(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand));
                break;

            case 313: // delete fingerprint by index
                data = ViansLockCmdDefinition.getDeleteFingerprintDataByIndex(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), deviceAction.getValue());
                break;

            case 314: // update fingerprint name
                data = ViansLockCmdDefinition.getUpdateFingerprintName(ViansLockUtil.getKey(globalCommand), ViansLockUtil.getPassword(globalCommand), deviceAction.getValue(), deviceAction.getStringValue());
                break;

            case 300:
            case 301:
            case 302:
            case 303: //Send no data to Vians Lock. The goal is to get the response.
                return null;

            default:
                // An empty array rather than null, so an unknown type reaches the check below and
                // is reported as unsupported instead of looking like a no-write action.
                data = new byte[0];
                break;

        }

        // Also catches builders that return null or an empty payload; for example getLockCommand
        // returning null for type 100 ends here with ACTION_NOT_SUPPORTED.
        if (data == null || data.length <= 0)
        {
            throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "action is not supported.");
        }

        // Every write goes to the one characteristic UUID held in ViansLockUtil, whatever the
        // action type.
        ParcelUuid writeCharacteristicDevice = ViansLockUtil.writeCharacteristicDevice;
        return new ViansLockBleWriteCommand(writeCharacteristicDevice, data);
    }

    //</editor-fold>



}
