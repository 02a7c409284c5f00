/*
 * Acts as a switchboard between the All interface and the objects handed in at construction. Each
 * method calls get with its factory interface and, if an object is found, calls that object's
 * method of the same name with the same arguments in the same order. Nothing is cached, so every
 * call scans the list again and sees its current contents. No argument is checked, copied or
 * converted on the way, and boxed values stay boxed. When no object is found, a callback passed in
 * is never invoked.
 */
package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.general.*;
import com.Renrivo.android.chayns.calls.data.*;
import com.Renrivo.android.chayns.calls.factories.*;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The native side of a web view's calls: built from the web view's factories, it sends each {@link All} method to the
 * first factory in the list that implements the method's interface. Without such a factory the call does nothing and
 * answers false, 0 or null.
 */
public class ChaynsCalls implements All {
    /**
     * The caller's list itself, not a copy: entries added or removed later change which factory
     * later calls reach, and the list order decides between two objects that implement the same
     * interface.
     */
    private final List<Object> factories;

    public ChaynsCalls(ArrayList<Object> factories) {
        // A null list is replaced by an empty one, so every call then finds no factory.
        this.factories = factories != null ? factories : new ArrayList<>();
    }

    /** The first factory implementing the interface, or null. */
    private <T> T get(Class<T> factoryInterface) {
        // Scans from index 0 on every call, so the cost grows with the number of factories;
        // isInstance is false for null, so null entries are skipped.
        for (Object factory : factories) {
            // The cast cannot fail once isInstance has passed; one object implementing several
            // interfaces, e.g. both AudioFactory and UIFactory, is returned for each of them.
            if (factoryInterface.isInstance(factory)) return factoryInterface.cast(factory);
        }
        // Each caller below checks for this null before delegating.
        return null;
    }

    /** The page's action callback goes to the web view through its tapp factory. */
    @Override
    public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType) {
        // Only a TappFactory receives this call; actionType is forwarded without being examined
        // here.
        TappFactory f = get(TappFactory.class);
        if (f != null) f.setActionCallback(callback, actionType);
    }

    // ARFactory
    @Override
    public void openARView(List<OpenARViewCall.Model> models, int positionType, OpenARViewCall.PositionValue positionValue, boolean useDebug, OpenARViewCall.GestureSettings gestureSettings) {
        // The model list and the position and gesture objects are passed on as the same objects,
        // with all five arguments in their order.
        ARFactory f = get(ARFactory.class);
        if (f != null) f.openARView(models, positionType, positionValue, useDebug, gestureSettings);
    }
    @Override
    public void showARModel(android.net.Uri modelUrl, Callback<Integer> onError, Callback<ArrayList<ShowARModelCall.MediaResult>> onSuccess) {
        // Without an ARFactory neither onError nor onSuccess is invoked, so the caller hears
        // nothing for this model.
        ARFactory f = get(ARFactory.class);
        if (f != null) f.showARModel(modelUrl, onError, onSuccess);
    }

    // AudioFactory
    @Override
    public boolean isPlayingRadioStream() {
        // false can mean that there is no AudioFactory or that the factory reports no stream
        // playing; the boolean alone does not tell which.
        AudioFactory f = get(AudioFactory.class);
        return f != null ? f.isPlayingRadioStream() : false;
    }
    @Override
    public void startRadioStream() {
        AudioFactory f = get(AudioFactory.class);
        // Takes no argument, and this class does not check whether setRadioStreamUrl was called
        // before.
        if (f != null) f.startRadioStream();
    }
    @Override
    public void stopRadioStream() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.stopRadioStream();
    }
    @Override
    public void setRadioStreamUrl(String url) {
        AudioFactory f = get(AudioFactory.class);
        // The url, null included, is forwarded without validation.
        if (f != null) f.setRadioStreamUrl(url);
    }
    @Override
    public void setRadioStreamBackgroundPlaying(boolean play) {
        AudioFactory f = get(AudioFactory.class);
        // This class keeps no copy of the flag, so only the factory that received it knows it.
        if (f != null) f.setRadioStreamBackgroundPlaying(play);
    }
    @Override
    public void showRadioStreamButton() {
        AudioFactory f = get(AudioFactory.class);
        // Showing and hiding keep no state here; calling either one twice forwards twice.
        if (f != null) f.showRadioStreamButton();
    }
    @Override
    public void hideRadioStreamButton() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.hideRadioStreamButton();
    }
    @Override
    public int getAudioRingerMode() {
        // 0 without an AudioFactory; as a plain int it cannot be told apart from a factory
        // answering 0.
        AudioFactory f = get(AudioFactory.class);
        return f != null ? f.getAudioRingerMode() : 0;
    }
    @Override
    public void playSound(String url, boolean playNotInSilentMode, Callback<Void> callback) {
        AudioFactory f = get(AudioFactory.class);
        // playNotInSilentMode is handed over as given; the callback fires only if the factory
        // calls it.
        if (f != null) f.playSound(url, playNotInSilentMode, callback);
    }
    @Override
    public boolean isSpeechRecognitionAvailable() {
        AudioFactory f = get(AudioFactory.class);
        // Reports speech recognition as unavailable without an AudioFactory, which matches
        // startSpeechRecognition doing nothing in the same case.
        return f != null ? f.isSpeechRecognitionAvailable() : false;
    }
    @Override
    public void startSpeechRecognition(android.content.Intent speechRecognitionIntent, Callback<ArrayList<String>> callback) {
        AudioFactory f = get(AudioFactory.class);
        // The Intent is the caller's own object; the method returns nothing, so results are for
        // the callback.
        if (f != null) f.startSpeechRecognition(speechRecognitionIntent, callback);
    }
    @Override
    public void startTextToSpeech(String lang, String message) {
        AudioFactory f = get(AudioFactory.class);
        // lang comes before message, and neither is checked for null or emptiness.
        if (f != null) f.startTextToSpeech(lang, message);
    }

    // BarforceFactory
    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob printJob, Callback<BarforcePrintCall.PrintJobResult> callback) {
        BarforceFactory f = get(BarforceFactory.class);
        // The print job is passed on as the same object; no copy is made here.
        if (f != null) f.addPrintJob(printJob, callback);
    }
    @Override
    public void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback) {
        BarforceFactory f = get(BarforceFactory.class);
        // Has no input and returns nothing; the status is for the callback.
        if (f != null) f.getPrintStatus(callback);
    }
    @Override
    public void getDisplayStorageInfo(Callback<Map<String, Object>> callback) {
        BarforceFactory f = get(BarforceFactory.class);
        // The map the factory gives to the callback is neither read nor reshaped here.
        if (f != null) f.getDisplayStorageInfo(callback);
    }
    @Override
    public void setDisplayStorage(int index, String text, String color, boolean bold, String textAlignment, boolean rtl, android.graphics.Rect display, int dpWidth, Callback<BarforceSetDisplayCall.Result> cb) {
        BarforceFactory f = get(BarforceFactory.class);
        // All nine arguments keep their order; index is not range-checked, and the Rect is passed
        // on as the same object.
        if (f != null) f.setDisplayStorage(index, text, color, bold, textAlignment, rtl, display, dpWidth, cb);
    }
    @Override
    public void applyDisplay(Integer dpWidth, String color, boolean bold, String textAlignment, android.graphics.Rect display, String displayContent, int lineHeight, Callback<BarforceSetDisplayCall.Result> cb) {
        BarforceFactory f = get(BarforceFactory.class);
        // dpWidth is a boxed Integer that this class never unboxes, so null reaches the factory
        // without an exception here.
        if (f != null) f.applyDisplay(dpWidth, color, bold, textAlignment, display, displayContent, lineHeight, cb);
    }
    @Override
    public void openCashDrawer(OpenCashDrawerCall openCashDrawerCall, Callback<OpenCashDrawerCall.OpenCashDrawerResult> callback) {
        BarforceFactory f = get(BarforceFactory.class);
        // The call object itself travels as the request, beside a callback typed with its nested
        // result class.
        if (f != null) f.openCashDrawer(openCashDrawerCall, callback);
    }
    @Override
    public void setBonPrinterConfig(SetBonPrinterConfigCall setBonPrinterConfigCall, Callback<SetBonPrinterConfigCall.BonPrinterConfigCallResult> callback) {
        BarforceFactory f = get(BarforceFactory.class);
        // Nothing of the configuration is stored here, so a later call cannot read it back from
        // this class.
        if (f != null) f.setBonPrinterConfig(setBonPrinterConfigCall, callback);
    }

    // BatteryFactory
    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        // null here means only that there is no BatteryFactory, since this class never builds a
        // BatteryInfo.
        BatteryFactory f = get(BatteryFactory.class);
        return f != null ? f.getBatteryInfo() : null;
    }
    @Override
    public void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback) {
        BatteryFactory f = get(BatteryFactory.class);
        // No reference to the callback is kept here, so this class cannot cancel the registration.
        if (f != null) f.registerBatteryStatus(callback);
    }

    // BeaconFactory
    @Override
    public boolean isBluetoothAvailable() {
        // Served by BeaconFactory, whereas isBluetoothEnabled goes to BluetoothFactory; with only
        // one of the two present, their answers can differ.
        BeaconFactory f = get(BeaconFactory.class);
        return f != null ? f.isBluetoothAvailable() : false;
    }
    @Override
    public boolean hasBeacons() {
        BeaconFactory f = get(BeaconFactory.class);
        // false without a BeaconFactory, the same value as a factory reporting no beacons.
        return f != null ? f.hasBeacons() : false;
    }
    @Override
    public void getBeaconHistory(int daysAgo, Callback<ArrayList<Beacon>> callback) {
        BeaconFactory f = get(BeaconFactory.class);
        // daysAgo is not range-checked, so 0 or a negative number reaches the factory unchanged.
        if (f != null) f.getBeaconHistory(daysAgo, callback);
    }
    @Override
    public ArrayList<Beacon> getBeacons() {
        // An empty list can come only from a factory, since this class never creates one; null
        // means no factory was found.
        BeaconFactory f = get(BeaconFactory.class);
        return f != null ? f.getBeacons() : null;
    }

    // BleDevicesFactory
    @Override
    public void assembleViansLock(AssembleViansLockCall assembleViansLockCall, Callback<AssembleViansLockCall.AssembleViansLockResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The request and callback go through unchanged, and the method returns nothing.
        if (f != null) f.assembleViansLock(assembleViansLockCall, callback);
    }
    @Override
    public void sendBleLockAction(BleLockActionCall.BleLockSettings settings, BleLockActionCall.BleLockBooking booking, BleLockActionCall.BleLockActions action, Callback<BleLockActionCall.BleLockActionResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Takes settings, booking and action as three objects, unlike sendBleLockActionV2, yet
        // both answer with BleLockActionCall.BleLockActionResult.
        if (f != null) f.sendBleLockAction(settings, booking, action, callback);
    }
    @Override
    public void sendBleLockActionV2(BleLockActionCallV2 call, Callback<BleLockActionCall.BleLockActionResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The whole request is one object here; the result type is shared with sendBleLockAction.
        if (f != null) f.sendBleLockActionV2(call, callback);
    }
    @Override
    public void detectBeacons(String[] modulesToScanFor, int secondsToScan, boolean abortOnFirstModuleFound, String dataUrl, String protocol, String notificationTitle, String notificationText) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Has no callback and returns nothing, so this method itself yields no scan result;
        // secondsToScan and abortOnFirstModuleFound are passed on unchecked.
        if (f != null) f.detectBeacons(modulesToScanFor, secondsToScan, abortOnFirstModuleFound, dataUrl, protocol, notificationTitle, notificationText);
    }
    @Override
    public void storeIWeechBooking(StoreIWeechBookingCall.IWeechStoredBooking[] bookings, StoreIWeechBookingCall.Settings settings, Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The bookings array is passed on as the same array; a null or empty array is not rejected
        // here.
        if (f != null) f.storeIWeechBooking(bookings, settings, callback);
    }
    @Override
    public void sendIWeechAction(IWeechSendActionCall.IWeechBooking booking, IWeechSendActionCall.IWeechActions action, Callback<IWeechSendActionCall.IWeechActionResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // booking and action are forwarded in that order, before the callback.
        if (f != null) f.sendIWeechAction(booking, action, callback);
    }
    @Override
    public void getIWeechData(IWeechDataCall.IWeechBooking booking, String[] modules, boolean abortOnDefect, Callback<IWeechDataCall.IWeechDataResult> cb) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // modules is passed on as the same array and abortOnDefect as given.
        if (f != null) f.getIWeechData(booking, modules, abortOnDefect, cb);
    }
    @Override
    public void getZimoData(ZimoScooterBooking zimoScooterBooking, String[] modules, boolean abortOnDefect, Callback<ZimoGetDataCall.ZimoDataResult> cb) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Has the same argument shape as getIWeechData, with a ZimoScooterBooking and its own
        // result type.
        if (f != null) f.getZimoData(zimoScooterBooking, modules, abortOnDefect, cb);
    }
    @Override
    public void requestZimoPermission(Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> cb) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Only the callback is forwarded; without a factory no permission answer is ever given.
        if (f != null) f.requestZimoPermission(cb);
    }
    @Override
    public void sendZimoAction(ZimoScooterBooking zimoScooterBooking, ZimoSendActionCall.ZimoScooterActions action, Callback<ZimoSendActionCall.ZimoActionResult> cb) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The booking and the action enum value go through unchanged.
        if (f != null) f.sendZimoAction(zimoScooterBooking, action, cb);
    }
    @Override
    public void sendPsLockAction(PsLockActionCall.PsLockBooking booking, PsLockActionCall.PsLockActions action, Callback<PsLockActionCall.PsLockActionResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Forwarded like sendIWeechAction, with the PsLock booking, action and result types.
        if (f != null) f.sendPsLockAction(booking, action, callback);
    }
    @Override
    public void sendRideDeviceAction(String data, RideDeviceActionCall.RideDeviceActions actions, Callback<Integer> cb) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // data stays an unparsed string here, and the answer is typed Integer.
        if (f != null) f.sendRideDeviceAction(data, actions, cb);
    }
    @Override
    public void assembleRedBearBeacon(Callback<AssembleRedBearBeaconCall.AssembleRedBearBeaconResult> cb, boolean isRemote, String mac, String deviceName, boolean isApiTest, String mocDeviceSn) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The callback is the first parameter and stays first when forwarded; the five other
        // values keep their order.
        if (f != null) f.assembleRedBearBeacon(cb, isRemote, mac, deviceName, isApiTest, mocDeviceSn);
    }
    @Override
    public void setBeaconTxPower(Callback<SetBeaconTxPowerCall.SetBeaconTxPowerResult> cb, String mac, int major, int minor, int txPowerIndex, int timeoutInMs) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // mac, major, minor, txPowerIndex and timeoutInMs pass without range checks, e.g. a
        // timeoutInMs of 0 arrives as 0.
        if (f != null) f.setBeaconTxPower(cb, mac, major, minor, txPowerIndex, timeoutInMs);
    }
    @Override
    public void heaterControl(HeaterControlCall heaterControlCall, Callback<HeaterControlCall.HeaterControlResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // The control call object is forwarded with its callback and is not inspected here.
        if (f != null) f.heaterControl(heaterControlCall, callback);
    }
    @Override
    public void bikeControl(BikeControlCall bikeControlCall, Callback<BikeControlCall.BikeControlCallResult> callback) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // Forwarded the same way as heaterControl, with the bike call and result types.
        if (f != null) f.bikeControl(bikeControlCall, callback);
    }
    @Override
    public void mokoPlugControl(Callback<MokoPlugControlCall.MokoPlugControlResult> callback, MokoPlugControlCall.MokoPlugBooking booking, String action, Boolean powerState, Integer countdownDelay, Integer pinDuration, boolean keepAlive, boolean isServiceMode) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        // powerState, countdownDelay and pinDuration are boxed and never unboxed here, so each may
        // reach the factory as null; action stays a free string.
        if (f != null) f.mokoPlugControl(callback, booking, action, powerState, countdownDelay, pinDuration, keepAlive, isServiceMode);
    }

    // BluetoothFactory
    @Override
    public boolean isBluetoothEnabled() {
        // This overload answers at once; the overload with an interval and notify flags answers
        // through its callback instead.
        BluetoothFactory f = get(BluetoothFactory.class);
        return f != null ? f.isBluetoothEnabled() : false;
    }
    @Override
    public void connectBluetoothDevice(String id, String name, String passkey, Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // id, name and passkey are forwarded as strings, in that order.
        if (f != null) f.connectBluetoothDevice(id, name, passkey, callback);
    }
    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // Without a BluetoothFactory the callback is never invoked, so no disconnect answer
        // arrives.
        if (f != null) f.disconnectBluetoothDevice(callback);
    }
    @Override
    public void scanForBluetoothDevices(Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // Results are typed Object here, so their form is decided by the factory.
        if (f != null) f.scanForBluetoothDevices(callback);
    }
    @Override
    public void pairBluetoothDevice(String address, Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // address is not validated in this class.
        if (f != null) f.pairBluetoothDevice(address, callback);
    }
    @Override
    public void unpairAllBluetoothDevices(Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // One callback covers the whole operation; this class adds no per-device reporting.
        if (f != null) f.unpairAllBluetoothDevices(callback);
    }
    @Override
    public void unpairBluetoothDevice(String address, Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // Takes the same address-and-callback pair as pairBluetoothDevice.
        if (f != null) f.unpairBluetoothDevice(address, callback);
    }
    @Override
    public void stopBluetoothScan() {
        BluetoothFactory f = get(BluetoothFactory.class);
        // No scan state is kept here, so this is forwarded even when no scan was started through
        // this class.
        if (f != null) f.stopBluetoothScan();
    }
    @Override
    public void writeToBluetoothDevice(String message, Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // message goes through whole; this class does not split, encode or check it.
        if (f != null) f.writeToBluetoothDevice(message, callback);
    }
    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // A query that returns nothing, so its answer is for the callback.
        if (f != null) f.getConnectedBluetoothDevice(callback);
    }
    @Override
    public void startBluetoothConnectionListener(boolean enable, Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // enable picks starting or stopping in one call, with the same callback forwarded either
        // way.
        if (f != null) f.startBluetoothConnectionListener(enable, callback);
    }
    @Override
    public void enabledBluetooth(Callback<Boolean> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // Only the callback is forwarded; whether Bluetooth gets switched on depends on the
        // factory.
        if (f != null) f.enabledBluetooth(callback);
    }
    @Override
    public void bleScanDevices(boolean enabled, String uuid, Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // enabled and uuid are handed on, and a null uuid stays null.
        if (f != null) f.bleScanDevices(enabled, uuid, callback);
    }
    @Override
    public void bleWifiScan(String callbackScriptFunction, Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // callbackScriptFunction is a string passed beside the callback object; this class uses
        // neither.
        if (f != null) f.bleWifiScan(callbackScriptFunction, callback);
    }
    @Override
    public void stopBleWifiScan() {
        BluetoothFactory f = get(BluetoothFactory.class);
        // Takes no argument and no callback, so its outcome is not reported through this method.
        if (f != null) f.stopBleWifiScan();
    }
    @Override
    public void bleConnectWifi(String ssid, String password, int algo, String setupKey, String broadcastKey, String accessToken, Callback<BleWifiConnectCall.BleConnectWifiCallResponse> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // The network name, password and keys pass through as plain strings; nothing here stores,
        // logs or checks them.
        if (f != null) f.bleConnectWifi(ssid, password, algo, setupKey, broadcastKey, accessToken, callback);
    }
    @Override
    public void bleServer(boolean enabled, Callback<Object> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // enabled switches the server on or off in a single call.
        if (f != null) f.bleServer(enabled, callback);
    }
    @Override
    public boolean bleIdentifierAdvertised(Boolean enabled) {
        // enabled is a boxed Boolean forwarded without unboxing, so null reaches the factory;
        // without a factory the answer is false.
        BluetoothFactory f = get(BluetoothFactory.class);
        return f != null ? f.bleIdentifierAdvertised(enabled) : false;
    }
    @Override
    public void startBlePersonSearch(boolean startSearch, Integer personFilter, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, String permissionRationale) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // personFilter is boxed and may be null; permissionRationale is forwarded as given.
        if (f != null) f.startBlePersonSearch(startSearch, personFilter, callback, permissionRationale);
    }
    @Override
    public void getBleDevices(Integer deviceFilter, Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // deviceFilter is boxed, so null reaches the factory unchanged.
        if (f != null) f.getBleDevices(deviceFilter, callback);
    }
    @Override
    public void isBluetoothEnabled(int interval, boolean notifyOnLaunch, boolean notifyOnChanges, Callback<BluetoothEnabledCallResponse> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // interval and both notify flags are forwarded unchecked; unlike the no-argument overload,
        // the answer goes through callback.
        if (f != null) f.isBluetoothEnabled(interval, notifyOnLaunch, notifyOnChanges, callback);
    }
    @Override
    public void setLanConfigOnBlePeripheral(String address, boolean dhcp, String ip, String netmask, String gateway, String dns, Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse> callback) {
        BluetoothFactory f = get(BluetoothFactory.class);
        // The address and every network value are strings that are not parsed here; dhcp true
        // together with filled ip fields is forwarded as is.
        if (f != null) f.setLanConfigOnBlePeripheral(address, dhcp, ip, netmask, gateway, dns, callback);
    }

    // CompassFactory
    @Override
    public void getCompassData(boolean onGoing, int updateInterval, Callback<GetCompassDataCall.CompassData> callback) {
        CompassFactory f = get(CompassFactory.class);
        // onGoing and updateInterval are forwarded as given; how often callback fires is up to the
        // factory.
        if (f != null) f.getCompassData(onGoing, updateInterval, callback);
    }

    // DataFactory
    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        // The list the factory returns is handed back as the same object.
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getLastPushNotifications() : null;
    }
    @Override
    public GlobalInformation getGlobalInformation() {
        DataFactory f = get(DataFactory.class);
        // null without a DataFactory, so callers need a null check before reading the result.
        return f != null ? f.getGlobalInformation() : null;
    }
    @Override
    public void addToCache(List<AddToCacheCall.CacheJobItem> data) {
        DataFactory f = get(DataFactory.class);
        // Takes no callback; progress of these jobs is visible only through the callback given to
        // setCacheProgressCallback.
        if (f != null) f.addToCache(data);
    }
    @Override
    public void removeFromCache(List<String> requests, Boolean searchOnRegex, Callback<Integer> callback) {
        DataFactory f = get(DataFactory.class);
        // searchOnRegex is a boxed Boolean and may reach the factory as null.
        if (f != null) f.removeFromCache(requests, searchOnRegex, callback);
    }
    @Override
    public void getCachedFiles(List<String> fileNames, Callback<List<String>> callback) {
        DataFactory f = get(DataFactory.class);
        // fileNames is passed on as the same list; found files are for the callback.
        if (f != null) f.getCachedFiles(fileNames, callback);
    }
    @Override
    public void getCachedFilesWithHeaders(List<String> requests, Callback<Map<String, Map<String, String>>> callback) {
        DataFactory f = get(DataFactory.class);
        // The answer type nests a string map inside a map and is passed through untouched.
        if (f != null) f.getCachedFilesWithHeaders(requests, callback);
    }
    @Override
    public void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback) {
        DataFactory f = get(DataFactory.class);
        // Nothing here ties this callback to the addToCache jobs except that both calls reach the
        // first DataFactory.
        if (f != null) f.setCacheProgressCallback(callback);
    }
    @Override
    public void shareContent(android.content.Intent intent, boolean useOldIntentFilters) {
        DataFactory f = get(DataFactory.class);
        // The Intent is the caller's own object; useOldIntentFilters is forwarded beside it.
        if (f != null) f.shareContent(intent, useOldIntentFilters);
    }
    @Override
    public void getShareImagePath(String url, Callback<String> callback) {
        DataFactory f = get(DataFactory.class);
        // The method returns nothing, so the path is for the callback.
        if (f != null) f.getShareImagePath(url, callback);
    }
    @Override
    public ArrayList<String> getSharingApps() {
        // null without a DataFactory; a returned list is not copied.
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getSharingApps() : null;
    }
    @Override
    public void openPDF(String url, String fileName) {
        DataFactory f = get(DataFactory.class);
        // Takes no callback, so a failure cannot be reported back through this method.
        if (f != null) f.openPDF(url, fileName);
    }
    @Override
    public void downloadFile(String url, String mimeType, String name, boolean openAfterDownload) {
        DataFactory f = get(DataFactory.class);
        // openAfterDownload and mimeType are forwarded as given.
        if (f != null) f.downloadFile(url, mimeType, name, openAfterDownload);
    }
    @Override
    public void uploadFile(String url, String mimeType, Callback<FileUploadCall.Response> callback) {
        DataFactory f = get(DataFactory.class);
        // The upload response is typed FileUploadCall.Response and goes to the callback.
        if (f != null) f.uploadFile(url, mimeType, callback);
    }
    @Override
    public PushTokenInformation getPushInformation() {
        // null without a DataFactory, as with getGlobalInformation.
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getPushInformation() : null;
    }
    @Override
    public void clearBadge() {
        DataFactory f = get(DataFactory.class);
        // The no-argument counterpart of setBadge.
        if (f != null) f.clearBadge();
    }
    @Override
    public void setBadge(int badgeCount) {
        DataFactory f = get(DataFactory.class);
        // badgeCount is not checked, so 0 or a negative value is forwarded unchanged.
        if (f != null) f.setBadge(badgeCount);
    }
    @Override
    public void setSetting(String key, String value) {
        DataFactory f = get(DataFactory.class);
        // Nothing is stored here; the setting lives only with the factory.
        if (f != null) f.setSetting(key, value);
    }
    @Override
    public void setAppCache(String key, Object value, int cacheType, ArrayList<Integer> chaynsIDs) {
        DataFactory f = get(DataFactory.class);
        // value is any object, passed on as is; chaynsIDs may be null or empty and is not
        // inspected.
        if (f != null) f.setAppCache(key, value, cacheType, chaynsIDs);
    }
    @Override
    public void getAppCache(String key, int cacheType, Callback<Object> callback) {
        DataFactory f = get(DataFactory.class);
        // Pairs with setAppCache: both go to the first DataFactory, so while the list is
        // unchanged, a value set there is looked up in the same object.
        if (f != null) f.getAppCache(key, cacheType, callback);
    }
    @Override
    public void updateTapp(int tappID) {
        DataFactory f = get(DataFactory.class);
        // tappID is forwarded without a check.
        if (f != null) f.updateTapp(tappID);
    }
    @Override
    public void updateAccountData() {
        DataFactory f = get(DataFactory.class);
        // Takes no arguments and returns nothing, so the caller gets no confirmation.
        if (f != null) f.updateAccountData();
    }
    @Override
    public void setIsChaynsTapp() {
        DataFactory f = get(DataFactory.class);
        // Like updateAccountData, this gives the caller no confirmation.
        if (f != null) f.setIsChaynsTapp();
    }
    @Override
    public void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> callback) {
        DataFactory f = get(DataFactory.class);
        // The tapp list is for the callback, since the method returns nothing.
        if (f != null) f.getTappList(callback);
    }
    @Override
    public void refreshData(int dataTypeBitmask, Callback<RefreshDataCall.DATA_TYPE> callback) {
        DataFactory f = get(DataFactory.class);
        // The bitmask is forwarded whole, e.g. a mask of 3 goes on as 3, not as two calls.
        if (f != null) f.refreshData(dataTypeBitmask, callback);
    }
    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE cameraFacing, Callback<String> callback) {
        DataFactory f = get(DataFactory.class);
        // cameraFacing is forwarded as the enum value, and the answer is typed String.
        if (f != null) f.takeHiddenPicture(cameraFacing, callback);
    }
    @Override
    public void registerShareAttachments(Callback<String> callback) {
        DataFactory f = get(DataFactory.class);
        // Only the callback is forwarded.
        if (f != null) f.registerShareAttachments(callback);
    }
    @Override
    public void pageChangeListener(boolean enable, ArrayList<Integer> mapMarkers, ArrayList<Integer> calendarBadges, ArrayList<Integer> tabBarBadges, Callback<PageChangeListenerCall.PageChangeListenerResponse> callback) {
        DataFactory f = get(DataFactory.class);
        // enable and the three lists are forwarded, and a null list stays null.
        if (f != null) f.pageChangeListener(enable, mapMarkers, calendarBadges, tabBarBadges, callback);
    }
    @Override
    public void updateChaynsIdArea(int locationID) {
        DataFactory f = get(DataFactory.class);
        // locationID is forwarded unchecked.
        if (f != null) f.updateChaynsIdArea(locationID);
    }
    @Override
    public void updateServerData(int dataType) {
        DataFactory f = get(DataFactory.class);
        // dataType is forwarded unchecked.
        if (f != null) f.updateServerData(dataType);
    }
    @Override
    public void saveEvent(String title, String location, String description, int startTime, int endTime) {
        DataFactory f = get(DataFactory.class);
        // startTime and endTime are ints, and nothing checks that the end follows the start.
        if (f != null) f.saveEvent(title, location, description, startTime, endTime);
    }
    @Override
    public void setLastUsedDavidServer(String davidServer, Callback<String> callback) {
        DataFactory f = get(DataFactory.class);
        // davidServer is forwarded as given, with the callback after it.
        if (f != null) f.setLastUsedDavidServer(davidServer, callback);
    }
    @Override
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback) {
        DataFactory f = get(DataFactory.class);
        // The answer is typed Object here.
        if (f != null) f.takePictureWithResponse(options, callback);
    }
    @Override
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback) {
        DataFactory f = get(DataFactory.class);
        // Uses the same options type as takePictureWithResponse, but the answer is typed String.
        if (f != null) f.takePictureAndUpload(options, callback);
    }

    // DialogFactory
    @Override
    public void showTimeDialog(long millis, long minTime, long maxTime, boolean use24hoursFormat, String title, String positiveText, Callback<Long> callback, int backgroundColor) {
        DialogFactory f = get(DialogFactory.class);
        // millis is not checked against minTime and maxTime; all eight arguments keep their order.
        if (f != null) f.showTimeDialog(millis, minTime, maxTime, use24hoursFormat, title, positiveText, callback, backgroundColor);
    }
    @Override
    public void showDateDialog(long millis, long minDate, long maxDate, String title, String positiveText, Callback<Long> callback, int backgroundColor) {
        DialogFactory f = get(DialogFactory.class);
        // The date version of showTimeDialog, without the 24-hour flag; the bounds are not checked
        // here either.
        if (f != null) f.showDateDialog(millis, minDate, maxDate, title, positiveText, callback, backgroundColor);
    }
    @Override
    public void setDialogHidden(boolean hidden) {
        DialogFactory f = get(DialogFactory.class);
        // hidden is forwarded, and no dialog state is kept in this class.
        if (f != null) f.setDialogHidden(hidden);
    }
    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback) {
        DialogFactory f = get(DialogFactory.class);
        // The dialog description is passed on as the same object, and the chosen button type is
        // for the callback.
        if (f != null) f.showDialog(dialog, callback);
    }
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> fbIDsToHide, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        DialogFactory f = get(DialogFactory.class);
        // fbIDsToHide is passed on as the same list, null or empty included.
        if (f != null) f.showFBFriendsDialog(dialog, fbIDsToHide, callback);
    }
    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        DialogFactory f = get(DialogFactory.class);
        // The input result is for the callback, since the method returns nothing.
        if (f != null) f.showInputDialog(dialog, callback);
    }
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> list, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        DialogFactory f = get(DialogFactory.class);
        // list is passed on as the same object, together with the dialog description.
        if (f != null) f.showSelectDialog(dialog, list, callback);
    }
    @Override
    public void showSnackbar(String message, int messageColor, String icon, int iconColor, String action, int actionColor, int backgroundColor, boolean permanent, int duration, Callback<ShowSnackbarCall.Response> callback) {
        DialogFactory f = get(DialogFactory.class);
        // All ten arguments keep their order; this class does not decide between permanent and
        // duration.
        if (f != null) f.showSnackbar(message, messageColor, icon, iconColor, action, actionColor, backgroundColor, permanent, duration, callback);
    }
    @Override
    public void closeDialog() {
        DialogFactory f = get(DialogFactory.class);
        // Takes no argument; which dialog closes is up to the factory.
        if (f != null) f.closeDialog();
    }
    @Override
    public void openDialogWebview(Callback<com.google.gson.JsonObject> callback, boolean canReload, boolean showNavBar, boolean showProgressBar, String tappid, Object iframeOptions) {
        DialogFactory f = get(DialogFactory.class);
        // tappid is a string and iframeOptions an untyped object, and both pass through unread.
        if (f != null) f.openDialogWebview(callback, canReload, showNavBar, showProgressBar, tappid, iframeOptions);
    }
    @Override
    public void closeDialogWebview(Object data, boolean preventClick) {
        DialogFactory f = get(DialogFactory.class);
        // data is an untyped object forwarded unread, with preventClick beside it.
        if (f != null) f.closeDialogWebview(data, preventClick);
    }
    @Override
    public void requestRatingDialog(boolean openStore, Callback<RequestRatingDialogCall.RequestResult> callback) {
        DialogFactory f = get(DialogFactory.class);
        // openStore is forwarded as given.
        if (f != null) f.requestRatingDialog(openStore, callback);
    }

    // GeoLocationFactory
    @Override
    public void registerGeoLocationChange(boolean isConstant, Callback<RequestGeoLocationCall.GeoLocation> callback) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        // isConstant is forwarded as given, and location fixes are for the callback.
        if (f != null) f.registerGeoLocationChange(isConstant, callback);
    }
    @Override
    public void unregisterGeoLocationChange() {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        // Takes no callback, so this class cannot confirm that updates stopped.
        if (f != null) f.unregisterGeoLocationChange();
    }
    @Override
    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType trackingType, int timeout) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        // This overload has no callback; the next one adds one, and each reaches the factory
        // overload of the same shape.
        if (f != null) f.registerLocationTracking(interval, distance, postUrl, trackingType, timeout);
    }
    @Override
    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType trackingType, int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        // The six-argument form, whose result is typed
        // LocationTrackingCall.LocationTrackingResult.
        if (f != null) f.registerLocationTracking(interval, distance, postUrl, trackingType, timeout, callback);
    }
    @Override
    public void unregisterLocationTracking() {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        // The counterpart of both registerLocationTracking overloads.
        if (f != null) f.unregisterLocationTracking();
    }
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        // null without a GeoLocationFactory.
        GeoLocationFactory f = get(GeoLocationFactory.class);
        return f != null ? f.getLocationTrackingState() : null;
    }

    // LoginFactory
    @Override
    public boolean isFBLoggedIn() {
        // false without a LoginFactory, the same answer as not being logged in with Facebook.
        LoginFactory f = get(LoginFactory.class);
        return f != null ? f.isFBLoggedIn() : false;
    }
    @Override
    public boolean isLoggedIn() {
        // false without a LoginFactory, so the user is reported as logged out.
        LoginFactory f = get(LoginFactory.class);
        return f != null ? f.isLoggedIn() : false;
    }
    @Override
    public void login(String facebookId, Callback<Object> callback) {
        LoginFactory f = get(LoginFactory.class);
        // facebookId is forwarded as given.
        if (f != null) f.login(facebookId, callback);
    }
    @Override
    public void logout() {
        LoginFactory f = get(LoginFactory.class);
        // logout and logoutUser are separate methods on LoginFactory, and this class does not
        // relate them.
        if (f != null) f.logout();
    }
    @Override
    public void switchAccount(String tapID) {
        LoginFactory f = get(LoginFactory.class);
        // tapID is forwarded unchanged.
        if (f != null) f.switchAccount(tapID);
    }
    @Override
    public void openTobitSession(String pageID) {
        LoginFactory f = get(LoginFactory.class);
        // The one-argument overload; the three-argument form below reaches a different
        // LoginFactory overload.
        if (f != null) f.openTobitSession(pageID);
    }
    @Override
    public void openTobitSession(String id, String accessToken, String locationId) {
        LoginFactory f = get(LoginFactory.class);
        // id, accessToken and locationId are strings passed in that order; the token is not stored
        // or logged here.
        if (f != null) f.openTobitSession(id, accessToken, locationId);
    }
    @Override
    public void requestPermissions(String personId, ArrayList<String> permissions, Callback<Boolean> callback) {
        LoginFactory f = get(LoginFactory.class);
        // permissions is passed on as the same list.
        if (f != null) f.requestPermissions(personId, permissions, callback);
    }
    @Override
    public void authProviderLogin(AuthProvidersLoginCall.AuthProvider provider, Callback<Object> callback, String[] email, boolean mustLogin) {
        LoginFactory f = get(LoginFactory.class);
        // email is a string array passed on as the same array; mustLogin is forwarded as given.
        if (f != null) f.authProviderLogin(provider, callback, email, mustLogin);
    }
    @Override
    public void logoutUser() {
        LoginFactory f = get(LoginFactory.class);
        // Not the same method as logout, though both end up at LoginFactory.
        if (f != null) f.logoutUser();
    }
    @Override
    public void renewTobitAccessToken() {
        LoginFactory f = get(LoginFactory.class);
        // Takes no callback; token changes can be followed through registerAccessTokenChange.
        if (f != null) f.renewTobitAccessToken();
    }
    @Override
    public void registerAccessTokenChange(Callback<Object> callback) {
        LoginFactory f = get(LoginFactory.class);
        // No reference to the callback is kept here; unregisterAccessTokenChange is forwarded
        // separately.
        if (f != null) f.registerAccessTokenChange(callback);
    }
    @Override
    public void unregisterAccessTokenChange() {
        LoginFactory f = get(LoginFactory.class);
        // Takes no argument; which callback is removed is up to the factory.
        if (f != null) f.unregisterAccessTokenChange();
    }
    @Override
    public void registerDavidServerChange(Callback<Object> callback) {
        LoginFactory f = get(LoginFactory.class);
        // Has no unregister counterpart in this class.
        if (f != null) f.registerDavidServerChange(callback);
    }
    @Override
    public void facebookLogin(String facebookId, ArrayList<String> permissions, Callback<Object> callback) {
        LoginFactory f = get(LoginFactory.class);
        // permissions is passed on as the same list, with facebookId before it.
        if (f != null) f.facebookLogin(facebookId, permissions, callback);
    }
    @Override
    public void silentFacebookConnect() {
        LoginFactory f = get(LoginFactory.class);
        // Takes neither an argument nor a callback, so the caller learns nothing of the outcome
        // through it.
        if (f != null) f.silentFacebookConnect();
    }
    @Override
    public void getGuardedAccounts(Callback<Object> callback) {
        LoginFactory f = get(LoginFactory.class);
        // The accounts are typed Object and go to the callback.
        if (f != null) f.getGuardedAccounts(callback);
    }
    @Override
    public void openOPMTapp(ArrayList<String> params) {
        LoginFactory f = get(LoginFactory.class);
        // params is passed on as the same list.
        if (f != null) f.openOPMTapp(params);
    }
    @Override
    public void notifyAutoLoginResult(boolean pushEnabled) {
        LoginFactory f = get(LoginFactory.class);
        // pushEnabled is forwarded as given.
        if (f != null) f.notifyAutoLoginResult(pushEnabled);
    }
    @Override
    public void chaynsLocationBrowserLogin() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.chaynsLocationBrowserLogin();
    }

    // NFCFactory
    @Override
    public boolean isNFCAvailable() {
        // false without an NFCFactory.
        NFCFactory f = get(NFCFactory.class);
        return f != null ? f.isNFCAvailable() : false;
    }
    @Override
    public boolean isNFCEnabled() {
        // false without an NFCFactory, as with isNFCAvailable, so a missing factory reads as NFC
        // off.
        NFCFactory f = get(NFCFactory.class);
        return f != null ? f.isNFCEnabled() : false;
    }
    @Override
    public void enableNFC() {
        NFCFactory f = get(NFCFactory.class);
        // Takes no callback, so isNFCEnabled is the way to read the state afterwards.
        if (f != null) f.enableNFC();
    }
    @Override
    public void disableNFC() {
        NFCFactory f = get(NFCFactory.class);
        // The counterpart of enableNFC.
        if (f != null) f.disableNFC();
    }
    @Override
    public void registerNFCRecognition(int recognitionInterval, boolean vibrate, String silentDisconnectCallback, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        NFCFactory f = get(NFCFactory.class);
        // silentDisconnectCallback is a string separate from the callback object, and both are
        // forwarded.
        if (f != null) f.registerNFCRecognition(recognitionInterval, vibrate, silentDisconnectCallback, callback);
    }
    @Override
    public void scanNFCPersonId(Callback<String> callback) {
        NFCFactory f = get(NFCFactory.class);
        // The person id is for the callback, since the method returns nothing.
        if (f != null) f.scanNFCPersonId(callback);
    }
    @Override
    public void scanNFCRfid(Callback<String> callback, int[] readerType) {
        NFCFactory f = get(NFCFactory.class);
        // readerType is an int array passed on as the same array, after the callback.
        if (f != null) f.scanNFCRfid(callback, readerType);
    }

    // NetworkFactory
    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        // null without a NetworkFactory.
        NetworkFactory f = get(NetworkFactory.class);
        return f != null ? f.getNetworkInfo() : null;
    }
    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        NetworkFactory f = get(NetworkFactory.class);
        // No reference to the callback is kept here.
        if (f != null) f.registerNetworkChange(callback);
    }

    // OtaFactory
    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback) {
        OtaFactory f = get(OtaFactory.class);
        // The permission result is typed OtaRequestPermissionsCall.RequestPermissionsResult and
        // goes to the callback.
        if (f != null) f.onRequestOtaPermissions(callback);
    }
    @Override
    public void setOtaServerTime(Long time) {
        OtaFactory f = get(OtaFactory.class);
        // time is a boxed Long forwarded without unboxing, so null reaches the factory.
        if (f != null) f.setOtaServerTime(time);
    }
    @Override
    public void executeOtaCommand(Integer pinCode, OtaSendCommandCall.OtaVehicleBooking otaVehicleBooking, OtaSendCommandCall.OtaSettings otaSettings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        OtaFactory f = get(OtaFactory.class);
        // pinCode is boxed and may be null; booking and settings are passed on as the same
        // objects.
        if (f != null) f.executeOtaCommand(pinCode, otaVehicleBooking, otaSettings, callback);
    }

    // QRCodeFactory
    @Override
    public void openSlidingQRScanner(boolean closeKeyboard, Object callback) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // callback is typed Object here rather than Callback, and it is forwarded unread.
        if (f != null) f.openSlidingQRScanner(closeKeyboard, callback);
    }
    @Override
    public void slidingScanQRCode(SlidingQRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, boolean scan, boolean scanBitmap) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // scan and scanBitmap are forwarded beside the camera type.
        if (f != null) f.slidingScanQRCode(cameraType, callback, scan, scanBitmap);
    }
    @Override
    public void showOPMQRCode() {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.showOPMQRCode();
    }
    @Override
    public void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback, String detection) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // detection is a string forwarded after the callback.
        if (f != null) f.detectQRCode(callback, detection);
    }
    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, int timeout, boolean enableBTSearch, boolean playInputSound, boolean searchPeripherals, String peripheralNameList, String APNameList, boolean ClosePreviousCameras, boolean torch, boolean p10, String p11, QRScanCall.CodeType p12, int[] p13) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // All fourteen arguments keep their order, including p10 to p13 after torch; p13 is an int
        // array passed on as the same array.
        if (f != null) f.scanQRCode(cameraType, callback, timeout, enableBTSearch, playInputSound, searchPeripherals, peripheralNameList, APNameList, ClosePreviousCameras, torch, p10, p11, p12, p13);
    }
    @Override
    public void generateQRCode(String content, Callback<String> callback) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // content is not checked, and the generated code is for the callback.
        if (f != null) f.generateQRCode(content, callback);
    }
    @Override
    public void hiddenQRScan(boolean hidden, QRScanCall.CameraType cameraType, Callback<String> callback) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // hidden is forwarded with the camera type and the callback.
        if (f != null) f.hiddenQRScan(hidden, cameraType, callback);
    }
    @Override
    public void showQRCode(String generatedString) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // generatedString is forwarded as given.
        if (f != null) f.showQRCode(generatedString);
    }
    @Override
    public void transparencyBarcodeScan(QRScanCall.CameraType cameraType, Callback<TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse> callback, boolean close, boolean scan, QRScanCall.CodeType codeType, int[] formats) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // formats is an int array passed on as the same array; close and scan are forwarded as
        // given.
        if (f != null) f.transparencyBarcodeScan(cameraType, callback, close, scan, codeType, formats);
    }
    @Override
    public void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback) {
        QRCodeFactory f = get(QRCodeFactory.class);
        // The answer is for the callback, since the method returns nothing.
        if (f != null) f.checkConnectedQrCodeScanner(callback);
    }

    // SpotifyFactory
    @Override
    public void pauseSpotify() {
        SpotifyFactory f = get(SpotifyFactory.class);
        // Takes no callback; resumeSpotify is the counterpart.
        if (f != null) f.pauseSpotify();
    }
    @Override
    public void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> callback) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // This class keeps no reference to the callback.
        if (f != null) f.setSpotifyStateCallback(callback);
    }
    @Override
    public void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> callback) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // The error-callback counterpart of setSpotifyStateCallback.
        if (f != null) f.setSpotifyErrorCallback(callback);
    }
    @Override
    public void playSpotify(String uri) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // uri is forwarded as given.
        if (f != null) f.playSpotify(uri);
    }
    @Override
    public void initSpotify(String clientId, String redirectURI, boolean showLoginDialog, boolean autoLogin, String username, String password, Callback<Integer> callback) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // username and password pass through as plain strings and are not stored or logged here.
        if (f != null) f.initSpotify(clientId, redirectURI, showLoginDialog, autoLogin, username, password, callback);
    }
    @Override
    public void modifySpotifyQueue(String queue, Boolean clearQueue) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // clearQueue is a boxed Boolean and may reach the factory as null.
        if (f != null) f.modifySpotifyQueue(queue, clearQueue);
    }
    @Override
    public void setSpotifyFadeDuration(long duration) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // duration is a long forwarded unchecked.
        if (f != null) f.setSpotifyFadeDuration(duration);
    }
    @Override
    public void performLogout() {
        SpotifyFactory f = get(SpotifyFactory.class);
        // Despite its general name, this goes to SpotifyFactory, while logout and logoutUser go to
        // LoginFactory.
        if (f != null) f.performLogout();
    }
    @Override
    public void resumeSpotify() {
        SpotifyFactory f = get(SpotifyFactory.class);
        // The counterpart of pauseSpotify.
        if (f != null) f.resumeSpotify();
    }
    @Override
    public void getSpotifyPlaybackFocus() {
        SpotifyFactory f = get(SpotifyFactory.class);
        // Returns nothing and takes no callback, so no focus result comes back through this
        // method.
        if (f != null) f.getSpotifyPlaybackFocus();
    }
    @Override
    public void getSpotifyStatus() {
        SpotifyFactory f = get(SpotifyFactory.class);
        // Returns nothing and takes no callback, so the status does not come back through this
        // method.
        if (f != null) f.getSpotifyStatus();
    }
    @Override
    public void removeItemsFromLibrary(ArrayList<String> uris) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // uris is passed on as the same list.
        if (f != null) f.removeItemsFromLibrary(uris);
    }
    @Override
    public void addItemsToLibrary(ArrayList<String> uris) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // The mirror of removeItemsFromLibrary.
        if (f != null) f.addItemsToLibrary(uris);
    }
    @Override
    public void getLibrary(Callback<ArrayList<String>> callback) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // The library is for the callback, since the method returns nothing.
        if (f != null) f.getLibrary(callback);
    }
    @Override
    public void configureOfflineLists(String playlist, String replaceCurrentOfflineList) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // replaceCurrentOfflineList is a string here, not a boolean, and is forwarded as such.
        if (f != null) f.configureOfflineLists(playlist, replaceCurrentOfflineList);
    }
    @Override
    public void forceRenewSpotifyToken(Callback<SpotifyForceRenewToken.TokenInfo> cb) {
        SpotifyFactory f = get(SpotifyFactory.class);
        // The token info is typed SpotifyForceRenewToken.TokenInfo and goes to cb.
        if (f != null) f.forceRenewSpotifyToken(cb);
    }

    // UIFactory
    @Override
    public void forceRerenderWebview() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.forceRerenderWebview();
    }
    @Override
    public void setBottomTapps(ArrayList<com.Renrivo.android.chayns.api.models.Tapp> tapps, int selectedID, SetBottomTappsCall.IconStyle iconStyle) {
        UIFactory f = get(UIFactory.class);
        // tapps is a list of com.Renrivo.android.chayns.api.models.Tapp passed on as the same
        // list; selectedID is not checked against it.
        if (f != null) f.setBottomTapps(tapps, selectedID, iconStyle);
    }
    @Override
    public void hideCaptionButton() {
        UIFactory f = get(UIFactory.class);
        // The counterpart of showCaptionButton.
        if (f != null) f.hideCaptionButton();
    }
    @Override
    public void setSettingsRadio(int id, int index, int listSize, String value, float selectedFontSize, int headerHeight, int iconSize) {
        UIFactory f = get(UIFactory.class);
        // Seven values are forwarded in order, and index is not checked against listSize.
        if (f != null) f.setSettingsRadio(id, index, listSize, value, selectedFontSize, headerHeight, iconSize);
    }
    @Override
    public void showCaptionButton(String buttonText, Callback<Void> callback) {
        UIFactory f = get(UIFactory.class);
        // Without a UIFactory the button neither shows nor calls back.
        if (f != null) f.showCaptionButton(buttonText, callback);
    }
    @Override
    public void showAppInfo() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showAppInfo();
    }
    @Override
    public void setScreenOrientation(int mode) {
        UIFactory f = get(UIFactory.class);
        // mode is forwarded unchecked.
        if (f != null) f.setScreenOrientation(mode);
    }
    @Override
    public void saveScreenOrientation(int mode) {
        UIFactory f = get(UIFactory.class);
        // Separate from setScreenOrientation, and this class keeps neither value.
        if (f != null) f.saveScreenOrientation(mode);
    }
    @Override
    public int getScreenOrientation() {
        // 0 without a UIFactory.
        UIFactory f = get(UIFactory.class);
        return f != null ? f.getScreenOrientation() : 0;
    }
    @Override
    public void onBackButtonPressed() {
        UIFactory f = get(UIFactory.class);
        // Takes no argument; registerBackButtonClick is a separate call.
        if (f != null) f.onBackButtonPressed();
    }
    @Override
    public void openCommunicationActivity(String viewId, String url, boolean replace, Intercom.IntercomHeader header, boolean shadowVisibleOnScroll, String onViewChange, String onBackClick, Callback<String> callback, Object customContent) {
        UIFactory f = get(UIFactory.class);
        // Nine arguments keep their order; header and customContent are passed on as the same
        // objects.
        if (f != null) f.openCommunicationActivity(viewId, url, replace, header, shadowVisibleOnScroll, onViewChange, onBackClick, callback, customContent);
    }
    @Override
    public void removeOldPromotion(Callback<Void> callback) {
        UIFactory f = get(UIFactory.class);
        // The callback is forwarded, and nothing is removed here.
        if (f != null) f.removeOldPromotion(callback);
    }
    @Override
    public void playPromotion(String id, boolean prepare, boolean loop, boolean isVideo, Callback<PlayPromotionCall.PlayPromotionRetValue> callback) {
        UIFactory f = get(UIFactory.class);
        // prepare, loop and isVideo are forwarded as given.
        if (f != null) f.playPromotion(id, prepare, loop, isVideo, callback);
    }
    @Override
    public void setDisplayBrightness(Integer value) {
        UIFactory f = get(UIFactory.class);
        // value is boxed and forwarded without unboxing, so null reaches the factory.
        if (f != null) f.setDisplayBrightness(value);
    }
    @Override
    public void setKeepScreenOn(boolean on) {
        UIFactory f = get(UIFactory.class);
        // on is forwarded, and this class tracks no screen state.
        if (f != null) f.setKeepScreenOn(on);
    }
    @Override
    public int getSavedScreenOrientation() {
        // 0 without a UIFactory, as with getScreenOrientation.
        UIFactory f = get(UIFactory.class);
        return f != null ? f.getSavedScreenOrientation() : 0;
    }
    @Override
    public void showInteractionIndicator(int x, int y, boolean alignLeftLeft, String title, String subtitle, Callback<Void> callback) {
        UIFactory f = get(UIFactory.class);
        // x and y are ints forwarded unchecked.
        if (f != null) f.showInteractionIndicator(x, y, alignLeftLeft, title, subtitle, callback);
    }
    @Override
    public void hideInteractionIndicator() {
        UIFactory f = get(UIFactory.class);
        // The counterpart of showInteractionIndicator.
        if (f != null) f.hideInteractionIndicator();
    }
    @Override
    public void startInternalActivity(int type) {
        UIFactory f = get(UIFactory.class);
        // type is forwarded unchecked.
        if (f != null) f.startInternalActivity(type);
    }
    @Override
    public void getRadioInfo(Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback) {
        UIFactory f = get(UIFactory.class);
        // The radio info is for the callback, since the method returns nothing.
        if (f != null) f.getRadioInfo(callback);
    }
    @Override
    public void startScreenBlinker(boolean enabled, ArrayList<Integer> pattern, int count, String color, Callback<Object> callback) {
        UIFactory f = get(UIFactory.class);
        // pattern is passed on as the same list; count and color are forwarded unchecked.
        if (f != null) f.startScreenBlinker(enabled, pattern, count, color, callback);
    }
    @Override
    public void openSettingsActivity(Callback<Boolean> callback) {
        UIFactory f = get(UIFactory.class);
        // The callback, typed Boolean, is the only argument.
        if (f != null) f.openSettingsActivity(callback);
    }
    @Override
    public void showWaitCursor(boolean show, Long timeout, String text, Integer progress, String progressText, long disappearTimeout) {
        UIFactory f = get(UIFactory.class);
        // timeout and progress are boxed and may be null, while disappearTimeout is a primitive
        // long.
        if (f != null) f.showWaitCursor(show, timeout, text, progress, progressText, disappearTimeout);
    }
    @Override
    public void setCurrentPromotionSettings(String backgroundColor, SetCurrentPromotionSettingsCall.PromotionAnimation animation, ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> promotions, Boolean forceDownload, Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> callback) {
        UIFactory f = get(UIFactory.class);
        // forceDownload is boxed and may be null; promotions is passed on as the same list.
        if (f != null) f.setCurrentPromotionSettings(backgroundColor, animation, promotions, forceDownload, callback);
    }
    @Override
    public void registerBackButtonClick(Callback<Void> callback) {
        UIFactory f = get(UIFactory.class);
        // Not tied to onBackButtonPressed in this class; both simply reach the first UIFactory.
        if (f != null) f.registerBackButtonClick(callback);
    }
    @Override
    public void unregisterBackButtonClick() {
        UIFactory f = get(UIFactory.class);
        // The counterpart of registerBackButtonClick.
        if (f != null) f.unregisterBackButtonClick();
    }
    @Override
    public void registerRefreshRequest(Callback<Void> callback) {
        UIFactory f = get(UIFactory.class);
        // Has no unregister counterpart in this class.
        if (f != null) f.registerRefreshRequest(callback);
    }
    @Override
    public void registerSetAdminSwitch(Callback<Integer> callback) {
        UIFactory f = get(UIFactory.class);
        // The admin switch value arrives typed Integer.
        if (f != null) f.registerSetAdminSwitch(callback);
    }
    @Override
    public void toggleTitleImage(boolean show) {
        UIFactory f = get(UIFactory.class);
        // show is forwarded as given.
        if (f != null) f.toggleTitleImage(show);
    }
    @Override
    public void showFABButton(String text, int textSize, String icon, String color, String colorText, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int animationTimeout, Callback<Void> callback, String badge) {
        UIFactory f = get(UIFactory.class);
        // Ten arguments keep their order; progress and position are passed as objects, and badge
        // comes last.
        if (f != null) f.showFABButton(text, textSize, icon, color, colorText, progress, position, animationTimeout, callback, badge);
    }
    @Override
    public void hideFABButton() {
        UIFactory f = get(UIFactory.class);
        // The counterpart of showFABButton.
        if (f != null) f.hideFABButton();
    }
    @Override
    public void showTutorial(Long scannerBounceInterval, Boolean showNoSitesView) {
        UIFactory f = get(UIFactory.class);
        // Both arguments are boxed and may reach the factory as null.
        if (f != null) f.showTutorial(scannerBounceInterval, showNoSitesView);
    }
    @Override
    public void disableSwipeBackGesture(Callback<Void> callback, boolean disable) {
        UIFactory f = get(UIFactory.class);
        // The callback comes first here and stays first when forwarded.
        if (f != null) f.disableSwipeBackGesture(callback, disable);
    }
    @Override
    public void scanDocument(boolean uploadToPrivateChaynsSpace, ScanDocumentCall.DirectExport directExport, Callback<String> callback) {
        UIFactory f = get(UIFactory.class);
        // directExport is passed on as the same object, and the answer is typed String.
        if (f != null) f.scanDocument(uploadToPrivateChaynsSpace, directExport, callback);
    }
    @Override
    public void storageRequest(boolean showAppInfo, Callback<Integer> callback) {
        UIFactory f = get(UIFactory.class);
        // showAppInfo is forwarded beside the callback.
        if (f != null) f.storageRequest(showAppInfo, callback);
    }
    @Override
    public void showToast(String toastType, String message, String buttonText, String link, ShowToast.ToastTypes direction, boolean clickOpenUrl, boolean clickCloseToast, boolean animationDownToUp, boolean persistant, long time, String p10, String p11) {
        UIFactory f = get(UIFactory.class);
        // Twelve arguments keep their order, with p10 and p11 after time.
        if (f != null) f.showToast(toastType, message, buttonText, link, direction, clickOpenUrl, clickCloseToast, animationDownToUp, persistant, time, p10, p11);
    }
    @Override
    public void requestPermission(RequestPermissionCall.PERMISSIONS permission, Callback<Boolean> cb) {
        UIFactory f = get(UIFactory.class);
        // The grant answer is typed Boolean and goes to cb.
        if (f != null) f.requestPermission(permission, cb);
    }
    @Override
    public void orientationListener(int interval, boolean ongoing, Callback<OrientationListenerCall.OrientationInfo> cb) {
        UIFactory f = get(UIFactory.class);
        // interval and ongoing are forwarded unchecked.
        if (f != null) f.orientationListener(interval, ongoing, cb);
    }
    @Override
    public void isPermissionGranted(IsPermissionGrantedCall.PERMISSIONS permissionToHandle, Callback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse> cb) {
        UIFactory f = get(UIFactory.class);
        // Unlike requestPermission, the answer is a response object rather than a Boolean.
        if (f != null) f.isPermissionGranted(permissionToHandle, cb);
    }
    @Override
    public void enableOfflineSnackbar(boolean show) {
        UIFactory f = get(UIFactory.class);
        // show is forwarded as given.
        if (f != null) f.enableOfflineSnackbar(show);
    }
    @Override
    public void enablePTR(boolean enablePTR) {
        UIFactory f = get(UIFactory.class);
        // Pairs with isPTREnabled, which reads back from the same first UIFactory.
        if (f != null) f.enablePTR(enablePTR);
    }
    @Override
    public void geoLocationRequest(boolean showAppInfo, boolean requestPermission, Callback<Boolean> cb) {
        UIFactory f = get(UIFactory.class);
        // showAppInfo and requestPermission are forwarded as given.
        if (f != null) f.geoLocationRequest(showAppInfo, requestPermission, cb);
    }
    @Override
    public boolean isPTREnabled() {
        UIFactory f = get(UIFactory.class);
        // false without a UIFactory.
        return f != null ? f.isPTREnabled() : false;
    }

    // UiActionFactory
    @Override
    public void selectAlbumById(long id) {
        UiActionFactory f = get(UiActionFactory.class);
        // id is a long here, while selectTappById takes an int.
        if (f != null) f.selectAlbumById(id);
    }
    @Override
    public void selectAlbumByName(String name) {
        UiActionFactory f = get(UiActionFactory.class);
        // name is not trimmed or checked here, and matching is left to the factory.
        if (f != null) f.selectAlbumByName(name);
    }
    @Override
    public void selectTappById(int id, String params) {
        UiActionFactory f = get(UiActionFactory.class);
        // params is a string forwarded unread.
        if (f != null) f.selectTappById(id, params);
    }
    @Override
    public void selectTappByName(String name, String params) {
        UiActionFactory f = get(UiActionFactory.class);
        // Uses the same params string as selectTappById, with a name in place of the id.
        if (f != null) f.selectTappByName(name, params);
    }
    @Override
    public void selectTappByShowName(String showName, String params) {
        UiActionFactory f = get(UiActionFactory.class);
        // showName is forwarded as given, separately from the name used by selectTappByName.
        if (f != null) f.selectTappByShowName(showName, params);
    }
    @Override
    public void selectTappByPositition(int position, String params) {
        UiActionFactory f = get(UiActionFactory.class);
        // position is forwarded without a range check.
        if (f != null) f.selectTappByPositition(position, params);
    }
    @Override
    public void selectTapp(com.Renrivo.android.chayns.api.models.Tapp tapp, String params) {
        UiActionFactory f = get(UiActionFactory.class);
        // tapp is a com.Renrivo.android.chayns.api.models.Tapp passed on as the same object.
        if (f != null) f.selectTapp(tapp, params);
    }
    @Override
    public void showImageViewer(int startIndex, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> items) {
        UiActionFactory f = get(UiActionFactory.class);
        // startIndex is not checked against the size of urls or items.
        if (f != null) f.showImageViewer(startIndex, urls, items);
    }
    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params, boolean animate) {
        UiActionFactory f = get(UiActionFactory.class);
        // This overload forwards params and animate; the no-argument overload below reaches a
        // separate factory method.
        if (f != null) f.closeCurrentView(params, animate);
    }
    @Override
    public void removeSubTapp(int tappID) {
        UiActionFactory f = get(UiActionFactory.class);
        // tappID is forwarded unchecked.
        if (f != null) f.removeSubTapp(tappID);
    }
    @Override
    public void closeCurrentView() {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.closeCurrentView();
    }
    @Override
    public void createOrUpdateSubTapp(Tapp subTapp) {
        UiActionFactory f = get(UiActionFactory.class);
        // This unqualified Tapp resolves through this file's imports or package, so it is not the
        // com.Renrivo.android.chayns.api.models.Tapp that selectTapp and setBottomTapps name in
        // full.
        if (f != null) f.createOrUpdateSubTapp(subTapp);
    }
    @Override
    public void createTappShortcut(String name, String imageUrl) {
        UiActionFactory f = get(UiActionFactory.class);
        // name and imageUrl are forwarded as given.
        if (f != null) f.createTappShortcut(name, imageUrl);
    }
    @Override
    public void createShortcut(String siteId, Integer tappId, String targetUri, String name, String base64Image) {
        UiActionFactory f = get(UiActionFactory.class);
        // tappId is boxed and may be null; base64Image is forwarded as text and is not decoded
        // here.
        if (f != null) f.createShortcut(siteId, tappId, targetUri, name, base64Image);
    }
    @Override
    public void openExternalUrl(String url, boolean inAppBrowser, boolean checkForChaynsSite) {
        UiActionFactory f = get(UiActionFactory.class);
        // The three-argument overload; the nine-argument one below reaches a different factory
        // overload.
        if (f != null) f.openExternalUrl(url, inAppBrowser, checkForChaynsSite);
    }
    @Override
    public void openExternalUrl(String siteID, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck, Boolean login, String param, String customDomain) {
        UiActionFactory f = get(UiActionFactory.class);
        // login is boxed and may be null, and the other eight values keep their order.
        if (f != null) f.openExternalUrl(siteID, color, colorMode, tappIdUrl, title, noPushCheck, login, param, customDomain);
    }
    @Override
    public void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback, boolean openInApp, boolean chayns, boolean sendAuth) {
        UiActionFactory f = get(UiActionFactory.class);
        // Nine arguments keep their order, with the callback sixth.
        if (f != null) f.openInternalURL(url, title, exclusiveView, type, animation, callback, openInApp, chayns, sendAuth);
    }
    @Override
    public void showVideo(String url) {
        UiActionFactory f = get(UiActionFactory.class);
        // url is forwarded as given.
        if (f != null) f.showVideo(url);
    }
    @Override
    public void vibrate(long[] pattern) {
        UiActionFactory f = get(UiActionFactory.class);
        // pattern is passed on as the same array, and its values are not checked.
        if (f != null) f.vibrate(pattern);
    }
    @Override
    public void showMyChaynsNotificationsDialog(String siteId, String locationId) {
        UiActionFactory f = get(UiActionFactory.class);
        // siteId and locationId are both strings here.
        if (f != null) f.showMyChaynsNotificationsDialog(siteId, locationId);
    }
    @Override
    public void enableAdminSwitch(boolean enable) {
        UiActionFactory f = get(UiActionFactory.class);
        // enable is forwarded as given.
        if (f != null) f.enableAdminSwitch(enable);
    }
    @Override
    public void changeBottomMenuItemIcon(int tappId, String icon) {
        UiActionFactory f = get(UiActionFactory.class);
        // icon is a string forwarded unread.
        if (f != null) f.changeBottomMenuItemIcon(tappId, icon);
    }
    @Override
    public void openPhoneSettings() {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.openPhoneSettings();
    }
    @Override
    public void screenshot(boolean saveInGallery, Callback<ScreenshotCall.Result> callback) {
        UiActionFactory f = get(UiActionFactory.class);
        // The screenshot result is typed ScreenshotCall.Result and goes to the callback.
        if (f != null) f.screenshot(saveInGallery, callback);
    }
    @Override
    public void screencast(Callback<ScreencastCall.Result> callback, boolean recording, boolean saveInGallery, boolean microphoneEnabled, String uploadUrl, String formParameterName) {
        UiActionFactory f = get(UiActionFactory.class);
        // The callback comes first; recording and the other values follow in order.
        if (f != null) f.screencast(callback, recording, saveInGallery, microphoneEnabled, uploadUrl, formParameterName);
    }
    @Override
    public void selectSmartClient(String siteId, String folderId, String mailId, String type) {
        UiActionFactory f = get(UiActionFactory.class);
        // Four strings are forwarded in order.
        if (f != null) f.selectSmartClient(siteId, folderId, mailId, type);
    }
    @Override
    public void selectSmartClientEntry(String entry) {
        UiActionFactory f = get(UiActionFactory.class);
        // entry is forwarded as given.
        if (f != null) f.selectSmartClientEntry(entry);
    }
    @Override
    public void selectBottomTapp(int id, int position, boolean screenOnly) {
        UiActionFactory f = get(UiActionFactory.class);
        // id, position and screenOnly are forwarded unchecked.
        if (f != null) f.selectBottomTapp(id, position, screenOnly);
    }
    @Override
    public void refreshView(int type, boolean clearCache) {
        UiActionFactory f = get(UiActionFactory.class);
        // type and clearCache are forwarded as given.
        if (f != null) f.refreshView(type, clearCache);
    }
}
