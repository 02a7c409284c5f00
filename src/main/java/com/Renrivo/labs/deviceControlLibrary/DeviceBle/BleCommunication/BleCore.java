/*
 * Wraps the default Bluetooth adapter and the system BluetoothManager for one client and listens
 * for adapter on/off broadcasts. When the adapter turns off, it stops the client's scan, reports
 * BLUETOOTH_TURNED_OFF through the client's callback and then drops the connection with
 * clearConnection false. When the adapter turns on, it only reports BLUETOOTH_TURNED_ON. The
 * receiver is registered in the constructor and stays registered until unregisterReceiver() is
 * called.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

public class BleCore
{
    private String TAG = BaseUtil.createTag(BleCore.class);

    private final BleClient bleClient;
    private final BluetoothAdapter btAdapter;
    private BluetoothManager btManager;


    /**
     * Failures in the manager lookup and in receiver registration are only logged, so the object
     * is still built; btManager may then stay null, and no state broadcasts arrive.
     */
    BleCore(BleClient bleClient)
    {
        this.bleClient = bleClient;
        this.btAdapter = BluetoothAdapter.getDefaultAdapter();

        try
        {
            this.btManager = (BluetoothManager) bleClient.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        } catch (Exception e)
        {
            LogUtil.Companion.e(TAG, e, "get btManager error");
        }

        try {
            // This needs the client's Context already set, which BleClient does before it creates
            // this object.
            bleClient.getContext().registerReceiver(btStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        } catch (Exception e)
        {
            LogUtil.Companion.w(TAG, e, "registerReceiver() btStateReceiver error");
        }
    }

    /**
     * Exceptions here, such as unregistering a receiver that was never registered or was already
     * removed, are logged and swallowed.
     */
    public void unregisterReceiver()
    {
        try {
            bleClient.getContext().unregisterReceiver(btStateReceiver);
        } catch (Exception e)
        {
            LogUtil.Companion.w(TAG, e, "unregisterReceiver() btStateReceiver error");
        }
    }

    BluetoothAdapter getBtAdapter() { return this.btAdapter; }

    public boolean btIsOn()
    {
        return btAdapter.isEnabled();
    }

    BluetoothManager getBtManager() { return this.btManager; }

    private BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null) return;
            try
            {
                String action = intent.getAction();
                if(action == null) return;
                if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
                {
                    // A missing EXTRA_STATE gives -1, which matches neither branch, so the
                    // broadcast is ignored; the intermediate turning-on and turning-off states are
                    // ignored too.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if(state == BluetoothAdapter.STATE_OFF)
                    {
                        LogUtil.Companion.v(TAG, "btStateReceiver - onReceive -- BT is off");
                        bleClient.getBleScanner().stopScan();
                        bleClient.getBleCallback().onUpdate(null, BleIntentType.BLUETOOTH_TURNED_OFF);
                        // Scanning stops and listeners are told before the connection is torn
                        // down; false is passed here, where end() passes true.
                        bleClient.disconnect(false);
                    }
                    else if(state == BluetoothAdapter.STATE_ON)
                    {
                        LogUtil.Companion.v(TAG, "btStateReceiver - onReceive -- BT is on");
                        bleClient.getBleCallback().onUpdate(null, BleIntentType.BLUETOOTH_TURNED_ON);
                    }
                }
            }
            catch (Exception e)
            {
                LogUtil.Companion.e(TAG, e, "btStateReceiver - error in onReceive");
            }
        }
    };
}
