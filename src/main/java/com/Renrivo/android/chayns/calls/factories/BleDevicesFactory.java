/*
 * Declares the Bluetooth device operations behind the locks, beacons, scooters, heaters, bikes and
 * plugs calls. Nearly every method reports back through a Callback typed with a result class
 * nested in its call class. detectBeacons is the exception: it has no callback parameter, so
 * nothing flows back through this method. Parameter order is not uniform across the methods, so
 * check each signature before adding an implementation.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AssembleRedBearBeaconCall;
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall;
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCallV2;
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

public interface BleDevicesFactory {

    void assembleViansLock(final AssembleViansLockCall assembleViansLockCall, final Callback<AssembleViansLockCall.AssembleViansLockResult> callback);

    /**
     * Receives settings, booking and action as separate arguments. The V2 variant takes the whole
     * call object but reports the same BleLockActionResult type.
     */
    void sendBleLockAction(BleLockActionCall.BleLockSettings settings, BleLockActionCall.BleLockBooking booking, BleLockActionCall.BleLockActions action, Callback<BleLockActionCall.BleLockActionResult> callback);

    void sendBleLockActionV2(BleLockActionCallV2 call, Callback<BleLockActionCall.BleLockActionResult> callback);

    /**
     * Takes no callback. The scan duration is given in seconds, and abortOnFirstModuleFound lets
     * the scan end early.
     */
    void detectBeacons(String[] modulesToScanFor, int secondsToScan, boolean abortOnFirstModuleFound, String dataUrl, String protocol, String notificationTitle, String notificationText);

    void storeIWeechBooking(StoreIWeechBookingCall.IWeechStoredBooking[] bookings, StoreIWeechBookingCall.Settings settings, Callback<StoreIWeechBookingCall.StoreIWeechBookingResponse> callback);

    void sendIWeechAction(IWeechSendActionCall.IWeechBooking booking, IWeechSendActionCall.IWeechActions action, Callback<IWeechSendActionCall.IWeechActionResult> callback);

    /**
     * With abortOnDefect set, the data request may stop before every listed module has been read.
     */
    void getIWeechData(IWeechDataCall.IWeechBooking booking, String[] modules, boolean abortOnDefect, Callback<IWeechDataCall.IWeechDataResult> cb);

    /**
     * Uses the shared ZimoScooterBooking data type rather than a class nested in a call, and
     * sendZimoAction takes the same booking type.
     */
    void getZimoData(ZimoScooterBooking zimoScooterBooking, String[] modules, boolean abortOnDefect, Callback<ZimoGetDataCall.ZimoDataResult> cb);

    void requestZimoPermission(Callback<ZimoScooterRequestPermissionCall.RequestPermissionsResult> cb);

    void sendZimoAction(ZimoScooterBooking zimoScooterBooking, ZimoSendActionCall.ZimoScooterActions action, Callback<ZimoSendActionCall.ZimoActionResult> cb);

    void sendPsLockAction(PsLockActionCall.PsLockBooking booking, PsLockActionCall.PsLockActions action, Callback<PsLockActionCall.PsLockActionResult> callback);

    /**
     * The booking-like input is a raw String, and the result arrives as a bare Integer.
     */
    void sendRideDeviceAction(String data,RideDeviceActionCall.RideDeviceActions actions,Callback<Integer> cb);

    /**
     * Takes the callback first, unlike most methods here. The last two parameters concern API
     * tests and a device serial.
     */
    void assembleRedBearBeacon(Callback<AssembleRedBearBeaconCall.AssembleRedBearBeaconResult> cb,boolean isRemote, String mac, String deviceName,boolean isApiTest,String mocDeviceSn);

    /**
     * Also takes the callback first. The timeout is given explicitly in milliseconds, while
     * detectBeacons counts in seconds.
     */
    void setBeaconTxPower(Callback<SetBeaconTxPowerCall.SetBeaconTxPowerResult> cb,String mac, int major, int minor,int txPowerIndex,int timeoutInMs);

    void heaterControl(HeaterControlCall heaterControlCall, Callback<HeaterControlCall.HeaterControlResult> callback);

    void bikeControl(BikeControlCall bikeControlCall, Callback<BikeControlCall.BikeControlCallResult> callback);

    /**
     * powerState, countdownDelay and pinDuration are boxed types and can be null, while keepAlive
     * and isServiceMode are primitives and always carry a value.
     */
    void mokoPlugControl(Callback<MokoPlugControlCall.MokoPlugControlResult> callback,
                         MokoPlugControlCall.MokoPlugBooking booking,
                         String action,
                         Boolean powerState,
                         Integer countdownDelay,
                         Integer pinDuration,
                         boolean keepAlive,
                         boolean isServiceMode);


}
