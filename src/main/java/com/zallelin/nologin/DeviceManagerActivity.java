/*
 * Lets the user pick a Bluetooth LE bracelet from a scan list and hands the choice back to the
 * caller. onCreate starts a scan, which startScan stops after 20 seconds. After 10 seconds,
 * onCreate swaps in a not-found panel if nothing was listed. mLeScanCallback filters each
 * advertisement, classifies it into a device type string and adds it to deviceAdapter. Tapping a
 * row stops the scan, stores address, name and type in shared preferences and Common.userInfo, and
 * finishes with the BluetoothDevice in a RESULT_OK intent. startConnect connects through the
 * shared HomeActivity.mDevice under a 20-second timeout posted to watchDogs, and onDestroy tears
 * down the dialog and both handlers.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private BluetoothAdapter mBluetoothAdapter;
    private ScanDeviceAdapter deviceAdapter;
    ListView lv;
    Button btn;
    private SharePrefenceUtils spUtils;
    /**
     * Keys under which the chosen device's name and type are written to the shared preferences
     * file.
     */
    private String DEVICE_NAME = "device_name";
    private String DEVICE_TYPE = "device_type";
    private String DEVICE_CHANGE = "device_change";

    /**
     * Runs the delayed stop-scan and not-found checks on the main thread; onDestroy clears all its
     * pending callbacks.
     */
    Handler mHandler = new Handler();
    ProgressDialog progressDialog;
    LinearLayout ll_deviceList;
    LinearLayout ll_notFound;
    ImageView iv_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        spUtils = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
        //=====重设置该界面的宽高========
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();        //生成一个数值继承当前对象属性
        params.gravity = Gravity.CENTER;  //重置Gravity属性
        params.height = (int) (height * 0.6f);
        params.width = (int) (width * 0.85f);
        getViews();
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // Adapter starts empty; devices arrive only through the scan callback.
        deviceAdapter = new ScanDeviceAdapter(this, null);
        lv.setAdapter(deviceAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        startScan(true);
        // Ten seconds in, an empty list means nothing passed the filters, so scanning stops and
        // the not-found panel replaces the list; if any device was found, the list stays and the
        // 20-second stop still applies.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceAdapter.getCount() == 0) {
                    startScan(false);
                    ll_deviceList.setVisibility(View.GONE);
                    ll_notFound.setVisibility(View.VISIBLE);
                }
            }
        }, 10000);

    }

    /**
     * True while an LE scan is running; startConnect reads it so it only stops a scan that is
     * active.
     */
    boolean isScanning = false;

    /**
     * With true, clears the list, starts scanning and schedules a stop 20 seconds later; with
     * false, stops at once. Each true call posts its own stop, so a restart within 20 seconds is
     * ended by the earlier call's timer.
     */
    private void startScan(boolean isOpen) {
        if (isOpen) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    isScanning = false;
                }
            }, 20000);// 20秒后停止搜索
            // Clearing before starting keeps entries from a previous scan out of the new list.
            deviceAdapter.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }


    }

    private void getViews() {
        lv = (ListView) findViewById(R.id.deviceManager_lv);
        lv.setOnItemClickListener(this);
        btn = (Button) findViewById(R.id.deviceManager_btn);
        // The bottom button stops scanning and closes without setting a result, so the caller
        // receives RESULT_CANCELED.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startScan(false);
                finish();
            }
        });
        ll_deviceList = (LinearLayout) findViewById(R.id.deviceManager_ll1);
        ll_notFound = (LinearLayout) findViewById(R.id.deviceManager_ll_notfound);
        iv_close = (ImageView) findViewById(R.id.deviceManager_iv_close);
        // The close icon finishes directly; the scan is then stopped in onDestroy.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (progressDialog != null) {
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
        }
        // The scan is stopped here, since closing or going back leaves it running, and the pending
        // stop-scan, not-found and watchdog runnables are dropped so none of them run after the
        // activity is destroyed.
        startScan(false);
        mHandler.removeCallbacksAndMessages(null);
        watchDogs.removeCallbacksAndMessages(null);


    }


    /**
     * Scan results arrive off the main thread, so all parsing and adapter updates are moved to the
     * UI thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = Tools.decodeDeviceName(scanRecord);
                    // The type comes from advertisement bytes at offsets 15, 16 and 17, so the
                    // scan record must be at least 18 bytes long.
                    byte typeHigh = scanRecord[15];
                    byte typeLow = scanRecord[16];
                    byte typeSuffix = scanRecord[17];

                    Log.e("Name:Type", name + ":" + Util.Show20Hexes(new byte[]{typeHigh}) + Util.Show20Hexes(new byte[]{typeLow}) + Util.Show20Hexes(new byte[]{typeSuffix}));

                    // Advertisements weaker than -120 dBm, or with no decodable name, are dropped
                    // before classification.
                    if (rssi < -120) {
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    // Branches are tested in order and the first match wins, so name tests can
                    // override the type bytes. A name containing "vc" gives "1751-06" whatever the
                    // bytes say. Bytes 0x16 0x32 0x08 give "1632-08" only when no earlier name
                    // test matches; a name containing "1632", for example, yields plain "1632".
                    // Anything unmatched returns without being listed.
                    String deviceType = "1810";

                    // Derive the device type from the name and the advertised type bytes
                    if (name.toLowerCase().contains("vc")) {
                        deviceType = "1751-06";
                    } else if (typeHigh == 0x17 && typeLow == 0x51) {
                        deviceType = "1751";
                    } else if (typeHigh == 0x17 && typeLow == 0x70) {
                        deviceType = "1770";
                    } else if ((typeHigh == (byte) 0xb0 && typeLow == 0x05) || name.contains("005")) {
                        // Reached by bytes (byte) 0xb0, 0x05 or by a name containing "005". The
                        // cast is needed because a byte holding 0xb0 is -80, so comparing it with
                        // the int 176 would never match.
                        deviceType = "b005";
                    } else if (typeHigh == 0x16 && typeLow == 0x68 && typeSuffix == 0x05) {
                        deviceType = "1668-05";
                    } else if (typeHigh == 0x16 && typeLow == 0x68 && typeSuffix == 0x06) {
                        deviceType = "1668-06";
                    } else if (typeHigh == 0x16 && typeLow == 0x68 || name.contains("1668") || name.toLowerCase().contains("count")) {
                        // Reached by bytes 0x16 0x68 with a suffix other than 0x05 or 0x06, or by
                        // a name containing "1668" or "count"; && binds tighter than ||, so the
                        // byte pair is tested as one unit.
                        deviceType = "1668";
                    } else if (typeHigh == 0x16 && typeLow == 0x38) {
                        deviceType = "1638";
                    } else if (name.contains("1618")) {
                        deviceType = "1618";
                    } else if (name.contains("1631") || (typeHigh == 0x16 && typeLow == 0x31)) {
                        deviceType = "1631";
                    } else if (name.toLowerCase().contains("j-style") || name.toLowerCase().contains("zallelin") || name.toLowerCase().contains("1632")) {
                        deviceType = "1632";
                    } else if (name.toLowerCase().contains("kj-176") || name.contains("1810") || (typeHigh == 0x18 && typeLow == 0x10)) {
                        deviceType = "1810";
                    } else if ((typeHigh == 0x16 && typeLow == 0x32) && typeSuffix == 0x08) {
                        deviceType = "1632-08";
                    } else if (typeHigh == 0x16 && typeLow == 0x32) {
                        deviceType = "1632";
                    } else {
                        return;
                    }

                    // Stores the RSSI, decoded name and derived type with the device; onItemClick
                    // later reads the name and type back by device.
                    deviceAdapter.addDevice(device, rssi, name, deviceType);
                }
            });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        startScan(false);

        BluetoothDevice device = deviceAdapter.getItem(position);

        // Stores the choice where later screens read it: the address under "address", "lastDay"
        // reset to null, the name under DEVICE_NAME, and the type on Common.userInfo, which
        // syncToLocal then persists.
        spUtils.setSpString("address", device.getAddress());
        spUtils.setSpString("lastDay", null);


        spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(device));
        Common.userInfo.setDeviceType(deviceAdapter.getDeviceType(device));
        Log.e("Connected Device Type:", deviceAdapter.getDeviceType(device));
        Common.userInfo.syncToLocal(getApplicationContext());
        startScan(false);
        Intent intent = new Intent();
        // BluetoothDevice is Parcelable, so it travels in the result intent directly.
        intent.putExtra("device", device);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Kept in a field so onDestroy can reach it; it is not cancelable, so only code can close it.
     */
    private void showConnectingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Holds the connect timeout posted by startConnect; onDestroy clears it.
     */
    Handler watchDogs = new Handler() {
    };

    protected void startConnect(BluetoothDevice device) {
        showConnectingDialog();
        // A single shared BraceletDevice is created on the first connect and reused afterwards by
        // pointing it at the new address.
        if (HomeActivity.mDevice == null) {
            HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
        } else {
            HomeActivity.mDevice.connected(device.getAddress());
        }
        // After 20 seconds the dialog is hidden and a failure toast shown; this runnable is
        // removed only when onDestroy clears watchDogs.
        watchDogs.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.hide();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.connected_failed), Toast.LENGTH_SHORT).show();
            }
        }, 20000);

        spUtils.setSpString("address", device.getAddress());
        // An empty name falls back to the literal "Unkown Device", and the stored type is reset to
        // 0.
        if (TextUtils.isEmpty(deviceAdapter.getName(device))) {
            spUtils.setSpString(DEVICE_NAME, "Unkown Device");
        } else {
            spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(device));
        }
        spUtils.setSpInteger(DEVICE_TYPE, 0);
        if (isScanning)
            startScan(false);

    }
}
