/*
 * Implements BleDevicesFactory for BLE device requests coming from the web view. Beacon detection
 * is saved with DetectBeaconServiceHandler, which then starts or stops its service. BLE lock, bike
 * and heater calls are forwarded to helper factories that hold a reference to this instance.
 * getDeviceControlAppInstance assembles the device-control library with the VanMoof, Extreme Line
 * heater and Vians lock modules, one shared DeviceCommandSettings object and the static threshold
 * and command-finished callback. The web view is used only to supply the current activity to the
 * service handler and the helpers.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AssembleRedBearBeaconCall;
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall;
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCallV2;
import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechDataCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechSendActionCall;
import com.Renrivo.android.chayns.calls.action.general.MokoPlugControlCall;
import com.Renrivo.android.chayns.calls.action.general.PsLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.RideDeviceActionCall;
import com.Renrivo.android.chayns.calls.action.general.SetBeaconTxPowerCall;
import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoGetDataCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoScooterRequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoSendActionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;
import com.Renrivo.android.chayns.calls.factories.BleDevicesFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.DetectBeaconServiceHandler;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.bike.BikeControlFactory;
import com.Renrivo.android.slitte.web.call.bleLock.ChaynsBleLockFactoryV2;
import com.Renrivo.android.slitte.web.call.heater.ChaynsHeaterControlFactory;
import com.renrivo.javaLogger.Log;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;
import com.renrivo.labs.extremelineheater.ElHeaterModule;
import com.renrivo.labs.vianslock.ViansLockModule;
import com.renrivo.labs.vanmoof.VanMoofAppSettings;
import com.renrivo.labs.vanmoof.VanMoofModule;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.CommandFinishedCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.deviceControlLibrary.ModuleType;
import com.renrivo.labs.iweechlibrary.IWeechAppSettings;
import com.renrivo.loggerInterface.LogData;

import java.util.Map;

public class ChaynsBleDevicesFactory implements BleDevicesFactory {

    private final String TAG = ChaynsOtaFactory.class.getName();
    /**
     * Source of the activity passed to DetectBeaconServiceHandler, the bike factory and the heater
     * factory.
     */
    private final IChaynsWebView webView;

    public static final int MELEX_PERMISSION_CODE = 255;
    /**
     * Passed to setTresholdRestartDeviceHint each time getDeviceControlAppInstance runs.
     */
    public static final int tresholdRestartDeviceHint = 0;
    /**
     * Ignores its command, progress, data and exception arguments; it is installed as the global
     * command-finished callback of the device library.
     */
    public static final CommandFinishedCallback commandFinishedCallback = (command, progress, data, exception) -> {
    };

    public static void logBleProgressResult(int progress, ModuleType type, String mac, String name, int commandId, LogData logData) {
        //empty method
    }

    public static void logBleProgressResult(int progress, ModuleType type, String mac, String name, int commandId, Map<String, Object> inputData, Object requestBody) {
        //empty method
    }

    public static DeviceCommandSettings getDefaultDeviceCommandSettings() {
        //empty method
        return null;
    }

    public static String getDefaultIWeechAuthUrl() {
        //empty method
        return null;
    }

    public static IWeechAppSettings getDefaultIWeechAppSettings() {
        //empty method
        return null;
    }

    /**
     * Field initializers run before the constructor body, so these helpers receive this while
     * webView is still unassigned.
     */
    private final BikeControlFactory bikeControlFactory = new BikeControlFactory(this);
    private final ChaynsBleLockFactoryV2 bleLockFactoryV2 = new ChaynsBleLockFactoryV2(this);
    private final ChaynsHeaterControlFactory heaterControlFactory = new ChaynsHeaterControlFactory(this);

    public ChaynsBleDevicesFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The device library with the bike (VanMoof), heater and Vians lock modules added. */
    public DeviceControlApp getDeviceControlAppInstance() {
        // The connection receiver handed to the library ignores both state changes and data
        // changes, and logging is routed to the Log instance.
        DeviceControlApp app = DeviceControlApp.getInstance(SlitteApp.Companion.getAppContext(), new DeviceConnectionReceiver() {
            @Override
            public void onConnectionStateChanged(DeviceProgress deviceProgress) {
            }

            @Override
            public void onDataChanged(DeviceProgress deviceProgress) {
            }
        }, Log.asLogInstance());
        // One settings object is created on each call and shared by every module added in that
        // call.
        DeviceCommandSettings settings = new DeviceCommandSettings(15000, 10000, 10000, 15000, 5, BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false);
        // Each module is added only if the library does not already report it, so repeated calls
        // on an instance that already holds the modules do not register duplicates.
        if (app.getModule(ModuleType.VanMoof) == null) {
            app.addModule(VanMoofModule.Companion.getInstance(app, new VanMoofAppSettings(30000, ""), settings));
        }
        if (app.getModule(ModuleType.ExtremeLineHeater) == null) {
            app.addModule(ElHeaterModule.getInstance(app, null, settings));
        }
        if (app.getModule(ModuleType.ViansLock) == null) {
            app.addModule(ViansLockModule.getInstance(app, null, settings));
        }
        // The threshold and the global callback are set on every call, even when no module was
        // added.
        app.setTresholdRestartDeviceHint(tresholdRestartDeviceHint);
        app.setGlobalCommandFinishedCallback(commandFinishedCallback);
        return app;
    }

    @Override
    public void detectBeacons(String[] modulesToScanFor, int secondsToScan, boolean abortOnFirstModuleFound, String dataUrl, String protocol,
                              String notificationTitle, String notificationText) {
        try {
            DetectBeaconServiceHandler handler = DetectBeaconServiceHandler.Companion.getInstance();
            // The search is saved before the handler evaluates whether to start or stop its
            // service. Only the module list, scan duration and notification texts go into the
            // saved DetectBeaconsCall.
            handler.saveBeaconSearch(new DetectBeaconsCall(modulesToScanFor, secondsToScan, notificationTitle, notificationText));
            handler.startOrStopServiceBasedOnSharedPreferences(webView.getActivity(), true);
        } catch (Exception e) {
            // Any exception is logged as a warning and swallowed, so the web caller gets no error
            // signal.
            Log.w(TAG, e, "detectBeacons failed");
        }
    }

    @Override
    public void sendBleLockAction(BleLockActionCall.BleLockSettings settings, BleLockActionCall.BleLockBooking booking, BleLockActionCall.BleLockActions actions, Callback<BleLockActionCall.BleLockActionResult> callback) {
        // Only booking and actions are forwarded to the V2 lock factory; the settings argument is
        // not passed on.
        bleLockFactoryV2.sendBleLockAction(booking, actions, callback);
    }

    @Override
    public void sendBleLockActionV2(BleLockActionCallV2 data, Callback<BleLockActionCall.BleLockActionResult> callback) {
        // The whole V2 call object is handed over. It reports the same BleLockActionResult type as
        // the first lock method.
        bleLockFactoryV2.sendBleLockAction(data, callback);
    }

    @Override
    public void sendRideDeviceAction(String data, RideDeviceActionCall.RideDeviceActions actions, Callback<Integer> callback) {
        //empty method
    }

    @Override
    public void storeIWeechBooking(StoreIWeechBookingCall.IWeechStoredBooking[] bookings, StoreIWeechBookingCall.Settings settings, Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> callback) {
        //empty method
    }

    @Override
    public void getIWeechData(IWeechDataCall.IWeechBooking booking, String[] modules, boolean abortOnDefect,
                              Callback<IWeechDataCall.IWeechDataResult> callback) {
        //empty method
    }

    @Override
    public void sendIWeechAction(IWeechSendActionCall.IWeechBooking booking, IWeechSendActionCall.IWeechActions actions,
                                 final Callback<IWeechSendActionCall.IWeechActionResult> callback) {
        //empty method
    }

    @Override
    public void getZimoData(ZimoScooterBooking booking, String[] modules, boolean abortOnDefect,
                            Callback<ZimoGetDataCall.ZimoDataResult> callback) {
        //empty method
    }

    @Override
    public void sendZimoAction(ZimoScooterBooking booking, ZimoSendActionCall.ZimoScooterActions actions,
                               final Callback<ZimoSendActionCall.ZimoActionResult> callback) {
        //empty method
    }

    @Override
    public void mokoPlugControl(Callback<MokoPlugControlCall.MokoPlugControlResult> callback,
                                MokoPlugControlCall.MokoPlugBooking booking,
                                String action,
                                Boolean powerState,
                                Integer countdownDelay,
                                Integer pinDuration,
                                boolean keepAlive,
                                boolean isServiceMode) {
        //empty method
    }

    @Override
    public void sendPsLockAction(PsLockActionCall.PsLockBooking booking, PsLockActionCall.PsLockActions actions,
                                 final Callback<PsLockActionCall.PsLockActionResult> callback) {
        //empty method
    }

    @Override
    public void assembleViansLock(AssembleViansLockCall data, Callback<AssembleViansLockCall.AssembleViansLockResult> callback) {
        //empty method
    }

    @Override
    public void assembleRedBearBeacon(Callback<AssembleRedBearBeaconCall.AssembleRedBearBeaconResult> callback, boolean isRemote, String mac, String deviceName, boolean isApiTest, String mocDeviceSn) {
        //empty method
    }

    @Override
    public void bikeControl(BikeControlCall data, Callback<BikeControlCall.BikeControlCallResult> callback) {
        // The helper receives the web view's current activity together with the request and the
        // callback.
        bikeControlFactory.bikeControl(data, callback, webView.getActivity());
    }

    @Override
    public void heaterControl(HeaterControlCall data, Callback<HeaterControlCall.HeaterControlResult> callback) {
        // Same pattern as bike control, with the activity passed first.
        heaterControlFactory.heaterControl(webView.getActivity(), data, callback);
    }

    @Override
    public void setBeaconTxPower(Callback<SetBeaconTxPowerCall.SetBeaconTxPowerResult> callback, String mac, int major, int minor, int txPowerIndex, int timeoutInMs) {
        //empty method
    }

    @Override
    public void requestZimoPermission(Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> callback) {
        //empty method
    }
}
