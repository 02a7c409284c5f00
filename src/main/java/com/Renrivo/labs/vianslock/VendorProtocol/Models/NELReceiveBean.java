/*
 * Carries the outcome of one lock exchange: an error code and message plus optional payloads. The
 * payloads are a key bean, RFID cards, history entries, fingerprints, an unlock flag and
 * fingerprint learning data. Each is a plain field with a getter/setter pair, and any payload
 * never set stays null.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models;

import java.util.List;

public class NELReceiveBean {
    /**
     * Primitive int, so it reads 0 until set; no BluetoothErrorCode constant has the value 0.
     */
    private int errorCode;

    public int getErrorCode() {
        return this.errorCode;
    }
    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    private String errorMessage;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

    private NELKeyBean keyBean;
    public NELKeyBean getKeyBean(){
        return keyBean;
    }
    public void setKeyBean(NELKeyBean value){
        this.keyBean = value;
    }
    /**
     * Only the code, message and key bean are printed; a null keyBean adds nothing after its
     * label, and the list and flag fields are left out.
     */
    @Override
    public String toString() {
        return "errorCode: " + errorCode + '\n' +
                "errorMessage: " + errorMessage + '\n' +
                "receiveBean: " + '\n' + (keyBean != null ? keyBean.toString() : "");
    }

    private List<ViansRfidCard> viansRfidCardList;
    public List<ViansRfidCard> getViansRfidCardList() {
        return viansRfidCardList;
    }
    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through the getter. The other list setters behave the same way.
     */
    public void setViansRfidCardList(List<ViansRfidCard> viansRfidCardList) {
        this.viansRfidCardList = viansRfidCardList;
    }

    private List<HistoryLogEntry> historyLogEntries;
    public List<HistoryLogEntry> getHistoryLogEntries() {
        return historyLogEntries;
    }
    public void setHistoryLogEntries(List<HistoryLogEntry> historyLogEntries) {
        this.historyLogEntries = historyLogEntries;
    }

    /**
     * Boxed, so it stays null until set, which is distinct from false.
     */
    private Boolean unlocked;
    public Boolean getUnlocked(){
        return this.unlocked;
    }
    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }
    private List<FingerprintEntry> fingerprintList;
    public List<FingerprintEntry> getFingerprintList() {
        return fingerprintList;
    }
    public void setFingerprintList(List<FingerprintEntry> fingerprintList) {
        this.fingerprintList = fingerprintList;
    }


    private Integer learnedFingerprintCount;
    /**
     * 已经学习的指纹个数
     */
    public Integer getLearnedFingerprintCount() {
        return this.learnedFingerprintCount;
    }
    /**
     * 设置已经学习的指纹个数
     */
    public void setLearnedFingerprintCount(Integer learnedFingerprintCount) {
        this.learnedFingerprintCount = learnedFingerprintCount;
    }

    private Boolean fingerprintLearningStarted;
    /**
     * 返回指纹学习的结果
     */
    public Boolean getFingerprintLearningStarted() {
        return this.fingerprintLearningStarted;
    }
    /**
     * 设置指纹学习的结果
     */
    public void setFingerprintLearningStarted(Boolean fingerprintLearningStarted) {
        this.fingerprintLearningStarted = fingerprintLearningStarted;
    }
}
