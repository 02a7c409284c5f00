/*
 * Holds the data of one lock key as boxed getter/setter properties: credential and identity
 * strings, an admin flag, a battery value, authorization counts, an open mode and a firmware
 * feature bitmask. Every field starts null and no setter validates its input, so any getter may
 * return null. isFingerprintSupported and isNfcSupported decode single bits of the bitmask, and
 * toString prints the fields one per line.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models;

public class NELKeyBean {

    /**
     * Each flag is a distinct power of two, one bit of featureFlag, so flags can be combined with
     * | and each tested with &. The Integer values unbox automatically in those expressions.
     */
    private static final Integer FIRMWARE_FLAG_NFC = 1;
    private static final Integer FIRMWARE_FLAG_FINGERPRINT = 2;
    private static final Integer FIRMWARE_FLAG_LONG_OPEN = 4;
    private static final Integer FIRMWARE_FLAG_IBEACON = 8;
    private static final Integer FIRMWARE_FLAG_XINDUN = 16;
    private static final Integer FIRMWARE_FLAG_SHARE_SINGLE_PWD = 32;
    private static final Integer FIRMWARE_FLAG_ONCE_PASSWORD = 64;
    private static final Integer FIRMWARE_FLAG_NET_OPEN = 128;
    private static final Integer FIRMWARE_FLAG_MULTI_CONNECT = 512;
    /**
     * This is bit 24 (1 << 24). The list is not in bit order, so check every value before adding a
     * new flag to avoid reusing a bit.
     */
    private static final Integer FIRMWARE_FLAG_IS_LONG_OPEN = 16777216;
    private static final Integer FIRMWARE_FLAG_IS_GETMCU_VERSION = 256;
    private static final Integer FIRMWARE_FLAG_VOICE_SETTING = 1024;
    private static final Integer XYFIRMWARE_FLAG_DYNAMIC_PASSWORD = 2048;
    private static final Integer XYFIRMWARE_FLAG_LORA_PAIR = 32768;
    private static final Integer XYFIRMWARE_FLAG_FINGERPRINT_Difficulty_level = 65536;



    /**
     * Identity and credential strings, each stored exactly as its setter receives it with no
     * format check. For example, macAddress keeps whatever separator or case the caller used.
     */
    private String keyPwd;
    private String keyUid;
    private String keyName;
    private String empowerId;
    private String identifier;
    private String keyCate;
    private String chipId;
    private String indexString;
    private String macAddress;
    /**
     * Boxed Boolean: isAdmin() returns null until set, and unboxing that null into a boolean
     * throws NullPointerException.
     */
    private Boolean isAdmin;

    /**
     * Bitmask built from the flag constants above. When it is null, the support checks return null
     * rather than false.
     */
    private Integer featureFlag;
    /**
     * Numeric key data kept as Integer, so an unset value stays null instead of reading as 0.
     */
    private Integer immediate;
    private Integer keyBatV;
    private Integer authorizationTimes;
    private Integer lockAuthorizationTimes;

    public String getIndexString() {
        return indexString;
    }
    public void setIndexString(String indexString) {
        this.indexString = indexString;
    }
    public String getKeyPwd() {
        return keyPwd;
    }
    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }
    public Integer getFeatureFlag() {
        return featureFlag;
    }
    public void setFeatureFlag(Integer featureFlag) {
        this.featureFlag = featureFlag;
    }
    public Integer getImmediate() {
        return immediate;
    }
    public void setImmediate(Integer immediate) {
        this.immediate = immediate;
    }
    public String getKeyCate() {
        return keyCate;
    }
    public void setKeyCate(String keyCate) {
        this.keyCate = keyCate;
    }
    public String getEmpowerId() {
        return empowerId;
    }
    public void setEmpowerId(String empowerId) {
        this.empowerId = empowerId;
    }
    public Boolean isAdmin() {
        return isAdmin;
    }
    public void setAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getKeyUid() {
        return keyUid;
    }
    public void setKeyUid(String keyUid) {
        this.keyUid = keyUid;
    }
    public String getChipId() {
        return chipId;
    }
    public void setChipId(String chipId) {
        this.chipId = chipId;
    }
    public Integer getKeyBatV() {
        return keyBatV;
    }
    public void setKeyBatV(Integer keyBatV) {
        this.keyBatV = keyBatV;
    }
    public Integer getAuthorizationTimes() {
        return authorizationTimes;
    }
    public void setAuthorizationTimes(Integer authorizationTimes) {
        this.authorizationTimes = authorizationTimes;
    }
    /**
     * The backing field is declared further down, after the other accessors; Java lets a method
     * refer to a field declared later in the class.
     */
    public Integer getOpenTypeMode() {
        return openTypeMode;
    }
    public void setOpenTypeMode(Integer openTypeMode) {
        this.openTypeMode = openTypeMode;
    }
    public String getKeyName() {
        return keyName;
    }
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public Integer getLockAuthorizationTimes() {
        return lockAuthorizationTimes;
    }
    public void setLockAuthorizationTimes(Integer lockAuthorizationTimes) {
        this.lockAuthorizationTimes = lockAuthorizationTimes;
    }

    private Integer openTypeMode;



    /**
     * Three-valued result: null when featureFlag is unset, otherwise whether the bit with value 2
     * is on. For example, featureFlag 3 (binary 11) gives true here and in isNfcSupported, while
     * featureFlag 1 gives false here.
     */
    public Boolean isFingerprintSupported() {
        if (featureFlag == null) {
            return null;
        }
        return (featureFlag & FIRMWARE_FLAG_FINGERPRINT) != 0;
    }

    /**
     * Same test for the bit with value 1: featureFlag 2 gives false, and 5 (binary 101) gives
     * true.
     */
    public Boolean isNfcSupported() {
        if (featureFlag == null) {
            return null;
        }
        return (featureFlag & FIRMWARE_FLAG_NFC) != 0;
    }

    /**
     * Appends "label: value" lines in a fixed order. StringBuilder.append writes null fields as
     * the text null, and NELReceiveBean.toString embeds this output.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("indexString: ");
        sb.append(indexString);
        sb.append("\n");
        sb.append("keyPwd: ");
        sb.append(keyPwd);
        sb.append("\n");
        sb.append("featureFlag: ");
        sb.append(featureFlag);
        sb.append("\n");
        sb.append("immediate: ");
        sb.append(immediate);
        sb.append("\n");
        sb.append("keyCate: ");
        sb.append(keyCate);
        sb.append("\n");
        sb.append("empowerId: ");
        sb.append(empowerId);
        sb.append("\n");
        sb.append("isAdmin: ");
        sb.append(isAdmin);
        sb.append("\n");
        sb.append("identifier: ");
        sb.append(identifier);
        sb.append("\n");
        sb.append("keyUid: ");
        sb.append(keyUid);
        sb.append("\n");
        sb.append("chipId: ");
        sb.append(chipId);
        sb.append("\n");
        sb.append("keyPwd: ");
        sb.append(keyPwd);
        sb.append("\n");
        sb.append("keyBatV: ");
        sb.append(keyBatV);
        sb.append("\n");
        sb.append("authorizationTimes: ");
        sb.append(authorizationTimes);
        sb.append("\n");
        sb.append("openTypeMode: ");
        sb.append(openTypeMode);
        sb.append("\n");
        sb.append("keyName: ");
        sb.append(keyName);
        sb.append("\n");
        sb.append("indexString: ");
        sb.append(indexString);
        sb.append("\n");
        sb.append("keyPwd: ");
        sb.append(keyPwd);
        sb.append("\n");
        sb.append("macAddress: ");
        sb.append(macAddress);
        sb.append("\n");
        sb.append("lockAuthorizationTimes: ");
        sb.append(lockAuthorizationTimes);
        sb.append("\n");

        return sb.toString();
    }

}
