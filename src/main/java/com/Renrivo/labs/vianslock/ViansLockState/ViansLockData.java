/*
 * Keeps the latest known state of one lock, filled from BLE advertising records and from parsed
 * responses to device actions. updateByDeviceAction picks a vendor parser by action type. Each
 * parser yields an NELReceiveBean, which updateByNELReceiveBean merges into the fields; a field is
 * only overwritten when the bean carries a non-null value, so earlier values persist. Response
 * chunks can be gathered with updateResponseStream, and resetResponseProperties clears that buffer
 * and the success flag before the next operation. Fields marked transient hold per-operation
 * bookkeeping that serialisers honouring the modifier leave out.
 */
package com.renrivo.labs.vianslock.ViansLockState;

import android.bluetooth.le.ScanRecord;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.vianslock.ViansLockCmd.Enum.ViansLockActionType;
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockDecryption;
import com.renrivo.labs.vianslock.VendorProtocol.Models.FingerprintEntry;
import com.renrivo.labs.vianslock.VendorProtocol.Models.HistoryLogEntry;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELKeyBean;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELReceiveBean;
import com.renrivo.labs.vianslock.VendorProtocol.Models.ViansRfidCard;
import com.renrivo.labs.vianslock.VendorProtocol.ViansLockDataParser;
import com.renrivo.labs.vianslock.ViansLockUtil;

import java.util.ArrayList;
import java.util.List;

public class ViansLockData extends DeviceData {
    private static final String TAG = BaseUtil.createTag(ViansLockData.class);

    /**
     * Grows with every updateResponseStream call and is emptied only by resetResponseProperties.
     */
    private transient final List<Byte> tempResponseStream = new ArrayList<>();
    /**
     * Stays null until a bean is parsed after a reset. It becomes true when the vendor code is 251
     * and false for any other code.
     */
    private transient Boolean operationSuccessful = null;
    //received data
    private String chipId;
    /**
     * Holds the percentage produced by ViansLockDecryption, not the raw battery reading from the
     * key bean.
     */
    private Integer batVal;
    private String key;
    private Boolean pairingMode;
    /**
     * Set only by a response whose code is not 251, and cleared again by the next successful
     * response.
     */
    private Integer vendorErrorCode;
    private String vendorErrorMessage;
    private Integer authorizationTimes;
    private List<RfidCard> cardList;
    private List<HistoryLogEntry> historyEntries;
    private Boolean fingerprintSupported;
    private Boolean nfcSupported;
    private Boolean unlocked;
    private List<FingerprintEntry> fingerprintList;
    private Boolean fingerprintLearningStarted;
    private Integer learnedFingerprintCount;
    /**
     * Reset to null at the start of every updateByDeviceAction. It is set true only when a
     * save-fingerprint response changes the learned count, and false when that response could not
     * be parsed.
     */
    private Boolean learnedFingerprintUpdated;
    /**
     * Never filled from device responses; only setAddedFingerprintIndex writes it.
     */
    private Integer addedFingerprintIndex;

    /**
     * The count seen in the previous save-fingerprint response, kept across calls and not cleared
     * by resetResponseProperties, so a change can be detected.
     */
    private transient Integer lastLearnedFingerprintCount;

    //Interaction
    @Override
    public boolean update(BleReadCommand bleCommand) throws DeviceException {
        // Returns false without reading the command; lock responses are handled through
        // updateByDeviceAction instead.
        return false;
    }

    @Override
    public void updateByScanRecord(byte[] scanRecordData, ScanRecord scanRecord, String macAddress) {
        // Only the pairing-mode flag is taken from advertising, and it is parsed from the raw
        // bytes rather than from the ScanRecord object.
        if (scanRecord == null) {
            return;
        }
        ViansLockAdvertisingData data = ViansLockUtil.parseDeviceInfo(scanRecordData);
        if (data == null) {
            return;
        }
        this.pairingMode = data.isInPairingMode();
    }

    /**
     * Appends the chunk and returns a copy of everything gathered so far. For example, chunks of 3
     * and then 4 bytes make the second call return 7 bytes. Without a reset between operations,
     * old bytes would prefix the new response.
     */
    public byte[] updateResponseStream(byte[] bleCommandResponse) {
        for (byte b : bleCommandResponse) {
            tempResponseStream.add(b);
        }
        byte[] data = new byte[tempResponseStream.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = tempResponseStream.get(i);
        }
        return data;
    }

    /**
     * Call before starting a new operation so that stale bytes and a stale success flag do not
     * leak into it.
     */
    public void resetResponseProperties() {
        tempResponseStream.clear();
        this.operationSuccessful = null;
    }


    /**
     * Returns false for an empty payload or for a code with no branch, such as USE_PASSWORD,
     * USE_KEY, NEW_PW or NEW_KEY. A true result means a bean was parsed and merged, not that the
     * lock accepted the operation; getOperationSuccessful tells that apart.
     */
    public boolean updateByDeviceAction(DeviceAction deviceAction, byte[] responsePayload, DeviceCommandBundle deviceCommandBundle) {
        // Cleared before the payload check, so even an empty or unhandled response leaves it null
        // rather than carrying over an older result.
        learnedFingerprintUpdated = null;
        if (responsePayload == null || responsePayload.length <= 0) {
            return false;
        }
        if (deviceAction.getType() == ViansLockActionType.LOCK) {
            return updateByLockActionResponse(responsePayload, deviceCommandBundle);
        }

        if (deviceAction.getType() == ViansLockActionType.CREATE_KEY) {
            return updateByCreateKeyResponse(responsePayload);
        }

        if (deviceAction.getType() == ViansLockActionType.CHANGE_PW) {
            return updateByChangePassword(responsePayload);
        }

        if (deviceAction.getType() == ViansLockActionType.RESET_LOCK) {
            return updateByResetLock(responsePayload);
        }

        if (deviceAction.getType() == ViansLockActionType.START_CARD_PAIR) {
            return updateByStartNfcCardPair(responsePayload);
        }

        if (deviceAction.getType() == ViansLockActionType.REMOVE_ALL_CARDS) {
            return updateByRemoveAllCardsResponse(responsePayload);
        }

        if (deviceAction.getType() == ViansLockActionType.GET_PAIRED_CARDS) {
            return updateByGetPairedCardListResponse(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.UPDATE_CARD_NAME) {
            return updateByUpdateCardNameResponse(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.REMOVE_SINGLE_CARD) {
            return updateByRemoveSingleCardResponse(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.GET_OPEN_LOG) {
            // Ten entries by default; a positive action value overrides it. For example, a value
            // of 25 gives a limit of 25, while null, 0 or a negative value keeps 10.
            int historyLogLimit = 10;
            if(deviceAction.getValue() != null && deviceAction.getValue() > 0){
                historyLogLimit = deviceAction.getValue();
            }
            return updateByGetOpenLogHistoryResponse(responsePayload, historyLogLimit);
        }
        if (deviceAction.getType() == ViansLockActionType.SAVE_FINGERPRINT) {
            return updateBySaveFingerprintResponse(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.GET_SAVED_FINGERPRINT_LIST) {
            return updateByGetSavedFingerprints(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.REMOVE_ALL_FINGERPRINTS) {
            return updateByDeleteAllFingerprintData(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.REMOVE_SINGLE_FINGERPRINT) {
            return updateByDeleteSingleFingerprintData(responsePayload);
        }
        if (deviceAction.getType() == ViansLockActionType.UPDATE_FINGERPRINT_NAME) {
            return updateByUpdateFingerprintName(responsePayload);
        }
        return false;
    }

    private boolean updateByLockActionResponse(byte[] responsePayload, DeviceCommandBundle deviceCommandBundle) {
        // Records the raw payload both as hex and as text in the bundle's back-stack log before
        // parsing, which helps trace what the lock actually sent.
        deviceCommandBundle.addToBackStackLog("lockResp", BaseUtil.getFirstLogParam("(hex)", BaseUtil.byteArrayToHex(responsePayload)) + BaseUtil.getLogParam("(string)", new String(responsePayload)));

        NELReceiveBean receiveBean = ViansLockDataParser.handleOpenDoorData(responsePayload, null);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByCreateKeyResponse(byte[] responsePayload) {
        // Key creation and password change (below) share one parser; the boolean flag selects
        // between them, true here and false for the password change.
        NELReceiveBean receiveBean = ViansLockDataParser.handlePierData(responsePayload, true);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByChangePassword(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handlePierData(responsePayload, false);
        return updateByNELReceiveBean(receiveBean);
    }


    private boolean updateByResetLock(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleGetReSetoData(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByStartNfcCardPair(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleStartCardPairData(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByRemoveAllCardsResponse(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleRemoveAllCardsResponse(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByGetPairedCardListResponse(byte[] responsePayload) {
        NELReceiveBean receiveBean;
        // Only the paired-card parser is guarded. A parse exception is logged and reported as no
        // update, leaving all state untouched.
        try {
            receiveBean = ViansLockDataParser.handleUpdateByGetPairedCardListResponse(responsePayload);
            return updateByNELReceiveBean(receiveBean);
        } catch (Exception e) {
            LogUtil.Companion.w(TAG, e, "failed to parse paired card data");
            return false;
        }
    }

    private boolean updateByUpdateCardNameResponse(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleUpdateCardNameResponse(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByRemoveSingleCardResponse(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleRemoveSingleCardResponse(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByGetOpenLogHistoryResponse(byte[] responsePayload, int historyLogLimit) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleGetOpenLogHistoryResponse(responsePayload, historyLogLimit);
        return updateByNELReceiveBean(receiveBean);
    }

    /**
     * Returns true only for the first reported count or one that differs from the previous
     * response. For example, counts 1, 1, 2 give true, false, true. A vendor error bean still
     * counts as merged, so its count is compared too. Only a null bean sets
     * learnedFingerprintUpdated to false.
     */
    private boolean updateBySaveFingerprintResponse(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleSaveFingerprintData(responsePayload);
        boolean updated = false;
        if (updateByNELReceiveBean(receiveBean)) {
            if (receiveBean.getLearnedFingerprintCount() != null) {
                if (lastLearnedFingerprintCount == null) {
                    updated = true;
                } else {
                    if (!receiveBean.getLearnedFingerprintCount().equals(lastLearnedFingerprintCount)) {
                        updated = true;
                    }
                }
                if (updated) {
                    learnedFingerprintUpdated = true;
                }
                lastLearnedFingerprintCount = receiveBean.getLearnedFingerprintCount();
            }
        } else {
            learnedFingerprintUpdated = false;
        }

        return updated;
    }

    private boolean updateByGetSavedFingerprints(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleGetFingerprintListResponse(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByDeleteAllFingerprintData(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleDeleteAllFingerprintData(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByDeleteSingleFingerprintData(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleDeleteSingleFingerprintData(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    private boolean updateByUpdateFingerprintName(byte[] responsePayload) {
        NELReceiveBean receiveBean = ViansLockDataParser.handleUpdateFingerprintName(responsePayload);
        return updateByNELReceiveBean(receiveBean);
    }

    //processing by NELReceiveBean
    private boolean updateByNELReceiveBean(NELReceiveBean data) {
        // A null bean means the parser produced nothing, so no state changes and the caller sees
        // false.
        if (data == null) {
            return false;
        }
        LogUtil.Companion.v(TAG, "received response: " + data.toString());
        // Vendor code 251 is treated as success; any other code takes the error branch below.
        if (data.getErrorCode() == 251) {
            this.operationSuccessful = true;
            this.vendorErrorCode = null;
            this.vendorErrorMessage = null;

            // Each key-bean field overwrites stored state only when present, so values from
            // earlier responses survive partial answers.
            NELKeyBean keyBean = data.getKeyBean();
            if (keyBean != null) {
                if (keyBean.getChipId() != null) {
                    this.chipId = keyBean.getChipId();
                }
                if (keyBean.getEmpowerId() != null && keyBean.getEmpowerId().length() > 0) {
                    this.key = keyBean.getEmpowerId();
                }
                if (keyBean.getKeyBatV() != null) {
                    this.batVal = ViansLockDecryption.parseBatValToPercentage(keyBean.getKeyBatV());
                }
                if (keyBean.getEmpowerId() != null) {
                    this.key = keyBean.getEmpowerId();
                }
                if (keyBean.getAuthorizationTimes() != null) {
                    this.authorizationTimes = keyBean.getAuthorizationTimes();
                }
                if (keyBean.isFingerprintSupported() != null) {
                    this.fingerprintSupported = keyBean.isFingerprintSupported();
                }
                if (keyBean.isNfcSupported() != null) {
                    this.nfcSupported = keyBean.isNfcSupported();
                }
            }
            // The stored list is replaced as a whole with RfidCard wrappers; an empty list from
            // the lock clears it.
            if (data.getViansRfidCardList() != null) {
                List<ViansRfidCard> viansRfidCards = data.getViansRfidCardList();
                List<RfidCard> cards = new ArrayList<>();
                for (int i = 0; i < viansRfidCards.size(); i++) {
                    cards.add(new RfidCard(viansRfidCards.get(i)));
                }
                this.cardList = cards;
            }
            if (data.getHistoryLogEntries() != null) {
                this.historyEntries = data.getHistoryLogEntries();
            }
            if (data.getUnlocked() != null) {
                this.unlocked = data.getUnlocked();
            }
            if (data.getFingerprintList() != null) {
                this.fingerprintList = data.getFingerprintList();
            }
            if (data.getFingerprintLearningStarted() != null) {
                this.fingerprintLearningStarted = data.getFingerprintLearningStarted();
            }
            if (data.getLearnedFingerprintCount() != null) {
                this.learnedFingerprintCount = data.getLearnedFingerprintCount();
            }
        } else {
            // On an error only the status fields change, other state is kept, and the method still
            // returns true because a bean was parsed.
            this.operationSuccessful = false;
            this.vendorErrorCode = data.getErrorCode();
            this.vendorErrorMessage = data.getErrorMessage();
        }
        return true;
    }


    //utilities
    public int getNextFreeFingerprintIndex() {
        // Returns -1 when the list has never been loaded. Otherwise it finds the highest stored
        // index and passes it to ViansLockUtil. For example, indices 0, 3, 1 give 3, and an empty
        // list passes -1.
        int max = -1;
        if (this.fingerprintList == null) {
            return -1;
        }
        for (int i = 0; i < this.fingerprintList.size(); i++) {
            if (this.fingerprintList.get(i).getIndex() > max) {
                max = this.fingerprintList.get(i).getIndex();
            }
        }
        return ViansLockUtil.increaseFingerprintIndex(max);
    }

    //getters
    public Boolean getOperationSuccessful() {
        // Null means no response has been merged since the last resetResponseProperties.
        return operationSuccessful;
    }

    public String getChipId() {
        return chipId;
    }

    public Integer getBatVal() {
        return batVal;
    }

    public String getKey() {
        return key;
    }

    public Integer getVendorErrorCode() {
        return vendorErrorCode;
    }

    public String getVendorErrorMessage() {
        return vendorErrorMessage;
    }

    public Boolean getPairingMode() {
        return pairingMode;
    }

    public Integer getAuthorizationTimes() {
        return authorizationTimes;
    }

    public List<RfidCard> getCardList() {
        return cardList;
    }

    public List<HistoryLogEntry> getHistoryEntries() {
        return historyEntries;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public Integer getLearnedFingerprintCount() {
        return learnedFingerprintCount;
    }

    public Boolean getFingerprintLearningStarted() {
        return fingerprintLearningStarted;
    }

    public Boolean getLearnedFingerprintUpdated() {
        return learnedFingerprintUpdated;
    }

    public Integer getAddedFingerprintIndex() {
        return addedFingerprintIndex;
    }

    /**
     * The only way this index is set; ViansLockData itself never assigns it.
     */
    public void setAddedFingerprintIndex(Integer addedFingerprintIndex) {
        this.addedFingerprintIndex = addedFingerprintIndex;
    }

    public Boolean getNfcSupported() {
        return nfcSupported;
    }

    public Boolean getFingerprintSupported() {
        return fingerprintSupported;
    }

    public List<FingerprintEntry> getFingerprintList() {
        return fingerprintList;
    }

}
