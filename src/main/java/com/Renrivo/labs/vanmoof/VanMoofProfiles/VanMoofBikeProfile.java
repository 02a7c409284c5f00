/*
 * Maps device actions to bike reads and writes. Subclasses supply one command per characteristic,
 * and getWriteCommand and getReadCommand choose among them by action type. A write is built from
 * the action, then finished in place with the caller's challenge code and the command's keys
 * before it is returned. Reads come from the same type-to-characteristic table that
 * getNotificationFallback exposes, and responses go back through updateBikeData into the shared
 * VanMoofData. Unknown types and missing values end in a DeviceException, never in a null command.
 */
package com.renrivo.labs.vanmoof.VanMoofProfiles;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanFilter;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.SetNotificationData;
import com.renrivo.labs.vanmoof.VanMoofCmd.Enum.VanMoofActionType;
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleReadCommand;
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleWriteCommand;
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints;
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofBleResponse;
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData;
import com.renrivo.labs.vanmoof.VanMoofUtil;

import java.util.List;

/**
 * A bike model's BLE protocol: its services, the commands for each action type (see VanMoofActionType) and the
 * parsing of its responses. Writes are framed to 16 bytes with the challenge code, encrypted and, for the
 * auth command, followed by the key index.
 */
public abstract class VanMoofBikeProfile {

    public abstract List<BleScanFilter> getBleScanFilterList();

    public abstract List<SetNotificationData> getSetNotificationDataList();

    public abstract Integer translateLockStateBack(int receivedLockState);

    public abstract Integer translateLightModeBack(int receivedLightMode);

    public abstract Integer translatePowerLevelBack(int receivedPowerLevel);

    /**
     * getWriteCommand calls this for action 300 with the whole command, because the auth write
     * carries no numeric value.
     */
    public abstract VanMoofBleWriteCommand getAuthorizeCommand(DeviceCommand deviceCommand);

    public abstract VanMoofBleWriteCommand getChangeLockStateCommand(int lockState);

    public abstract VanMoofBleReadCommand getLockStateCommand();

    public abstract VanMoofBleReadCommand getModuleStateCommand();

    public abstract VanMoofBleReadCommand getModuleModeCommand();

    public abstract VanMoofBleWriteCommand getChangeLightModeCommand(int lightMode);

    public abstract VanMoofBleReadCommand getLightModeCommand();

    public abstract VanMoofBleWriteCommand getChangePowerLevelCommand(int powerLevel);

    public abstract VanMoofBleWriteCommand getChangeRegionTypeCommand(int regionType);

    /**
     * For action 107, getWriteCommand gets the points from the action through
     * VanMoofUtil.getExpectedShiftingPoints, the same helper the response check compares against.
     */
    public abstract VanMoofBleWriteCommand getChangeShiftingPointsCommand(ShiftingPoints points);

    public abstract VanMoofBleWriteCommand getChangeShiftingModeCommand(int shiftingMode);

    public abstract VanMoofBleWriteCommand getChangeAlarmStateCommand(int alarmState);

    public abstract VanMoofBleWriteCommand getChangeModuleStateCommand(int moduleState);

    public abstract VanMoofBleReadCommand getAlarmStateCommand();

    public abstract VanMoofBleWriteCommand getChangeAlarmModeCommand(int alarmMode);

    public abstract VanMoofBleReadCommand getAlarmModeCommand();

    public abstract VanMoofBleReadCommand getButtonStateCommand();

    public abstract VanMoofBleReadCommand getChallengeCodeCommand();

    public abstract VanMoofBleReadCommand getPowerLevelCommand();

    public abstract VanMoofBleReadCommand getRegionTypeCommand();

    public abstract VanMoofBleReadCommand getShiftingPointsCommand();

    public abstract VanMoofBleReadCommand getShiftingModeCommand();

    public abstract VanMoofBleReadCommand getMotorBatteryValueCommand();

    public abstract VanMoofBleReadCommand getMotorBatteryStateCommand();

    public abstract VanMoofBleReadCommand getModuleBatteryValueCommand();

    public abstract VanMoofBleReadCommand getModuleBatteryStateCommand();

    public abstract VanMoofBleReadCommand getDistanceCommand();

    public abstract VanMoofBleReadCommand getBikeFirmwareVersionCommand();

    /** @return true if the response changed the data */
    public abstract boolean updateBikeData(VanMoofData data, VanMoofBleResponse bleResponse);

    public abstract int getPasscodeLength();

    public abstract int getRequestMtuSize();

    /** The framed, encrypted write for the action, ready to send. */
    public VanMoofBleWriteCommand getWriteCommand(DeviceCommand command, DeviceAction action, byte[] challengeCode) throws DeviceException {
        // Each case below unboxes action.getValue() into an int parameter, so a null value would
        // throw a NullPointerException without the check that follows.
        int type = action.getType();
        // Auth and shifting points are built without the numeric value. For example, type 101 with
        // no value throws INVALID_PARAMETER here, while type 200 with a value passes and throws
        // ACTION_NOT_SUPPORTED at the default case.
        if (type != VanMoofActionType.AUTH && type != VanMoofActionType.SHIFTING_POINTS && action.getValue() == null) {
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no value for action " + type);
        }
        VanMoofBleWriteCommand cmd;
        switch (type) {
            case 300: cmd = getAuthorizeCommand(command); break;
            case 100: cmd = getChangeLockStateCommand(action.getValue()); break;
            case 101: cmd = getChangeLightModeCommand(action.getValue()); break;
            case 102: cmd = getChangePowerLevelCommand(action.getValue()); break;
            case 103: cmd = getChangeAlarmStateCommand(action.getValue()); break;
            case 104: cmd = getChangeAlarmModeCommand(action.getValue()); break;
            case 105: cmd = getChangeModuleStateCommand(action.getValue()); break;
            case 106: cmd = getChangeRegionTypeCommand(action.getValue()); break;
            case 107: cmd = getChangeShiftingPointsCommand(VanMoofUtil.Companion.getExpectedShiftingPoints(action)); break;
            case 108: cmd = getChangeShiftingModeCommand(action.getValue()); break;
            default: throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "no write for action " + type);
        }
        // The order matters because each step works on the previous one's output. Framing fills
        // the plain block to 16 bytes, encryption turns that block into encryptedData, and only
        // then is the key index appended, so it stays outside the encrypted bytes.
        cmd.fillUpTo16BytesAndUseChallengeCodeIfNecessary(challengeCode);
        cmd.encryptIfNecessary(command);
        cmd.appendKeyIndexToEncryptedDataIfNecessary(command);
        return cmd;
    }

    /**
     * Returns the read unchanged, with no framing or encryption step; a type with no read, such as
     * 300, throws ACTION_NOT_SUPPORTED.
     */
    public VanMoofBleReadCommand getReadCommand(DeviceCommand command, DeviceAction action) throws DeviceException {
        VanMoofBleReadCommand cmd = getNotificationFallback(action.getType());
        if (cmd == null) {
            throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "no read for action " + action.getType());
        }
        return cmd;
    }

    /** The read of the characteristic that holds the value of the action type (null if none). */
    public VanMoofBleReadCommand getNotificationFallback(int actionType) {
        // Write types 100-108 map to the characteristic holding their current value, and read-only
        // types 200-205 map to their own characteristic; 300 and any other type give null.
        switch (actionType) {
            case 100: return getLockStateCommand();
            case 101: return getLightModeCommand();
            case 102: return getPowerLevelCommand();
            case 103: return getAlarmStateCommand();
            case 104: return getAlarmModeCommand();
            case 105: return getModuleStateCommand();
            case 106: return getRegionTypeCommand();
            case 107: return getShiftingPointsCommand();
            case 108: return getShiftingModeCommand();
            case 200: return getMotorBatteryValueCommand();
            case 201: return getModuleBatteryValueCommand();
            case 202: return getDistanceCommand();
            case 203: return getBikeFirmwareVersionCommand();
            case 204: return getMotorBatteryStateCommand();
            case 205: return getModuleBatteryStateCommand();
            default: return null;
        }
    }
}
