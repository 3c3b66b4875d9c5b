/*
 * Wraps a BluetoothAdapter that may be null. It answers whether Bluetooth exists, whether it is
 * on, and whether a bonded device with one fixed name is present, and it can ask the user to turn
 * Bluetooth on. isConnected calls isSupported before isOpen, so a null adapter yields false
 * instead of reaching isEnabled.
 */
package com.welvanex.pac.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

public class BluetoothController {
    /*
     * ============================================================
	 * other fields
	 * ============================================================
	 */
    private BluetoothAdapter adapter;

    /*
     * ============================================================
     * constructor
     * ============================================================
     */
    public BluetoothController(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }
    /*
     * ============================================================
     * methods
     * ============================================================
     */

    /**
     * 是否支持蓝牙
     */
    public boolean isSupported() {
        // A null adapter is the only case this class treats as unsupported.
        if (adapter == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 蓝牙是否打开
     */
    public boolean isOpen() {
        // Needs a non-null adapter, so check isSupported() first.
        if (adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开蓝牙
     */
    public void open(Context context) {
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starts the system enable-Bluetooth request; the extra carries a discoverable duration of
        // 300.
        enabler.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        context.startActivity(enabler);
    }

    /**
     * 判断连接是否成功
     */
    public boolean isConnected() {
        // The short-circuit order matters: isOpen is reached only after isSupported has confirmed
        // a non-null adapter.
        if (!isSupported() || !isOpen()) {
            return false;
        } else {
            // This checks pairing records, not a live link. The first bonded device whose name
            // matches exactly and whose state is BOND_BONDED gives true; no bonded devices, or no
            // match, gives false.
            if (adapter.getBondedDevices() != null && adapter.getBondedDevices().size() > 0) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    // These calls go through LogUtil, whose log method is empty, so nothing is
                    // printed.
                    LogUtil.e("name: " + device.getName());
                    LogUtil.e("address: " + device.getAddress());
                    LogUtil.e("state: " + device.getBondState());
                    if ("DATAMAX-M5".equals(device.getName()) && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }
}
