/*
 * Acts as a process-wide registry of device control modules. A lazily created singleton holds at
 * most one module per ModuleType, routes each command to the module of matching type, collects
 * permissions across modules and forwards connection and data updates to a single receiver. It
 * also counts scans in which no BLE device was found and compares that count with a threshold to
 * decide whether a restart hint applies. One lock serializes access to the module list and another
 * guards the counter.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.CommandFinishedCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogInstance;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlApp {

    private static final String TAG = BaseUtil.createTag(DeviceControlApp.class);
    private final static Object syncInstance;
    private final Object syncModules;
    private final Object syncBleDeviceFound;
    /**
     * Created once by getInstance and never reset in this class.
     */
    private static DeviceControlApp deviceControlApp = null;
    private final List<DeviceControlModule> deviceControlModules;
    /**
     * Remembered by requestAllModulePermissions so that isPermissionResult can match the result
     * callback.
     */
    private int requestPermissionCode = 0;
    private int bleDeviceNotFoundCounter = 0;
    /**
     * A negative value turns the restart hint off; see wasBleDeviceNotFoundMultipleTimes.
     */
    private int tresholdRestartDeviceHint = 1;

    static{
        syncInstance = new Object();
    }

    protected final Context appContext;
    protected DeviceConnectionReceiver connectionReceiver;
    protected CommandFinishedCallback globalCommandFinishedCallback;

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * the context, receiver and log instance passed in.
     */
    public static DeviceControlApp getInstance(Context applicationContext, DeviceConnectionReceiver deviceConnectionReceiver, LogInstance logInstance){
        synchronized (syncInstance){
            if(deviceControlApp == null) {
                deviceControlApp = new DeviceControlApp(applicationContext, deviceConnectionReceiver, logInstance);
            }
        }

        return deviceControlApp;
    }

    public static DeviceControlApp getInstanceIfExists(){
        synchronized (syncInstance){
            return deviceControlApp;
        }
    }
    
    private DeviceControlApp(Context applicationContext, DeviceConnectionReceiver deviceConnectionReceiver, LogInstance logInstance){
        this.syncModules = new Object();
        this.syncBleDeviceFound = new Object();
        this.appContext = applicationContext;
        
        // The log instance is installed before anything else logs, so the initialization message
        // below already goes to it.
        LogUtil.Companion.setLogInstance(logInstance);
        this.connectionReceiver = deviceConnectionReceiver;
        this.deviceControlModules = new ArrayList<>();
        LogUtil.Companion.d(TAG, "deviceControlApp initialized");
    }

    public void setGlobalCommandFinishedCallback(CommandFinishedCallback commandFinishedCallback){
        this.globalCommandFinishedCallback = commandFinishedCallback;
    }

    public CommandFinishedCallback getGlobalCommandFinishedCallback(){
        return this.globalCommandFinishedCallback;
    }

    public void setDeviceConnectionReceiver(DeviceConnectionReceiver deviceReceiver){
        this.connectionReceiver = deviceReceiver;
    }

    /**
     * Each module is told to destroy itself, but the list and the singleton remain, so getModule
     * still returns those modules afterwards.
     */
    public void destroy(){
        synchronized (syncModules){
            for(DeviceControlModule deviceControlModule : deviceControlModules){
                deviceControlModule.destroy();
            }
        }
    }

    public void closeAllConnections(){
        LogUtil.Companion.v(TAG, "closeAllConnections");
        synchronized (syncModules){
            for(DeviceControlModule deviceControlModule : deviceControlModules){
                deviceControlModule.closeConnections();
            }
        }
    }

    /**
     * Returns the first module with that type, or null when none is registered.
     */
    public DeviceControlModule getModule(ModuleType moduleType){

        synchronized (syncModules){
            for(DeviceControlModule module : deviceControlModules){
                if(module.getModuleType() == moduleType){
                    return module;
                }
            }
        }

        return null;
    }

    /**
     * Null modules and any module whose type is already registered are ignored without notice, so
     * the first module added for a type stays in place.
     */
    public void addModule(DeviceControlModule deviceControlModule){
        if(deviceControlModule == null){
            return;
        }

        synchronized (syncModules){
            for(DeviceControlModule module : deviceControlModules){
                if(module != null && module.getModuleType() == deviceControlModule.getModuleType()){
                    return;
                }
            }

            deviceControlModules.add(deviceControlModule);
        }
    }

    public Context getContext(){
        return this.appContext;
    }

    /**
     * Builds the union of all modules' permissions in registration order, each permission once;
     * for example, modules needing {A, B} and {B, C} give {A, B, C}.
     */
    public String[] getAllRequiredPermissions(){
        List<String> permissions = new ArrayList<>();

        synchronized (syncModules){
            for(int i=0; i<deviceControlModules.size(); i++){
                DeviceControlModule module = deviceControlModules.get(i);
                String[] modulePermissions = module.getRequiredPermissions();
                for(int j = 0; j<modulePermissions.length; j++){
                    String permission = modulePermissions[j];
                    if(!permissions.contains(permission)){
                        permissions.add(permission);
                    }
                }
            }
        }

        return permissions.toArray(new String[0]);
    }

    /**
     * The code is stored before the request so a result arriving later can be matched; false is
     * returned only when the request call throws, and that case is logged with the SDK level.
     */
    public boolean requestAllModulePermissions(Activity activity, int requestCode){

        try{
            this.requestPermissionCode = requestCode;
            ActivityCompat.requestPermissions(activity, this.getAllRequiredPermissions(), requestCode);
            return true;
        }catch (Exception e){
            LogUtil.Companion.e(TAG, e, "requestPermissions - Exception", LogUtil.Companion.createLogData("sdk version: " + Build.VERSION.SDK_INT));
            return false;
        }
    }

    /**
     * True when every module reports all permissions granted, including when no module is
     * registered.
     */
    public boolean allModulePermissionGranted(){
        synchronized (syncModules){
            for(DeviceControlModule deviceControlModule : deviceControlModules){

                if(!deviceControlModule.allPermissionGranted()){
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isPermissionResult(int requestCode){
        return requestCode == this.requestPermissionCode;
    }

    /**
     * A missing callback or command is logged and dropped, so the caller gets no callback in that
     * case.
     */
    public void executeCommand(DeviceCommand deviceCommand, DeviceCommandCallback deviceCommandCallback){
        if(deviceCommandCallback == null){
            LogUtil.Companion.w(TAG, "executeCommand, no callback provided");
            return;
        }

        if(deviceCommand == null){
            LogUtil.Companion.w(TAG, "executeCommand, no cmd provided");
            return;
        }

        // The module lock is held while the module executes the command, so addModule, getModule
        // and the other list operations wait until that call returns.
        synchronized (syncModules){
            for(DeviceControlModule deviceControlModule : deviceControlModules){
                if(deviceControlModule.getModuleType() == deviceCommand.getModuleType()){
                    deviceControlModule.executeCommand(deviceCommand, deviceCommandCallback);
                    return;
                }
            }
        }

        // Reached only when no registered module matches; the command is dropped and the callback
        // is not invoked.
        LogUtil.Companion.w(TAG, "executeCommand, module with type " + deviceCommand.getModuleType() + " not found");
    }

    /**
     * Requires a non-null receiver, set in the constructor or by setDeviceConnectionReceiver.
     */
    void onConnectionStateChanged(DeviceProgress deviceProgress){
        this.connectionReceiver.onConnectionStateChanged(deviceProgress);
    }

    void onDataChanged(DeviceProgress deviceProgress){
        this.connectionReceiver.onDataChanged(deviceProgress);
    }

    public void increaseBleDevicesNotFound(){
        synchronized (syncBleDeviceFound){
            bleDeviceNotFoundCounter++;
            LogData logData = new LogData();
            logData.add("bleDeviceNotFoundCounter", bleDeviceNotFoundCounter);
            LogUtil.Companion.v(TAG, "no ble devices found", logData);
        }
    }

    public void resetBleDevicesNotFound(){
        synchronized (syncBleDeviceFound){
            LogData logData = new LogData();
            logData.add("bleDeviceNotFoundCounter", bleDeviceNotFoundCounter);
            LogUtil.Companion.v(TAG, "reset ble devices not found", logData);
            this.bleDeviceNotFoundCounter = 0;
        }
    }

    public void setTresholdRestartDeviceHint(int treshold){
        this.tresholdRestartDeviceHint = treshold;
    }

    /**
     * Example: with a threshold of 1, two misses since the last resetBleDevicesNotFound give a
     * counter of 2 > 1 and return true, while a single miss returns false.
     */
    public boolean wasBleDeviceNotFoundMultipleTimes(){

        synchronized (syncBleDeviceFound){
            if(this.tresholdRestartDeviceHint < 0){
                return false;
            }

            return bleDeviceNotFoundCounter > tresholdRestartDeviceHint ? true : false;
        }
    }

    public static int getVersionCode(){
        return 109;
    }

    public static String getVersionName(){
        return "1.0.9";
    }
}
