/*
 * Collects integer result codes for Bluetooth lock operations as named constants: connection state
 * changes (1, 2), parse failure (11), operation outcomes in the 251–256 range, signal failures
 * 5001–5006 and 6001–6002, link loss and timeout 1222–1224, and feature or NFC card errors. Every
 * value is distinct, so each code maps back to exactly one name.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models;

/**
 * All members are static final int constants with literal values, so Java inlines them into
 * calling classes at compile time; after changing a value, recompile every class that uses it.
 */
public class BluetoothErrorCode {
    /**
     * 蓝牙解析结果失败
     */
    public final static int BluetoothResolveError = 11;
    /**
     * 蓝牙连接状态变为已连接
     */
    public final static int BluetoothConnectSuccess = 1;
    /**
     * 蓝牙连接状态变为未连接
     */
    public final static int BluetoothConnectFail = 2;
    /**
     * 发送信号失败
     */
    public final static int BluetoothSignalFailS = 5001;
    /**
     * 发送信号失败
     */
    public final static int BluetoothSignalFailA = 5002;
    /**
     * //信号失败标识
     */
    public final static int BluetoothSignalFailM = 5003;
    /**
     * //信号失败-等待时间过长，相应码帧不是fd則表示异常
     */
    public final static int BluetoothSignalFailD = 5004;
    /**
     * //信号失败-用户已满
     */
    public final static int BluetoothSignalFailUserFull = 5005;
    /**
     * 信号失败标识-解锁失败(一次性开锁码镂空)
     */
    public final static int BluetoothSignalFailX = 5006;
    /**
     * 6001 and 6002 form a range of their own, separate from the 500x signal-failure codes above.
     */
    public final static int BluetoothSignalFailALL = 6001;
    public final static int BluetoothSignalFailFailk = 6002;
    /**
     * 蓝牙前缀
     */
    public final static int BluetoothOperationErrorCodeType = 500;
    /**
     * 功能暂不支持
     */
    public final static int BluetoothFunctionTempUnsupport = 3010;
    /**
     * k操作NFC卡添加错误
     */
    public final static int BluetoothOperationNFCCardAddError = 7511;
    /**
     * k操作NFC卡添加满
     */
    public final static int BluetoothOperationNFCCardAddFull = 7512;
    /**
     * 蓝牙操作中
     */
    public final static int BluetoothOperationSuccess = 251;
    /**
     * 蓝牙失败
     */
    public final static int BluetoothOperationFail = 252;
    /**
     * 蓝牙接收错误
     */
    public final static int BluetoothReceiveError = 253;
    /**
     * 蓝牙数据错误
     */
    public final static int BluetoothDataError = 255;
    /**
     * 蓝牙不可用
     */
    public final static int BluetoothDisable = 256;
    /**
     * 功能暂不支持
     */
    public final static int NotSupported = 10000;
    /**
     * 蓝牙连接断开
     */
    public static final int Bluetooth_BLECLOSED = 1222;
    /**
     * 蓝牙连接断开
     */
    public static final int Bluetooth_BLEDISCONNECT = 1223;
    /**
     * 蓝牙连接超时
     */
    public static final int Bluetooth_BLETIMEOUT = 1224;

}
