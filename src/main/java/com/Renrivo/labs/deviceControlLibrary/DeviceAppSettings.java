/*
 * Holds app-level settings (a booking validation URL and a fallback command timeout in
 * milliseconds) and serializes them with a shared Gson that writes only @Expose fields, so the
 * fixed minimum stays out of the JSON.
 */
package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;

import java.lang.reflect.Type;

public class DeviceAppSettings {

    private static final String TAG = BaseUtil.createTag(DeviceAppSettings.class);
    private static Gson gson;
    
    @Expose
    private String validateBookingUrl;
    
    @Expose
    private int fallbackCommandExecutionTimeout;

    /**
     * Lower bound of 15 000 ms enforced by setFallbackCommandExecutionTimeout.
     */
    private final int minCommandExecutionTimeout = 15 * 1000;

    static{
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public DeviceAppSettings(){
        this.fallbackCommandExecutionTimeout = 35 * 1000;
    }

    /**
     * The default is assigned first so that a rejected value leaves 35 000 ms; for example, 10 000
     * fails the minimum and the field stays at 35 000.
     */
    public DeviceAppSettings(int fallbackCommandExecutionTimeout, String validateBookingUrl){
        this.fallbackCommandExecutionTimeout = 35 * 1000;
        setFallbackCommandExecutionTimeout(fallbackCommandExecutionTimeout);
        this.validateBookingUrl = validateBookingUrl;
    }

    public int getFallbackCommandExecutionTimeout() {
        return fallbackCommandExecutionTimeout;
    }

    /**
     * Returns false and keeps the current value when timeoutMs is below 15 000; exactly 15 000 is
     * accepted.
     */
    public boolean setFallbackCommandExecutionTimeout(int timeoutMs) {
        if(timeoutMs >= minCommandExecutionTimeout){
            this.fallbackCommandExecutionTimeout = timeoutMs;
            LogUtil.Companion.d(TAG, "setFallbackCommandExecutionTimeout: " + timeoutMs);
            return true;
        }else{
            LogUtil.Companion.w(TAG, "setFallbackCommandExecutionTimeout - invalid timeout value", LogUtil.Companion.createLogData("timeoutMs:" + timeoutMs));
        }
        
        return false;
    }

    public String getValidateBookingUrl() {
        return validateBookingUrl;
    }

    public void setValidateBookingUrl(String validateBookingUrl) {
        this.validateBookingUrl = validateBookingUrl;
    }

    public LogData getLogData(){
        LogData logData = new LogData();
        logData.add("app_settings", BaseUtil.toPrettyJson(this));

        return logData;
    }

    public static class DeviceAppSettingsSerializer implements JsonSerializer<DeviceAppSettings>
    {
        @Override
        public JsonElement serialize(DeviceAppSettings settings, Type type, JsonSerializationContext jsonSerializationContext){
            // Uses the static Gson, which has no serializer registered for this class, so the call
            // does not recurse back into this method.
            return gson.toJsonTree(settings, DeviceAppSettings.class);
        }
    }
}
