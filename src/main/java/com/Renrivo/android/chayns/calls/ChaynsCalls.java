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
    private final List<Object> factories;

    public ChaynsCalls(ArrayList<Object> factories) {
        this.factories = factories != null ? factories : new ArrayList<>();
    }

    /** The first factory implementing the interface, or null. */
    private <T> T get(Class<T> factoryInterface) {
        for (Object factory : factories) {
            if (factoryInterface.isInstance(factory)) return factoryInterface.cast(factory);
        }
        return null;
    }

    /** The page's action callback goes to the web view through its tapp factory. */
    @Override
    public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType) {
        TappFactory f = get(TappFactory.class);
        if (f != null) f.setActionCallback(callback, actionType);
    }

    // ARFactory
    @Override
    public void openARView(List<OpenARViewCall.Model> p0, int p1, OpenARViewCall.PositionValue p2, boolean p3, OpenARViewCall.GestureSettings p4) {
        ARFactory f = get(ARFactory.class);
        if (f != null) f.openARView(p0, p1, p2, p3, p4);
    }
    @Override
    public void showARModel(android.net.Uri p0, Callback<Integer> p1, Callback<ArrayList<ShowARModelCall.MediaResult>> p2) {
        ARFactory f = get(ARFactory.class);
        if (f != null) f.showARModel(p0, p1, p2);
    }

    // AudioFactory
    @Override
    public boolean isPlayingRadioStream() {
        AudioFactory f = get(AudioFactory.class);
        return f != null ? f.isPlayingRadioStream() : false;
    }
    @Override
    public void startRadioStream() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.startRadioStream();
    }
    @Override
    public void stopRadioStream() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.stopRadioStream();
    }
    @Override
    public void setRadioStreamUrl(String p0) {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.setRadioStreamUrl(p0);
    }
    @Override
    public void setRadioStreamBackgroundPlaying(boolean p0) {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.setRadioStreamBackgroundPlaying(p0);
    }
    @Override
    public void showRadioStreamButton() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.showRadioStreamButton();
    }
    @Override
    public void hideRadioStreamButton() {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.hideRadioStreamButton();
    }
    @Override
    public int getAudioRingerMode() {
        AudioFactory f = get(AudioFactory.class);
        return f != null ? f.getAudioRingerMode() : 0;
    }
    @Override
    public void playSound(String p0, boolean p1, Callback<Void> p2) {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.playSound(p0, p1, p2);
    }
    @Override
    public boolean isSpeechRecognitionAvailable() {
        AudioFactory f = get(AudioFactory.class);
        return f != null ? f.isSpeechRecognitionAvailable() : false;
    }
    @Override
    public void startSpeechRecognition(android.content.Intent p0, Callback<ArrayList<String>> p1) {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.startSpeechRecognition(p0, p1);
    }
    @Override
    public void startTextToSpeech(String p0, String p1) {
        AudioFactory f = get(AudioFactory.class);
        if (f != null) f.startTextToSpeech(p0, p1);
    }

    // BarforceFactory
    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob p0, Callback<BarforcePrintCall.PrintJobResult> p1) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.addPrintJob(p0, p1);
    }
    @Override
    public void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> p0) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.getPrintStatus(p0);
    }
    @Override
    public void getDisplayStorageInfo(Callback<Map<String, Object>> p0) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.getDisplayStorageInfo(p0);
    }
    @Override
    public void setDisplayStorage(int p0, String p1, String p2, boolean p3, String p4, boolean p5, android.graphics.Rect p6, int p7, Callback<BarforceSetDisplayCall.Result> p8) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.setDisplayStorage(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }
    @Override
    public void applyDisplay(Integer p0, String p1, boolean p2, String p3, android.graphics.Rect p4, String p5, int p6, Callback<BarforceSetDisplayCall.Result> p7) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.applyDisplay(p0, p1, p2, p3, p4, p5, p6, p7);
    }
    @Override
    public void openCashDrawer(OpenCashDrawerCall p0, Callback<OpenCashDrawerCall.OpenCashDrawerResult> p1) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.openCashDrawer(p0, p1);
    }
    @Override
    public void setBonPrinterConfig(SetBonPrinterConfigCall p0, Callback<SetBonPrinterConfigCall.BonPrinterConfigCallResult> p1) {
        BarforceFactory f = get(BarforceFactory.class);
        if (f != null) f.setBonPrinterConfig(p0, p1);
    }

    // BatteryFactory
    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        BatteryFactory f = get(BatteryFactory.class);
        return f != null ? f.getBatteryInfo() : null;
    }
    @Override
    public void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> p0) {
        BatteryFactory f = get(BatteryFactory.class);
        if (f != null) f.registerBatteryStatus(p0);
    }

    // BeaconFactory
    @Override
    public boolean isBluetoothAvailable() {
        BeaconFactory f = get(BeaconFactory.class);
        return f != null ? f.isBluetoothAvailable() : false;
    }
    @Override
    public boolean hasBeacons() {
        BeaconFactory f = get(BeaconFactory.class);
        return f != null ? f.hasBeacons() : false;
    }
    @Override
    public void getBeaconHistory(int p0, Callback<ArrayList<Beacon>> p1) {
        BeaconFactory f = get(BeaconFactory.class);
        if (f != null) f.getBeaconHistory(p0, p1);
    }
    @Override
    public ArrayList<Beacon> getBeacons() {
        BeaconFactory f = get(BeaconFactory.class);
        return f != null ? f.getBeacons() : null;
    }

    // BleDevicesFactory
    @Override
    public void assembleViansLock(AssembleViansLockCall p0, Callback<AssembleViansLockCall.AssembleViansLockResult> p1) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.assembleViansLock(p0, p1);
    }
    @Override
    public void sendBleLockAction(BleLockActionCall.BleLockSettings p0, BleLockActionCall.BleLockBooking p1, BleLockActionCall.BleLockActions p2, Callback<BleLockActionCall.BleLockActionResult> p3) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendBleLockAction(p0, p1, p2, p3);
    }
    @Override
    public void sendBleLockActionV2(BleLockActionCallV2 p0, Callback<BleLockActionCall.BleLockActionResult> p1) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendBleLockActionV2(p0, p1);
    }
    @Override
    public void detectBeacons(String[] p0, int p1, boolean p2, String p3, String p4, String p5, String p6) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.detectBeacons(p0, p1, p2, p3, p4, p5, p6);
    }
    @Override
    public void storeIWeechBooking(StoreIWeechBookingCall.IWeechStoredBooking[] p0, StoreIWeechBookingCall.Settings p1, Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> p2) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.storeIWeechBooking(p0, p1, p2);
    }
    @Override
    public void sendIWeechAction(IWeechSendActionCall.IWeechBooking p0, IWeechSendActionCall.IWeechActions p1, Callback<IWeechSendActionCall.IWeechActionResult> p2) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendIWeechAction(p0, p1, p2);
    }
    @Override
    public void getIWeechData(IWeechDataCall.IWeechBooking p0, String[] p1, boolean p2, Callback<IWeechDataCall.IWeechDataResult> p3) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.getIWeechData(p0, p1, p2, p3);
    }
    @Override
    public void getZimoData(ZimoScooterBooking p0, String[] p1, boolean p2, Callback<ZimoGetDataCall.ZimoDataResult> p3) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.getZimoData(p0, p1, p2, p3);
    }
    @Override
    public void requestZimoPermission(Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> p0) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.requestZimoPermission(p0);
    }
    @Override
    public void sendZimoAction(ZimoScooterBooking p0, ZimoSendActionCall.ZimoScooterActions p1, Callback<ZimoSendActionCall.ZimoActionResult> p2) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendZimoAction(p0, p1, p2);
    }
    @Override
    public void sendPsLockAction(PsLockActionCall.PsLockBooking p0, PsLockActionCall.PsLockActions p1, Callback<PsLockActionCall.PsLockActionResult> p2) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendPsLockAction(p0, p1, p2);
    }
    @Override
    public void sendRideDeviceAction(String p0, RideDeviceActionCall.RideDeviceActions p1, Callback<Integer> p2) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.sendRideDeviceAction(p0, p1, p2);
    }
    @Override
    public void assembleRedBearBeacon(Callback<AssembleRedBearBeaconCall.AssembleRedBearBeaconResult> p0, boolean p1, String p2, String p3, boolean p4, String p5) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.assembleRedBearBeacon(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void setBeaconTxPower(Callback<SetBeaconTxPowerCall.SetBeaconTxPowerResult> p0, String p1, int p2, int p3, int p4, int p5) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.setBeaconTxPower(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void heaterControl(HeaterControlCall p0, Callback<HeaterControlCall.HeaterControlResult> p1) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.heaterControl(p0, p1);
    }
    @Override
    public void bikeControl(BikeControlCall p0, Callback<BikeControlCall.BikeControlCallResult> p1) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.bikeControl(p0, p1);
    }
    @Override
    public void mokoPlugControl(Callback<MokoPlugControlCall.MokoPlugControlResult> p0, MokoPlugControlCall.MokoPlugBooking p1, String p2, Boolean p3, Integer p4, Integer p5, boolean p6, boolean p7) {
        BleDevicesFactory f = get(BleDevicesFactory.class);
        if (f != null) f.mokoPlugControl(p0, p1, p2, p3, p4, p5, p6, p7);
    }

    // BluetoothFactory
    @Override
    public boolean isBluetoothEnabled() {
        BluetoothFactory f = get(BluetoothFactory.class);
        return f != null ? f.isBluetoothEnabled() : false;
    }
    @Override
    public void connectBluetoothDevice(String p0, String p1, String p2, Callback<Boolean> p3) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.connectBluetoothDevice(p0, p1, p2, p3);
    }
    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.disconnectBluetoothDevice(p0);
    }
    @Override
    public void scanForBluetoothDevices(Callback<Object> p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.scanForBluetoothDevices(p0);
    }
    @Override
    public void pairBluetoothDevice(String p0, Callback<Boolean> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.pairBluetoothDevice(p0, p1);
    }
    @Override
    public void unpairAllBluetoothDevices(Callback<Boolean> p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.unpairAllBluetoothDevices(p0);
    }
    @Override
    public void unpairBluetoothDevice(String p0, Callback<Boolean> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.unpairBluetoothDevice(p0, p1);
    }
    @Override
    public void stopBluetoothScan() {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.stopBluetoothScan();
    }
    @Override
    public void writeToBluetoothDevice(String p0, Callback<Object> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.writeToBluetoothDevice(p0, p1);
    }
    @Override
    public void getConnectedBluetoothDevice(Callback<Object> p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.getConnectedBluetoothDevice(p0);
    }
    @Override
    public void startBluetoothConnectionListener(boolean p0, Callback<Object> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.startBluetoothConnectionListener(p0, p1);
    }
    @Override
    public void enabledBluetooth(Callback<Boolean> p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.enabledBluetooth(p0);
    }
    @Override
    public void bleScanDevices(boolean p0, String p1, Callback<Object> p2) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.bleScanDevices(p0, p1, p2);
    }
    @Override
    public void bleWifiScan(String p0, Callback<Object> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.bleWifiScan(p0, p1);
    }
    @Override
    public void stopBleWifiScan() {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.stopBleWifiScan();
    }
    @Override
    public void bleConnectWifi(String p0, String p1, int p2, String p3, String p4, String p5, Callback<BleWifiConnectCall.BleConnectWifiCallResponse> p6) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.bleConnectWifi(p0, p1, p2, p3, p4, p5, p6);
    }
    @Override
    public void bleServer(boolean p0, Callback<Object> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.bleServer(p0, p1);
    }
    @Override
    public boolean bleIdentifierAdvertised(Boolean p0) {
        BluetoothFactory f = get(BluetoothFactory.class);
        return f != null ? f.bleIdentifierAdvertised(p0) : false;
    }
    @Override
    public void startBlePersonSearch(boolean p0, Integer p1, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> p2, String p3) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.startBlePersonSearch(p0, p1, p2, p3);
    }
    @Override
    public void getBleDevices(Integer p0, Callback<GetBleDevicesCall.GetBleDevicesRetValue> p1) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.getBleDevices(p0, p1);
    }
    @Override
    public void isBluetoothEnabled(int p0, boolean p1, boolean p2, Callback<BluetoothEnabledCallResponse> p3) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.isBluetoothEnabled(p0, p1, p2, p3);
    }
    @Override
    public void setLanConfigOnBlePeripheral(String p0, boolean p1, String p2, String p3, String p4, String p5, Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse> p6) {
        BluetoothFactory f = get(BluetoothFactory.class);
        if (f != null) f.setLanConfigOnBlePeripheral(p0, p1, p2, p3, p4, p5, p6);
    }

    // CompassFactory
    @Override
    public void getCompassData(boolean p0, int p1, Callback<GetCompassDataCall.CompassData> p2) {
        CompassFactory f = get(CompassFactory.class);
        if (f != null) f.getCompassData(p0, p1, p2);
    }

    // DataFactory
    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getLastPushNotifications() : null;
    }
    @Override
    public GlobalInformation getGlobalInformation() {
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getGlobalInformation() : null;
    }
    @Override
    public void addToCache(List<AddToCacheCall.CacheJobItem> p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.addToCache(p0);
    }
    @Override
    public void removeFromCache(List<String> p0, Boolean p1, Callback<Integer> p2) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.removeFromCache(p0, p1, p2);
    }
    @Override
    public void getCachedFiles(List<String> p0, Callback<List<String>> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.getCachedFiles(p0, p1);
    }
    @Override
    public void getCachedFilesWithHeaders(List<String> p0, Callback<Map<String, Map<String, String>>> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.getCachedFilesWithHeaders(p0, p1);
    }
    @Override
    public void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setCacheProgressCallback(p0);
    }
    @Override
    public void shareContent(android.content.Intent p0, boolean p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.shareContent(p0, p1);
    }
    @Override
    public void getShareImagePath(String p0, Callback<String> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.getShareImagePath(p0, p1);
    }
    @Override
    public ArrayList<String> getSharingApps() {
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getSharingApps() : null;
    }
    @Override
    public void openPDF(String p0, String p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.openPDF(p0, p1);
    }
    @Override
    public void downloadFile(String p0, String p1, String p2, boolean p3) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.downloadFile(p0, p1, p2, p3);
    }
    @Override
    public void uploadFile(String p0, String p1, Callback<FileUploadCall.Response> p2) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.uploadFile(p0, p1, p2);
    }
    @Override
    public PushTokenInformation getPushInformation() {
        DataFactory f = get(DataFactory.class);
        return f != null ? f.getPushInformation() : null;
    }
    @Override
    public void clearBadge() {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.clearBadge();
    }
    @Override
    public void setBadge(int p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setBadge(p0);
    }
    @Override
    public void setSetting(String p0, String p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setSetting(p0, p1);
    }
    @Override
    public void setAppCache(String p0, Object p1, int p2, ArrayList<Integer> p3) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setAppCache(p0, p1, p2, p3);
    }
    @Override
    public void getAppCache(String p0, int p1, Callback<Object> p2) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.getAppCache(p0, p1, p2);
    }
    @Override
    public void updateTapp(int p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.updateTapp(p0);
    }
    @Override
    public void updateAccountData() {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.updateAccountData();
    }
    @Override
    public void setIsChaynsTapp() {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setIsChaynsTapp();
    }
    @Override
    public void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.getTappList(p0);
    }
    @Override
    public void refreshData(int p0, Callback<RefreshDataCall.DATA_TYPE> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.refreshData(p0, p1);
    }
    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE p0, Callback<String> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.takeHiddenPicture(p0, p1);
    }
    @Override
    public void registerShareAttachments(Callback<String> p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.registerShareAttachments(p0);
    }
    @Override
    public void pageChangeListener(boolean p0, ArrayList<Integer> p1, ArrayList<Integer> p2, ArrayList<Integer> p3, Callback<PageChangeListenerCall.PageChangeListenerResponse> p4) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.pageChangeListener(p0, p1, p2, p3, p4);
    }
    @Override
    public void updateChaynsIdArea(int p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.updateChaynsIdArea(p0);
    }
    @Override
    public void updateServerData(int p0) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.updateServerData(p0);
    }
    @Override
    public void saveEvent(String p0, String p1, String p2, int p3, int p4) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.saveEvent(p0, p1, p2, p3, p4);
    }
    @Override
    public void setLastUsedDavidServer(String p0, Callback<String> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.setLastUsedDavidServer(p0, p1);
    }
    @Override
    public void takePictureWithResponse(UploadImageCall.Options p0, Callback<Object> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.takePictureWithResponse(p0, p1);
    }
    @Override
    public void takePictureAndUpload(UploadImageCall.Options p0, Callback<String> p1) {
        DataFactory f = get(DataFactory.class);
        if (f != null) f.takePictureAndUpload(p0, p1);
    }

    // DialogFactory
    @Override
    public void showTimeDialog(long p0, long p1, long p2, boolean p3, String p4, String p5, Callback<Long> p6, int p7) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showTimeDialog(p0, p1, p2, p3, p4, p5, p6, p7);
    }
    @Override
    public void showDateDialog(long p0, long p1, long p2, String p3, String p4, Callback<Long> p5, int p6) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showDateDialog(p0, p1, p2, p3, p4, p5, p6);
    }
    @Override
    public void setDialogHidden(boolean p0) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.setDialogHidden(p0);
    }
    @Override
    public void showDialog(ShowDialogCall.Dialog p0, Callback<ShowDialogCall.ButtonTypes> p1) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showDialog(p0, p1);
    }
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog p0, ArrayList<String> p1, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> p2) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showFBFriendsDialog(p0, p1, p2);
    }
    @Override
    public void showInputDialog(ShowDialogCall.Dialog p0, Callback<ShowInputDialogCall.DialogInputResponse> p1) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showInputDialog(p0, p1);
    }
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog p0, ArrayList<SelectDialogListItem> p1, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> p2) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showSelectDialog(p0, p1, p2);
    }
    @Override
    public void showSnackbar(String p0, int p1, String p2, int p3, String p4, int p5, int p6, boolean p7, int p8, Callback<ShowSnackbarCall.Response> p9) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.showSnackbar(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
    }
    @Override
    public void closeDialog() {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.closeDialog();
    }
    @Override
    public void openDialogWebview(Callback<com.google.gson.JsonObject> p0, boolean p1, boolean p2, boolean p3, String p4, Object p5) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.openDialogWebview(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void closeDialogWebview(Object p0, boolean p1) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.closeDialogWebview(p0, p1);
    }
    @Override
    public void requestRatingDialog(boolean p0, Callback<RequestRatingDialogCall.RequestResult> p1) {
        DialogFactory f = get(DialogFactory.class);
        if (f != null) f.requestRatingDialog(p0, p1);
    }

    // GeoLocationFactory
    @Override
    public void registerGeoLocationChange(boolean p0, Callback<RequestGeoLocationCall.GeoLocation> p1) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        if (f != null) f.registerGeoLocationChange(p0, p1);
    }
    @Override
    public void unregisterGeoLocationChange() {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        if (f != null) f.unregisterGeoLocationChange();
    }
    @Override
    public void registerLocationTracking(int p0, float p1, String p2, LocationTrackingCall.TrackingType p3, int p4) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        if (f != null) f.registerLocationTracking(p0, p1, p2, p3, p4);
    }
    @Override
    public void registerLocationTracking(int p0, float p1, String p2, LocationTrackingCall.TrackingType p3, int p4, Callback<LocationTrackingCall.LocationTrackingResult> p5) {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        if (f != null) f.registerLocationTracking(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void unregisterLocationTracking() {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        if (f != null) f.unregisterLocationTracking();
    }
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        GeoLocationFactory f = get(GeoLocationFactory.class);
        return f != null ? f.getLocationTrackingState() : null;
    }

    // LoginFactory
    @Override
    public boolean isFBLoggedIn() {
        LoginFactory f = get(LoginFactory.class);
        return f != null ? f.isFBLoggedIn() : false;
    }
    @Override
    public boolean isLoggedIn() {
        LoginFactory f = get(LoginFactory.class);
        return f != null ? f.isLoggedIn() : false;
    }
    @Override
    public void login(String p0, Callback<Object> p1) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.login(p0, p1);
    }
    @Override
    public void logout() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.logout();
    }
    @Override
    public void switchAccount(String p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.switchAccount(p0);
    }
    @Override
    public void openTobitSession(String p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.openTobitSession(p0);
    }
    @Override
    public void openTobitSession(String p0, String p1, String p2) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.openTobitSession(p0, p1, p2);
    }
    @Override
    public void requestPermissions(String p0, ArrayList<String> p1, Callback<Boolean> p2) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.requestPermissions(p0, p1, p2);
    }
    @Override
    public void authProviderLogin(AuthProvidersLoginCall.AuthProvider p0, Callback<Object> p1, String[] p2, boolean p3) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.authProviderLogin(p0, p1, p2, p3);
    }
    @Override
    public void logoutUser() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.logoutUser();
    }
    @Override
    public void renewTobitAccessToken() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.renewTobitAccessToken();
    }
    @Override
    public void registerAccessTokenChange(Callback<Object> p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.registerAccessTokenChange(p0);
    }
    @Override
    public void unregisterAccessTokenChange() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.unregisterAccessTokenChange();
    }
    @Override
    public void registerDavidServerChange(Callback<Object> p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.registerDavidServerChange(p0);
    }
    @Override
    public void facebookLogin(String p0, ArrayList<String> p1, Callback<Object> p2) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.facebookLogin(p0, p1, p2);
    }
    @Override
    public void silentFacebookConnect() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.silentFacebookConnect();
    }
    @Override
    public void getGuardedAccounts(Callback<Object> p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.getGuardedAccounts(p0);
    }
    @Override
    public void openOPMTapp(ArrayList<String> p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.openOPMTapp(p0);
    }
    @Override
    public void notifyAutoLoginResult(boolean p0) {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.notifyAutoLoginResult(p0);
    }
    @Override
    public void chaynsLocationBrowserLogin() {
        LoginFactory f = get(LoginFactory.class);
        if (f != null) f.chaynsLocationBrowserLogin();
    }

    // NFCFactory
    @Override
    public boolean isNFCAvailable() {
        NFCFactory f = get(NFCFactory.class);
        return f != null ? f.isNFCAvailable() : false;
    }
    @Override
    public boolean isNFCEnabled() {
        NFCFactory f = get(NFCFactory.class);
        return f != null ? f.isNFCEnabled() : false;
    }
    @Override
    public void enableNFC() {
        NFCFactory f = get(NFCFactory.class);
        if (f != null) f.enableNFC();
    }
    @Override
    public void disableNFC() {
        NFCFactory f = get(NFCFactory.class);
        if (f != null) f.disableNFC();
    }
    @Override
    public void registerNFCRecognition(int p0, boolean p1, String p2, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> p3) {
        NFCFactory f = get(NFCFactory.class);
        if (f != null) f.registerNFCRecognition(p0, p1, p2, p3);
    }
    @Override
    public void scanNFCPersonId(Callback<String> p0) {
        NFCFactory f = get(NFCFactory.class);
        if (f != null) f.scanNFCPersonId(p0);
    }
    @Override
    public void scanNFCRfid(Callback<String> p0, int[] p1) {
        NFCFactory f = get(NFCFactory.class);
        if (f != null) f.scanNFCRfid(p0, p1);
    }

    // NetworkFactory
    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        NetworkFactory f = get(NetworkFactory.class);
        return f != null ? f.getNetworkInfo() : null;
    }
    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> p0) {
        NetworkFactory f = get(NetworkFactory.class);
        if (f != null) f.registerNetworkChange(p0);
    }

    // OtaFactory
    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> p0) {
        OtaFactory f = get(OtaFactory.class);
        if (f != null) f.onRequestOtaPermissions(p0);
    }
    @Override
    public void setOtaServerTime(Long p0) {
        OtaFactory f = get(OtaFactory.class);
        if (f != null) f.setOtaServerTime(p0);
    }
    @Override
    public void executeOtaCommand(Integer p0, OtaSendCommandCall.OtaVehicleBooking p1, OtaSendCommandCall.OtaSettings p2, Callback<OtaSendCommandCall.OtaCommandResult> p3) {
        OtaFactory f = get(OtaFactory.class);
        if (f != null) f.executeOtaCommand(p0, p1, p2, p3);
    }

    // QRCodeFactory
    @Override
    public void openSlidingQRScanner(boolean p0, Object p1) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.openSlidingQRScanner(p0, p1);
    }
    @Override
    public void slidingScanQRCode(SlidingQRScanCall.CameraType p0, Callback<QRScanCall.QRScanCallResponse> p1, boolean p2, boolean p3) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.slidingScanQRCode(p0, p1, p2, p3);
    }
    @Override
    public void showOPMQRCode() {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.showOPMQRCode();
    }
    @Override
    public void detectQRCode(Callback<QRScanCall.QRScanCallResponse> p0, String p1) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.detectQRCode(p0, p1);
    }
    @Override
    public void scanQRCode(QRScanCall.CameraType p0, Callback<QRScanCall.QRScanCallResponse> p1, int p2, boolean p3, boolean p4, boolean p5, String p6, String p7, boolean p8, boolean p9, boolean p10, String p11, QRScanCall.CodeType p12, int[] p13) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.scanQRCode(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
    }
    @Override
    public void generateQRCode(String p0, Callback<String> p1) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.generateQRCode(p0, p1);
    }
    @Override
    public void hiddenQRScan(boolean p0, QRScanCall.CameraType p1, Callback<String> p2) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.hiddenQRScan(p0, p1, p2);
    }
    @Override
    public void showQRCode(String p0) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.showQRCode(p0);
    }
    @Override
    public void transparencyBarcodeScan(QRScanCall.CameraType p0, Callback<TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse> p1, boolean p2, boolean p3, QRScanCall.CodeType p4, int[] p5) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.transparencyBarcodeScan(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> p0) {
        QRCodeFactory f = get(QRCodeFactory.class);
        if (f != null) f.checkConnectedQrCodeScanner(p0);
    }

    // SpotifyFactory
    @Override
    public void pauseSpotify() {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.pauseSpotify();
    }
    @Override
    public void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.setSpotifyStateCallback(p0);
    }
    @Override
    public void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.setSpotifyErrorCallback(p0);
    }
    @Override
    public void playSpotify(String p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.playSpotify(p0);
    }
    @Override
    public void initSpotify(String p0, String p1, boolean p2, boolean p3, String p4, String p5, Callback<Integer> p6) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.initSpotify(p0, p1, p2, p3, p4, p5, p6);
    }
    @Override
    public void modifySpotifyQueue(String p0, Boolean p1) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.modifySpotifyQueue(p0, p1);
    }
    @Override
    public void setSpotifyFadeDuration(long p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.setSpotifyFadeDuration(p0);
    }
    @Override
    public void performLogout() {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.performLogout();
    }
    @Override
    public void resumeSpotify() {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.resumeSpotify();
    }
    @Override
    public void getSpotifyPlaybackFocus() {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.getSpotifyPlaybackFocus();
    }
    @Override
    public void getSpotifyStatus() {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.getSpotifyStatus();
    }
    @Override
    public void removeItemsFromLibrary(ArrayList<String> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.removeItemsFromLibrary(p0);
    }
    @Override
    public void addItemsToLibrary(ArrayList<String> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.addItemsToLibrary(p0);
    }
    @Override
    public void getLibrary(Callback<ArrayList<String>> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.getLibrary(p0);
    }
    @Override
    public void configureOfflineLists(String p0, String p1) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.configureOfflineLists(p0, p1);
    }
    @Override
    public void forceRenewSpotifyToken(Callback<SpotifyForceRenewToken.TokenInfo> p0) {
        SpotifyFactory f = get(SpotifyFactory.class);
        if (f != null) f.forceRenewSpotifyToken(p0);
    }

    // UIFactory
    @Override
    public void forceRerenderWebview() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.forceRerenderWebview();
    }
    @Override
    public void setBottomTapps(ArrayList<com.Renrivo.android.chayns.api.models.Tapp> p0, int p1, SetBottomTappsCall.IconStyle p2) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setBottomTapps(p0, p1, p2);
    }
    @Override
    public void hideCaptionButton() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.hideCaptionButton();
    }
    @Override
    public void setSettingsRadio(int p0, int p1, int p2, String p3, float p4, int p5, int p6) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setSettingsRadio(p0, p1, p2, p3, p4, p5, p6);
    }
    @Override
    public void showCaptionButton(String p0, Callback<Void> p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showCaptionButton(p0, p1);
    }
    @Override
    public void showAppInfo() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showAppInfo();
    }
    @Override
    public void setScreenOrientation(int p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setScreenOrientation(p0);
    }
    @Override
    public void saveScreenOrientation(int p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.saveScreenOrientation(p0);
    }
    @Override
    public int getScreenOrientation() {
        UIFactory f = get(UIFactory.class);
        return f != null ? f.getScreenOrientation() : 0;
    }
    @Override
    public void onBackButtonPressed() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.onBackButtonPressed();
    }
    @Override
    public void openCommunicationActivity(String p0, String p1, boolean p2, Intercom.IntercomHeader p3, boolean p4, String p5, String p6, Callback<String> p7, Object p8) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.openCommunicationActivity(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }
    @Override
    public void removeOldPromotion(Callback<Void> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.removeOldPromotion(p0);
    }
    @Override
    public void playPromotion(String p0, boolean p1, boolean p2, boolean p3, Callback<PlayPromotionCall.PlayPromotionRetValue> p4) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.playPromotion(p0, p1, p2, p3, p4);
    }
    @Override
    public void setDisplayBrightness(Integer p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setDisplayBrightness(p0);
    }
    @Override
    public void setKeepScreenOn(boolean p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setKeepScreenOn(p0);
    }
    @Override
    public int getSavedScreenOrientation() {
        UIFactory f = get(UIFactory.class);
        return f != null ? f.getSavedScreenOrientation() : 0;
    }
    @Override
    public void showInteractionIndicator(int p0, int p1, boolean p2, String p3, String p4, Callback<Void> p5) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showInteractionIndicator(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void hideInteractionIndicator() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.hideInteractionIndicator();
    }
    @Override
    public void startInternalActivity(int p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.startInternalActivity(p0);
    }
    @Override
    public void getRadioInfo(Callback<GetRadioInfoCall.GetRadioInfoRetValue> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.getRadioInfo(p0);
    }
    @Override
    public void startScreenBlinker(boolean p0, ArrayList<Integer> p1, int p2, String p3, Callback<Object> p4) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.startScreenBlinker(p0, p1, p2, p3, p4);
    }
    @Override
    public void openSettingsActivity(Callback<Boolean> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.openSettingsActivity(p0);
    }
    @Override
    public void showWaitCursor(boolean p0, Long p1, String p2, Integer p3, String p4, long p5) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showWaitCursor(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void setCurrentPromotionSettings(String p0, SetCurrentPromotionSettingsCall.PromotionAnimation p1, ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> p2, Boolean p3, Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> p4) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.setCurrentPromotionSettings(p0, p1, p2, p3, p4);
    }
    @Override
    public void registerBackButtonClick(Callback<Void> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.registerBackButtonClick(p0);
    }
    @Override
    public void unregisterBackButtonClick() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.unregisterBackButtonClick();
    }
    @Override
    public void registerRefreshRequest(Callback<Void> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.registerRefreshRequest(p0);
    }
    @Override
    public void registerSetAdminSwitch(Callback<Integer> p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.registerSetAdminSwitch(p0);
    }
    @Override
    public void toggleTitleImage(boolean p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.toggleTitleImage(p0);
    }
    @Override
    public void showFABButton(String p0, int p1, String p2, String p3, String p4, UpdateFloatingActionButtonCall.Progress p5, UpdateFloatingActionButtonCall.FAB_POSITION p6, int p7, Callback<Void> p8, String p9) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showFABButton(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
    }
    @Override
    public void hideFABButton() {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.hideFABButton();
    }
    @Override
    public void showTutorial(Long p0, Boolean p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showTutorial(p0, p1);
    }
    @Override
    public void disableSwipeBackGesture(Callback<Void> p0, boolean p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.disableSwipeBackGesture(p0, p1);
    }
    @Override
    public void scanDocument(boolean p0, ScanDocumentCall.DirectExport p1, Callback<String> p2) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.scanDocument(p0, p1, p2);
    }
    @Override
    public void storageRequest(boolean p0, Callback<Integer> p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.storageRequest(p0, p1);
    }
    @Override
    public void showToast(String p0, String p1, String p2, String p3, ShowToast.ToastTypes p4, boolean p5, boolean p6, boolean p7, boolean p8, long p9, String p10, String p11) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.showToast(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11);
    }
    @Override
    public void requestPermission(RequestPermissionCall.PERMISSIONS p0, Callback<Boolean> p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.requestPermission(p0, p1);
    }
    @Override
    public void orientationListener(int p0, boolean p1, Callback<OrientationListenerCall.OrientationInfo> p2) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.orientationListener(p0, p1, p2);
    }
    @Override
    public void isPermissionGranted(IsPermissionGrantedCall.PERMISSIONS p0, Callback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse> p1) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.isPermissionGranted(p0, p1);
    }
    @Override
    public void enableOfflineSnackbar(boolean p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.enableOfflineSnackbar(p0);
    }
    @Override
    public void enablePTR(boolean p0) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.enablePTR(p0);
    }
    @Override
    public void geoLocationRequest(boolean p0, boolean p1, Callback<Boolean> p2) {
        UIFactory f = get(UIFactory.class);
        if (f != null) f.geoLocationRequest(p0, p1, p2);
    }
    @Override
    public boolean isPTREnabled() {
        UIFactory f = get(UIFactory.class);
        return f != null ? f.isPTREnabled() : false;
    }

    // UiActionFactory
    @Override
    public void selectAlbumById(long p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectAlbumById(p0);
    }
    @Override
    public void selectAlbumByName(String p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectAlbumByName(p0);
    }
    @Override
    public void selectTappById(int p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectTappById(p0, p1);
    }
    @Override
    public void selectTappByName(String p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectTappByName(p0, p1);
    }
    @Override
    public void selectTappByShowName(String p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectTappByShowName(p0, p1);
    }
    @Override
    public void selectTappByPositition(int p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectTappByPositition(p0, p1);
    }
    @Override
    public void selectTapp(com.Renrivo.android.chayns.api.models.Tapp p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectTapp(p0, p1);
    }
    @Override
    public void showImageViewer(int p0, ArrayList<String> p1, ArrayList<ShowPictureCall.PictureItem> p2) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.showImageViewer(p0, p1, p2);
    }
    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData p0, boolean p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.closeCurrentView(p0, p1);
    }
    @Override
    public void removeSubTapp(int p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.removeSubTapp(p0);
    }
    @Override
    public void closeCurrentView() {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.closeCurrentView();
    }
    @Override
    public void createOrUpdateSubTapp(Tapp p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.createOrUpdateSubTapp(p0);
    }
    @Override
    public void createTappShortcut(String p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.createTappShortcut(p0, p1);
    }
    @Override
    public void createShortcut(String p0, Integer p1, String p2, String p3, String p4) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.createShortcut(p0, p1, p2, p3, p4);
    }
    @Override
    public void openExternalUrl(String p0, boolean p1, boolean p2) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.openExternalUrl(p0, p1, p2);
    }
    @Override
    public void openExternalUrl(String p0, String p1, int p2, String p3, String p4, boolean p5, Boolean p6, String p7, String p8) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.openExternalUrl(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }
    @Override
    public void openInternalURL(String p0, String p1, boolean p2, ShowInternalURL.TYPE p3, ShowInternalURL.ANIMATION p4, Callback<String> p5, boolean p6, boolean p7, boolean p8) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.openInternalURL(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }
    @Override
    public void showVideo(String p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.showVideo(p0);
    }
    @Override
    public void vibrate(long[] p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.vibrate(p0);
    }
    @Override
    public void showMyChaynsNotificationsDialog(String p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.showMyChaynsNotificationsDialog(p0, p1);
    }
    @Override
    public void enableAdminSwitch(boolean p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.enableAdminSwitch(p0);
    }
    @Override
    public void changeBottomMenuItemIcon(int p0, String p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.changeBottomMenuItemIcon(p0, p1);
    }
    @Override
    public void openPhoneSettings() {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.openPhoneSettings();
    }
    @Override
    public void screenshot(boolean p0, Callback<ScreenshotCall.Result> p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.screenshot(p0, p1);
    }
    @Override
    public void screencast(Callback<ScreencastCall.Result> p0, boolean p1, boolean p2, boolean p3, String p4, String p5) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.screencast(p0, p1, p2, p3, p4, p5);
    }
    @Override
    public void selectSmartClient(String p0, String p1, String p2, String p3) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectSmartClient(p0, p1, p2, p3);
    }
    @Override
    public void selectSmartClientEntry(String p0) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectSmartClientEntry(p0);
    }
    @Override
    public void selectBottomTapp(int p0, int p1, boolean p2) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.selectBottomTapp(p0, p1, p2);
    }
    @Override
    public void refreshView(int p0, boolean p1) {
        UiActionFactory f = get(UiActionFactory.class);
        if (f != null) f.refreshView(p0, p1);
    }
}
