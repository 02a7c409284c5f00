/*
 * Carries a lock request from the web view. Settings, booking and actions are parsed from the JSON
 * and passed, with a callback, to sendBleLockAction on the call interface. Each
 * BleLockActionResult that callback receives is serialized and handed to the JavaScript function
 * named by callback. The request-side types expose getters only and are filled by Gson. The
 * result-side types, BleLockInfos with its card, history and fingerprint entries, are built
 * natively through constructors and setters and read by Gson on serialization.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;
import java.util.List;

public class BleLockActionCall extends BaseChaynsCall {
    @JSONRequired
    private String              callback;
    @JSONRequired
    private BleLockActions      actions;
    @JSONRequired
    private BleLockSettings     settings;
    @JSONRequired
    private BleLockBooking      booking;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // settings, booking and actions are passed as parsed, with no null check here. A null
        // callback string only means results never reach the page, since injectJavascript skips
        // it.
        _requestHandler.getCallInterface().sendBleLockAction(settings, booking, actions,
                new Callback<BleLockActionResult>() {
                    @Override
                    public void callback(BleLockActionResult resultObj) {
                        // Runs once for every result the call interface reports, so one request
                        // can update the page several times if the interface calls back more than
                        // once.
                        injectJavascript(_requestHandler, callback, resultObj);
                    }
                });
    }

    /**
     * Boxed Booleans let an omitted action stay null, distinct from an explicit false.
     * bleAuthPassword is the only field here marked required.
     */
    public static class BleLockActions {
        @JSONRequired
        private String              bleAuthPassword;
        private Boolean             unlock;
        private Boolean             disconnect;
        private Boolean             requestStatus;
        private String              newBleAuthPassword;
        private String              bleAdminKey;
        private String              newBleAdminKey;
        /**
         * Each new* field is null unless the JSON sends it, so a reader can tell an absent value
         * from an empty string or zero.
         */
        private Integer             newUnlockTime;
        private String              newBleName;
        private Boolean             setHardwareButtonActive;
        private Boolean             setAutoUnlockOnLowBattery;

        public String getBleAuthPassword() {
            return bleAuthPassword;
        }

        public Boolean getUnlock() {
            return unlock;
        }

        public Boolean getDisconnect() {
            return disconnect;
        }

        public String getNewBleAuthPassword() {
            return newBleAuthPassword;
        }

        public String getBleAdminKey() {
            return bleAdminKey;
        }

        public String getNewBleAdminKey() {
            return newBleAdminKey;
        }

        public Integer getNewUnlockTime() {
            return newUnlockTime;
        }

        public String getNewBleName() {
            return newBleName;
        }

        public Boolean getSetHardwareButtonActive() {
            return setHardwareButtonActive;
        }

        public Boolean getSetAutoUnlockOnLowBattery() {
            return setAutoUnlockOnLowBattery;
        }

        public Boolean getRequestStatus() {
            return requestStatus;
        }
    }

    /**
     * Every value is boxed and stays null when the JSON omits it, so callers must check for null
     * before unboxing a timeout or mode.
     */
    public static class BleLockSettings {
        private Boolean             forceAuthRequest;
        private Integer             onlineAuthTimeoutMs;
        private Integer             matchMode;
        private Integer             scanMode;
        private Integer             scanTimeoutMs;
        private Integer             connectTimeoutMs;
        private Integer             actionTimeoutMs;
        private Integer             actionPauseMs;
        private Integer             maxCommandQueueSize;
        private String              validateBookingUrl;

        public Boolean getForceAuthRequest() {
            return forceAuthRequest;
        }

        public Integer getOnlineAuthTimeoutMs() {
            return onlineAuthTimeoutMs;
        }

        public Integer getMatchMode() {
            return matchMode;
        }

        public Integer getScanMode() {
            return scanMode;
        }

        public Integer getScanTimeoutMs() {
            return scanTimeoutMs;
        }

        public Integer getConnectTimeoutMs() {
            return connectTimeoutMs;
        }

        public Integer getActionTimeoutMs() {
            return actionTimeoutMs;
        }

        public Integer getActionPauseMs() {
            return actionPauseMs;
        }

        public Integer getMaxCommandQueueSize() {
            return maxCommandQueueSize;
        }

        public String getValidateBookingUrl() {
            return validateBookingUrl;
        }
    }

    /**
     * The two timestamps are primitive longs, so an omitted value reads as 0 rather than null,
     * unlike the boxed fields beside them.
     */
    public static class BleLockBooking {
        private String              id;
        private Integer             lockType;
        private String              lockId;
        private String              lockName;
        private long                beginTimestampMs;
        private long                endTimestampMs;

        public String getId() {
            return id;
        }

        public Integer getLockType() {
            return lockType;
        }

        public String getLockId() {
            return lockId;
        }

        public String getLockName() {
            return lockName;
        }

        public long getBeginTimestampMs() {
            return beginTimestampMs;
        }

        public long getEndTimestampMs() {
            return endTimestampMs;
        }
    }

    /**
     * Filled by the native side through its setters and sent to the page inside
     * BleLockActionResult. Any field left unset is null and is omitted from the JSON under Gson's
     * default settings.
     */
    public static class BleLockInfos {
        private Boolean                 authOk;
        private Boolean                 unlocked;
        /**
         * Byte is signed, so these values are limited to -128..127. A raw 200 stored with a (byte)
         * cast serializes as -56.
         */
        private Byte                    batVal;
        private Integer                 batVoltage;
        private Boolean                 thingLocked;
        private Byte                    vendorLockType;
        private Integer                 errorCode;
        private Boolean                 autoUnlockOnLowBattery;
        private Byte                    revision;
        private Boolean                 unlockModeBleOnly;
        private Boolean                 antiTheftModeAuto;
        private String                  firmwareVersion;
        private Integer                 unlockDuration;
        private Boolean                 pairingMode;
        /**
         * Lists are kept by reference exactly as passed to their setters. A null list is omitted
         * from the JSON, while an empty one is sent as [].
         */
        private List<RfidCardInfo>      cardList;
        private List<OpenedHistoryEntry>openedHistory;

        private List<SavedFingerprint>  fingerprintList;
        /**
         * The fingerprint counters are boxed too, so a count of 0 stays distinguishable from an
         * unknown count.
         */
        private Integer                 learnedFingerprintCount;
        private Boolean                 learnedFingerprintStarted;
        private Integer                 addedFingerprintIndex;

        /**
         * Identify which lock these infos belong to, since the result's lockInfos is a list that
         * may hold several.
         */
        private String                  lockName;
        private String                  lockId;

        public Boolean getAuthOk() {
            return authOk;
        }

        public Boolean getUnlocked() {
            return unlocked;
        }

        public Byte getBatVal() {
            return batVal;
        }

        public Integer getBatVoltage() {
            return batVoltage;
        }

        public Byte getVendorLockType() {
            return vendorLockType;
        }

        public Integer getErrorCode() {
            return errorCode;
        }

        public Boolean getAutoUnlockOnLowBattery() {
            return autoUnlockOnLowBattery;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public Byte getRevision() {
            return revision;
        }

        public Boolean getUnlockModeBleOnly() {
            return unlockModeBleOnly;
        }

        public Boolean getAntiTheftModeAuto() {
            return antiTheftModeAuto;
        }

        public String getLockName() {
            return lockName;
        }

        public String getLockId() {
            return lockId;
        }

        public Boolean getThingLocked() {
            return thingLocked;
        }

        /**
         * The setters only store the value; they check no range or length.
         */
        public void setLockName(String _lockName) {
            lockName = _lockName;
        }

        public void setLockId(String _lockId) {
            lockId = _lockId;
        }

        public void setAuthOk(Boolean _authOk) {
            authOk = _authOk;
        }

        public void setUnlocked(Boolean _unlocked) {
            unlocked = _unlocked;
        }

        public void setBatVal(Byte _batVal) {
            batVal = _batVal;
        }

        public void setBatVoltage(Integer _batVoltage) {
            batVoltage = _batVoltage;
        }

        public void setThingLocked(Boolean _thingLocked) {
            thingLocked = _thingLocked;
        }

        public void setVendorLockType(Byte _vendorLockType) {
            vendorLockType = _vendorLockType;
        }

        public void setErrorCode(Integer _errorCode) {
            errorCode = _errorCode;
        }

        public void setAutoUnlockOnLowBattery(Boolean _autoUnlockOnLowBattery) {
            autoUnlockOnLowBattery = _autoUnlockOnLowBattery;
        }

        public void setRevision(Byte _revision) {
            revision = _revision;
        }

        public void setUnlockModeBleOnly(Boolean _unlockModeBleOnly) {
            unlockModeBleOnly = _unlockModeBleOnly;
        }

        public void setAntiTheftModeAuto(Boolean _antiTheftModeAuto) {
            antiTheftModeAuto = _antiTheftModeAuto;
        }

        public void setFirmwareVersion(String _firmwareVersion) {
            firmwareVersion = _firmwareVersion;
        }

        public Integer getUnlockDuration() {
            return unlockDuration;
        }

        public void setUnlockDuration(Integer unlockDuration) {
            this.unlockDuration = unlockDuration;
        }

        public Boolean getPairingMode() {
            return pairingMode;
        }

        public void setPairingMode(Boolean pairingMode) {
            this.pairingMode = pairingMode;
        }

        public List<RfidCardInfo> getCardList() {
            return cardList;
        }

        public void setCardList(List<RfidCardInfo> cardList) {
            this.cardList = cardList;
        }

        public List<OpenedHistoryEntry> getOpenedHistory() {
            return openedHistory;
        }

        public void setOpenedHistory(List<OpenedHistoryEntry> openedHistory) {
            this.openedHistory = openedHistory;
        }

        public List<SavedFingerprint> getFingerprintList() {
            return fingerprintList;
        }

        public void setFingerprintList(List<SavedFingerprint> fingerprintList) {
            this.fingerprintList = fingerprintList;
        }

        public Integer getLearnedFingerprintCount() {
            return learnedFingerprintCount;
        }

        public void setLearnedFingerprintCount(Integer learnedFingerprintCount) {
            this.learnedFingerprintCount = learnedFingerprintCount;
        }

        public Boolean getLearnedFingerprintStarted() {
            return learnedFingerprintStarted;
        }

        public void setLearnedFingerprintStarted(Boolean learnedFingerprintStarted) {
            this.learnedFingerprintStarted = learnedFingerprintStarted;
        }

        public Integer getAddedFingerprintIndex() {
            return addedFingerprintIndex;
        }

        public void setAddedFingerprintIndex(Integer addedFingerprintIndex) {
            this.addedFingerprintIndex = addedFingerprintIndex;
        }
    }

    /**
     * Immutable entry built natively for cardList. index is a primitive int, so it is always
     * present in the JSON, even when it is 0.
     */
    public static class RfidCardInfo {
        private int index;
        private String cardNo;
        private String name;
        private String state;

        public RfidCardInfo(int index, String cardNo, String name, String state) {
            this.index = index;
            this.cardNo = cardNo;
            this.name = name;
            this.state = state;
        }

        public int getIndex() {
            return index;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }
    }

    /**
     * Immutable entry for openedHistory that carries both a numeric time and a text timeStr, each
     * set independently by whoever builds it.
     */
    public static class OpenedHistoryEntry {
        private long time;
        private String timeStr;
        private int openType;
        private String name;

        public OpenedHistoryEntry(long time, String timeStr, int openType, String name) {
            this.time = time;
            this.timeStr = timeStr;
            this.openType = openType;
            this.name = name;
        }

        public long getTime() {
            return time;
        }

        public int getOpenType() {
            return openType;
        }

        public String getName() {
            return name;
        }

        public String getTimeStr() {
            return timeStr;
        }
    }

    /**
     * Top-level payload sent to the page for each callback from sendBleLockAction.
     */
    public static class BleLockActionResult {
        private Boolean             bleConnected;
        private Integer             progressType;
        private BleLockException    lockException;
        /**
         * Final and stored as the given list without copying. It is declared as ArrayList, so the
         * constructor needs that concrete type rather than any List.
         */
        private final ArrayList<BleLockInfos> lockInfos;

        /**
         * _progressType must not be null, because getValue is called on it at once and a null
         * throws NullPointerException. Only its int is kept, so the page sees a number, for
         * example 4 for CONNECTED.
         */
        public BleLockActionResult(ArrayList<BleLockInfos> _lockInfos, Boolean _bleConnected, ProgressType _progressType, BleLockException _lockException) {
            this.lockInfos = _lockInfos;
            this.bleConnected = _bleConnected;
            this.progressType = _progressType.getValue();
            this.lockException = _lockException;
        }

        public ArrayList<BleLockInfos> getLockInfos() {
            return lockInfos;
        }

        public Boolean getBleConnected() {
            return bleConnected;
        }

        public Integer getProgressType() {
            return progressType;
        }

        public BleLockException getLockException() {
            return lockException;
        }

        /**
         * Error detail attached to a result. exceptionType is a plain boxed number chosen by the
         * native side, and either field may be null.
         */
        public static class BleLockException {
            private Integer exceptionType;
            private String message;

            public BleLockException(Integer _exceptionType, String _message) {
                exceptionType = _exceptionType;
                message = _message;
            }

            public Integer getExceptionType() {
                return exceptionType;
            }

            public String getMessage() {
                return message;
            }
        }

        /**
         * Fixed codes for the stage of a lock action. The numbers, not the names, reach the page,
         * so changing a value changes what scripts receive.
         */
        public enum ProgressType {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_EXECUTED(5);

            private int value;

            ProgressType(int _value) {
                value = _value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * Immutable entry for fingerprintList. index is boxed and may be null, in which case Gson
     * leaves it out.
     */
    public static class SavedFingerprint {
        private Integer index;
        private String name;

        public SavedFingerprint(Integer index, String name) {
            this.index = index;
            this.name = name;
        }

        public Integer getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }
}
