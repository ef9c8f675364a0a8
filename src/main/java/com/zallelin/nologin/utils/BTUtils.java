/*
 * Reports whether the device is among the system's GATT connections; BluetoothDevice equality
 * compares addresses.
 */
package com.zallelin.nologin.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BTUtils {
	public static boolean isBluetoothConnected(BluetoothDevice device, Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getConnectedDevices(BluetoothProfile.GATT).contains(device);
	}
}
