/*
 * Requests and checks a fixed set of permissions for the client, and remembers the request code of
 * its last request so an activity can tell which permission result belongs to the client. The
 * grant check reads the client's Context. It treats API 22 and below as granted, because those
 * releases grant permissions at install time.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

public class BlePermission
{
    private static final String TAG = BaseUtil.createTag(BlePermission.class);
    private static final String[] REQUIRED_PERMISSIONS =  new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Starts at -1 and is replaced by each requestPermissions() call, so only the most recent code
     * is recognised.
     */
    private int requestPermissionCode;
    private final BleClient bleClient;

    BlePermission(BleClient bleClient)
    {
        this.bleClient = bleClient;
        this.requestPermissionCode = -1;
    }

    /**
     * Returns true once the request has been handed to the system, not when the permissions are
     * granted; the answer comes later through the activity's onRequestPermissionsResult. The code
     * is stored before the call, so it is kept even if the call throws.
     */
    public boolean requestPermissions(Activity mActivity, int requestCode)
    {
        try
        {
            this.requestPermissionCode = requestCode;
            ActivityCompat.requestPermissions(mActivity, getRequiredPermissions(), requestCode);
            return true;
        }
        catch (Exception e)
        {
            LogUtil.Companion.e(TAG, e, "requestPermissions - Exception, sdk version: " + Build.VERSION.SDK_INT);
        }
        return false;
    }

    /**
     * Returns a list of permissions strings needed to use the BleClient
     * INTERNET, BLUETOOTH, BLUETOOTH_ADMIN, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION
     * This have to be granted at time of application
     * @return list of permissions needed
     */
    public String[] getRequiredPermissions()
    {
        return REQUIRED_PERMISSIONS;
    }

    /**
     * Use to test if an activity.onRequestPermissionsResult is for the BleClient
     * @param requestCode result request code
     * @return true if is ble client result request false if not
     */
    public boolean isBleClientPermissionResult(int requestCode)
    {
        return this.requestPermissionCode == requestCode;
    }


    /**
     * Stops at the first permission that is not granted and returns false. If the check itself
     * throws, the error is logged and true is returned, the same result as when every permission
     * is granted.
     */
    public boolean allPermissionGranted()
    {
        try {
            if(Build.VERSION.SDK_INT <= 22)
            {
                LogUtil.Companion.d(TAG, "check allPermissionGranted, no check because sdk version to small", LogUtil.Companion.createLogData("version: " + Build.VERSION.SDK_INT + " <= 22"));
                return true;
            }
            for(String permission: getRequiredPermissions())
            {
                if(ContextCompat.checkSelfPermission(bleClient.getContext(), permission) != PackageManager.PERMISSION_GRANTED)
                {
                    LogUtil.Companion.i(TAG, "check allPermissionGranted, permission denied", LogUtil.Companion.createLogData("denied permission = " + permission));
                    return false;
                }
            }
        } catch (Exception e)
        {
            LogUtil.Companion.e(TAG, e, "check allPermissionGranted error");
        }
        return true;
    }
}
