package com.renrivo.labs.deviceControlLibrary.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;

public class DeviceKey extends DeviceBooking {

    private static final String TAG = BaseUtil.createTag(DeviceKey.class);

    //when adding variables here, you might need to add the name to all filters in ProGuard!
    @SerializedName("saved")
    private boolean saved;
    @SerializedName("expired")
    private boolean expired;

    private transient Context context;

    private static final String keyPreferenceName = "scooterKey";
    private static final String spKeyPrefix = "key_";

    /**
     * constructor - simple prepare your key, valid booking information is needed!
     * @param context the potential "scooterKey" SharedPreferences will be searched under this context later on
     * @param booking makes sure fits() return true and expired can be determined
     */
    public DeviceKey(@NonNull Context context, @NonNull DeviceBooking booking){
        super(booking);
        this.context = context;
        this.saved = false;
        this.expired = isExpired();
    }

    /**
     * saves the key and overwrites old keys - also updates the .saved property
     * @return true if saving was successful, else return false.
     */
    public boolean save(){
        String keyJsonString = toJson();

        SharedPreferences sp = context.getSharedPreferences(keyPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(getSpKeyName(), keyJsonString);
        this.saved = editor.commit();
        this.expired = isExpired();
        LogData keyLog = new LogData();
        keyLog.put("key", keyJsonString);
        if(saved == false) {
            LogUtil.Companion.w(TAG, "save key failed", keyLog);
        }
        return saved;
    }

    /**
     * checks if the key fits to the given DeviceBooking
     * @param other DeviceBooking to compare this DeviceKey with
     * @return true if booking and key contain the same id, else false
     */
    public boolean fits(@Nullable DeviceBooking other){
        if(other == null){
            return false;
        }
        return this.id != null && other.getId() != null && id.equals(other.getId());
    }

    //---------------------------------------- static methods ---------------

    /**
     * static method to get a saved DeviceKey - test it for null before continuing!
     * @param context the SharedPreferences will be searched under this context
     * @return DeviceKey if key could be found, else null
     */
    static @Nullable DeviceKey getExisting(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(keyPreferenceName, Context.MODE_PRIVATE);
        String keyStr = sp.getString(getSpKeyName(), null);
        if(keyStr == null || keyStr.length() <= 0) {
            return null;
        }
        DeviceBooking other = DeviceBooking.parseString(keyStr);
        if(other == null){
            return null;
        }
        DeviceKey key = new DeviceKey(context, other);
        key.saved = true;
        return key;
    }

    /**
     *
     * @param newBooking new booking object which contains the endts that should be used
     * @return true if the endTs differs from the internal endts by at least 10s
     */
    public boolean endTimeHasUpdated(DeviceBooking newBooking){
        long diff10instet100ms = 10000;

        return (Math.abs(this.endTimestampMs - newBooking.getEndTimestampMs()) >= diff10instet100ms);
    }

    /**
     * flags if key has expired
     * @return true if now is greater than the endTs
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > endTimestampMs;
    }

    /**
     * deletes the saved key
     * @throws DeviceException if the deletion was not successful
     */
    static void delete(@NonNull Context context) throws DeviceException {
        SharedPreferences sp = context.getSharedPreferences(keyPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        if(!editor.commit()){
            throw new DeviceException(ProgressErrorType.DELETE_KEY_ERROR ,"key could not be deleted, editor.commit() was false", null);
        }
    }

    @NonNull
    @Override
    public String getLogString() {
        return "----scooterKey-----\n" + BaseUtil.toPrettyJson(this);
    }

    private static @NonNull String getSpKeyName(){
        return spKeyPrefix;
    }
}
