/*
 * Keeps a list of scanned Bluetooth devices for a ListView, with per-address maps of the latest
 * RSSI, name and type that addDevice fills. Rows are keyed by address: a device is appended only
 * the first time its address appears, and later calls only replace its map entries. getView reads
 * those maps to fill the two lines of the system two-line row.
 */
package com.zallelin.nologin.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Scanned bands, one row per address: name, then type and RSSI
public class ScanDeviceAdapter extends BaseAdapter {

	private final Context context;
	private final List<BluetoothDevice> devices;
	/**
	 * All three maps are keyed by device address. clear empties only the device list, so these
	 * maps keep their entries, which addDevice overwrites when an address returns.
	 */
	private final Map<String, Integer> rssis = new HashMap<String, Integer>();
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, String> types = new HashMap<String, String>();

	public ScanDeviceAdapter(Context context, List<BluetoothDevice> devices) {
		this.context = context;
		// A null list is replaced by an empty one, while a list that is given is used directly, so
		// rows added here also appear in the caller's list.
		this.devices = devices == null ? new ArrayList<BluetoothDevice>() : devices;
	}

	public void clear() {
		devices.clear();
		notifyDataSetChanged();
	}

	// a device seen again updates its row
	public void addDevice(BluetoothDevice device, int rssi, String name, String deviceType) {
		String address = device.getAddress();
		if (indexOf(address) < 0) {
			devices.add(device);
		}
		rssis.put(address, rssi);
		names.put(address, name);
		types.put(address, deviceType);
		notifyDataSetChanged();
	}

	/**
	 * Linear search by address that returns -1 when the address is absent; addDevice appends only
	 * on -1.
	 */
	private int indexOf(String address) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getAddress().equals(address)) {
				return i;
			}
		}
		return -1;
	}

	public String getName(BluetoothDevice device) {
		return names.get(device.getAddress());
	}

	public String getDeviceType(BluetoothDevice device) {
		return types.get(device.getAddress());
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The second line is the views_rssi string formatted with the type first and then the
		// RSSI.
		String address = getItem(position).getAddress();
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(address));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(context.getString(R.string.views_rssi, types.get(address), rssis.get(address)));
		return convertView;
	}
}
