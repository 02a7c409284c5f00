/*
 * Gathers the nineteen factory interfaces into one type and adds the method that registers an
 * action callback. Any implementation must provide every method of all nineteen factories plus
 * setActionCallback. That lets one object stand for every native function a call can reach, as
 * BaseCallsInterface's getCallInterface is used throughout the calls.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.factories.ARFactory;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BleDevicesFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.CompassFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.SpotifyFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

import java.util.Map;

/** Every native function a page's call can reach: the union of the factory interfaces. */
public interface All extends ARFactory, AudioFactory, BarforceFactory, BatteryFactory, BeaconFactory, BleDevicesFactory,
        BluetoothFactory, CompassFactory, DataFactory, DialogFactory, GeoLocationFactory, LoginFactory, NFCFactory,
        NetworkFactory, OtaFactory, QRCodeFactory, SpotifyFactory, UIFactory, UiActionFactory {

    /**
     * Registers a callback for one action type; the callback receives a map of string keys to
     * values. The action types are defined by SetActionCallbackCall.
     */
    void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType);
}
