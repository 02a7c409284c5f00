/*
 * Maps this lock's numeric action codes onto the questions the base device action type asks: which
 * BLE command ids carry an action, whether a response is expected, whether the code is supported,
 * and whether the input travels as a string or as a number. Every action is sent through the
 * single command id 1, whatever the payload size. isReadAction relies on mustUseStringValue to
 * decide which of the action's two values to test for absence.
 */
package com.renrivo.labs.vianslock.ViansLockCmd.Enum;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceActionType;

import java.util.ArrayList;
import java.util.List;

public class ViansLockActionType extends DeviceActionType {
    //device level commands
    public static final int LOCK = 100;
    /**
     * Codes 200–202 are the list and log queries, and 300–314 are the remaining operations;
     * isSupported accepts all of them plus LOCK.
     */
    public static final int GET_PAIRED_CARDS = 200;
    public static final int GET_OPEN_LOG = 201;
    public static final int GET_SAVED_FINGERPRINT_LIST = 202;
    public static final int USE_PASSWORD = 300;
    public static final int USE_KEY = 301;
    public static final int NEW_PW = 302;
    public static final int NEW_KEY = 303;
    public static final int CREATE_KEY = 304;
    public static final int CHANGE_PW = 305;
    public static final int RESET_LOCK = 306;
    public static final int START_CARD_PAIR = 307;
    public static final int REMOVE_ALL_CARDS = 308;
    public static final int UPDATE_CARD_NAME = 309;
    public static final int REMOVE_SINGLE_CARD = 310;
    public static final int SAVE_FINGERPRINT = 311;
    public static final int REMOVE_ALL_FINGERPRINTS = 312;
    public static final int REMOVE_SINGLE_FINGERPRINT = 313;
    public static final int UPDATE_FINGERPRINT_NAME = 314;

    public ViansLockActionType(int type) {
        super(type);
    }

    @Override
    public List<Integer> getFittingBleCommandIds(DeviceAction action, int maxPayloadLength) {
        // A new list holding only id 1 is built on every call; neither the action nor
        // maxPayloadLength changes the result.
        List<Integer> ids = new ArrayList<>();
        ids.add(1);
        return ids;
    }

    @Override
    public List<Integer> getNecessaryBleCommandIds(DeviceAction action, int supportedPayloadSize) {
        // The necessary ids are exactly the fitting ids, so both always come back as the single id
        // 1.
        return getFittingBleCommandIds(action, supportedPayloadSize);
    }

    @Override
    public boolean responseExpected(DeviceAction action, int maxPayloadLength) {
        // The base class can veto a response; otherwise every code of this type expects one, since
        // the switch has only a default branch.
        if (!super.responseExpected(action, maxPayloadLength)) {
            return false;
        }
        switch (getNumVal()) {
            default:
                return true;
        }
    }

    @Override
    public boolean isSupported() {
        // Codes the base class already supports pass first; otherwise only the lock codes listed
        // below are accepted.
        if (super.isSupported()) {
            return true;
        }
        switch (getNumVal()) { //update supported type ids
            case GET_PAIRED_CARDS:
            case GET_OPEN_LOG:
            case GET_SAVED_FINGERPRINT_LIST:
            case LOCK:
            case USE_PASSWORD:
            case USE_KEY:
            case NEW_PW:
            case NEW_KEY:
            case CREATE_KEY:
            case CHANGE_PW:
            case RESET_LOCK:
            case START_CARD_PAIR:
            case REMOVE_ALL_CARDS:
            case UPDATE_CARD_NAME:
            case REMOVE_SINGLE_CARD:
            case SAVE_FINGERPRINT:
            case REMOVE_ALL_FINGERPRINTS:
            case REMOVE_SINGLE_FINGERPRINT:
            case UPDATE_FINGERPRINT_NAME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean mustUseStringValue() {
        // Only these four codes carry their input as a string; all other codes use the numeric
        // value.
        switch (getNumVal()) {
            case USE_PASSWORD:
            case USE_KEY:
            case NEW_PW:
            case NEW_KEY:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isReadAction(DeviceAction deviceAction) {
        // An action counts as a read when its carrying value is absent. For example, USE_PASSWORD
        // with a null string is a read. LOCK with value -1 is a read, while LOCK with value 0 is
        // not.
        boolean valueNeeded = mustUseStringValue();
        if (valueNeeded) {
            return null == deviceAction.getStringValue();
        }
        return 0 > deviceAction.getValue();
    }

    /**
     * Lets callers single out the fingerprint-saving flow without comparing raw codes.
     */
    public boolean isSaveFingerPrintCommand() {
        return getNumVal() == SAVE_FINGERPRINT;
    }

}
