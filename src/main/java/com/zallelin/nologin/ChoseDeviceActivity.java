/*
 * Lets the user find, connect and bind a Bluetooth LE bracelet, and unbind it again. The connect
 * button checks runtime permissions and whether Bluetooth is on. It then either offers an already
 * bonded, connected device or starts a 20-second LE scan whose first result opens a device list
 * activity. A chosen device is connected through the static HomeActivity.mDevice under a 20-second
 * watchdog, which the services-discovered broadcast cancels. The main-thread handler, the scan
 * callback and the receiver share the watchdog runnables, the dialog fields and the isScanning and
 * isUnconnectedShowed flags. The title's right button posts stored profile fields to a server on a
 * background thread, then finishes.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.BTUtils;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DialogUtil;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class ChoseDeviceActivity extends BaseActivity implements
        View.OnClickListener, MyTitleView.TitleRightOnclikListener {

    /**
     * 打开蓝牙的请求码
     */
    private int REQUEST_ENABLE_BT;


    /**
     * Taken from BluetoothManager in onCreate. If it is null, onCreate returns before the dialogs,
     * receiver and views are set up, and onDestroy checks this field for that case.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private TipsDialog sycDialog, otaDialog;
    private int sendDay;

    private ArrayList<BluetoothDevice> devices;
    private ListView listView;
    /**
     * MAC of the bound device, read from the DEVICE_MAC preference. It is reread in onClick,
     * changeDisplayButton and after a scan-list pick, so it follows whatever was last stored;
     * empty or null means nothing is bound.
     */
    private String bondAddress;
    private ScanDeviceAdapter deviceAdapter;
    private Dialog bondDialog;
    private ProgressDialog progressDialog;

    /**
     * True between startScan(true) and startScan(false). The scan callback tests and clears it on
     * the UI thread, so only the first reported device opens the list screen and later queued
     * callbacks do nothing.
     */
    private boolean isScanning;
    private boolean isShow;
    private boolean isStart;

    private Button bt_confim;
    private DbDao dbDao;
    private SportDetailDao detailDao;
    private int deviceType;

    private Timer timer;
    private TimerTask task;

    private boolean isNeedDfu;
    private Dialog dialog;

    private ProgressDialog downDialog;
    private String mFilePath;
    private ProgressDialog mProgressDialog;
    private TextView tv_rpogress;
    private String type;

    public String version;
    protected String downUrl;
    public String sendType;

    /**
     * Passed by the disconnect button to changeBindOrShowDevice, which stores it in deviceType
     * when no device is bound and Bluetooth is on.
     */
    private int DEVICE_B018 = 5;
    // 需要升级
    private int NEEDUPDATE = 15;
    private int UPDATEPRED = 14;
    private int TIMEOUT = 13;
    private int UPDATE_FAILED = 12;
    protected int SendDfu = 11;
    private int NOTNEEDUPDATE = 10;

    TextView tv1;

    private SportData totalData;
    private SharePrefenceUtils spUtils;
    /**
     * Main-thread handler that runs both watchdogs and the delayed time send. onDestroy removes
     * every pending callback from it before setting it to null.
     */
    Handler mHandler = new Handler();

    private ArrayList<byte[]> datas = new ArrayList<byte[]>();
    boolean pairReturn = true;

    /**
     * Posted by startScan(true) 20 seconds ahead and removed by startScan(false). It therefore
     * runs only when no advertisement arrived in that window. It stops the scan and shows a dialog
     * whose refresh, skip and close actions are the runnables below.
     */
    Runnable runnable_scanningWatchDog = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
            dialog_not_scanned = new DeviceNotScannedDialog(ChoseDeviceActivity.this, runnable_refresh, runnable_skip, runnable_close);
            // Exceptions from show are swallowed, so a timeout that fires while the window cannot
            // show a dialog does not crash the app.
            try {
                dialog_not_scanned.show();
            } catch (Exception e) {
            }
            return;
        }
    };

    /**
     * Posted 20 seconds after each startConnect call and removed by the receiver once services are
     * discovered. It runs only if discovery has not happened by then: it drops the link, closes
     * the connecting dialog and shows the not-found dialog.
     */
    Runnable runnable_connectWatchDog = new Runnable() {
        @Override
        public void run() {
            // 处理设备连接超时提示
            if (HomeActivity.mDevice != null)
                HomeActivity.mDevice.disconnectedDevice();

            // Set before the dialog is shown so that a discovery broadcast arriving after the
            // timeout disconnects the device instead of showing it as connected.
            isUnconnectedShowed = true;

            if (!isDestroyed())
                progressDialog.dismiss();

            dialog_not_found = new DeviceNotFoundDialog(ChoseDeviceActivity.this, runnable_close);
            try {
                dialog_not_found.show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * True from a connect timeout until runnable_close runs. While it is true, the receiver treats
     * services-discovered as stale and disconnects.
     */
    boolean isUnconnectedShowed = false;
    /**
     * Returns the screen to its idle state: scanning prompts hidden, connect button shown, timeout
     * flag cleared. Both dialog fields are nulled even when the activity is already destroyed and
     * the dismiss is skipped.
     */
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            displayScanningInfo(false);
            displayConnectInfo(true);

            isUnconnectedShowed = false;

            if (dialog_not_found != null) {
                if (!isDestroyed())
                    dialog_not_found.dismiss();
                dialog_not_found = null;
            }
            if (dialog_not_scanned != null) {
                if (!isDestroyed())
                    dialog_not_scanned.dismiss();
                dialog_not_scanned = null;
            }

        }
    };

    /**
     * Skip action of the not-scanned dialog. It branches on whether MainFragmentActivity is in the
     * activity stack: if not, it continues to SetUserInfoActivity; otherwise it only resets the
     * scanning view.
     */
    Runnable runnable_skip = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed())
                dialog_not_scanned.dismiss();
            dialog_not_scanned = null;

            // 检测主页是否存在 若存在则代表其为从主页进入此页面 不需要跳转到设置信息 若不存在则直接跳到设置信息
            if (!AppManager.getInstance().isSpecificActivityInStack(
                    MainFragmentActivity.class)) {
                Intent intent = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                startActivity(intent);
            } else {
                displayScanningInfo(false);
            }
        }
    };

    /**
     * Refresh action of the not-scanned dialog. startScan(true) posts a new watchdog and clears
     * the list adapter before scanning again.
     */
    Runnable runnable_refresh = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed())
                dialog_not_scanned.dismiss();
            dialog_not_scanned = null;
            startScan(true);
        }
    };

    Dialog dialog_not_found, dialog_not_scanned;

    // Scan call back
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isScanning) {
                        isScanning = false;
                        startScan(false);

                        // stop handler
                        mHandler.removeCallbacks(runnable_scanningWatchDog);

                        // The list activity's answer comes back in onActivityResult under
                        // REQ_SCAN_LIST; with RESULT_OK it must carry the chosen BluetoothDevice
                        // as the parcelable "device" extra.
                        Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
                        startActivityForResult(intent, REQ_SCAN_LIST);
                    }
                }
            });

        }
    };

    private static final int REQ_SCAN_LIST = 0x1aaa;
    /**
     * Registered in registerFilter for seven actions, but it only acts on services-discovered.
     * That broadcast is this screen's signal that the connection started in startConnect has
     * succeeded.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                // stop handler
                mHandler.removeCallbacks(runnable_connectWatchDog);
                if (!isDestroyed())
                    progressDialog.dismiss();


                // The connect watchdog already fired and the user was told the device was not
                // found, so the late success is undone.
                if (isUnconnectedShowed) {
                    HomeActivity.mDevice.disconnectedDevice();
                } else {
                    displayScanningInfo(false);
                    displayConnectInfo(false);
                    displayDeviceInfo(true);
                    // Shows the bound device panel and flags the first connection in Common. The
                    // current time is then sent to the bracelet through the shared device, half a
                    // second after discovery.
                    Common.isFirstTimeConnect = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.mDevice.sendData(SendData.sendTime());
                        }
                    }, 500);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.choice_device_pro);
        BluetoothManager manager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        // Without an adapter the activity finishes at once. The early return skips receiver
        // registration, which is why onDestroy unregisters only when the adapter is non-null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            Log.e("ChoseDeviceActivity", "Bluetooth not supported");
            return;
        }

        // Created here so that the watchdog and receiver can dismiss it before any connection was
        // tried; showConnectingDialog later replaces this field with a new dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.setCancelable(false);

        registerFilter();
        // Stays true while this screen is alive; finish and onDestroy set it back to false.
        Tools.isChoice = true;
        detailDao = new SportDetailDao(this);
        dbDao = DbDao.getDBdao(getApplicationContext());
        initView();
    }

    /**
     * Registers the receiver with the activity context for the services-discovered action and six
     * other BLE and firmware-update actions; onDestroy unregisters it.
     */
    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("onDescriptorWrite");
        registerReceiver(receiver, filter);
        LocalBroadcastManager.getInstance(this);
    }

    Button btn_connect, btn_disconnect, btn_next;
    TextView tv_prompt1, tv_prompt2;
    ImageView iv_scanning;

    /**
     * spUtils has to exist before deviceType and bondAddress are read. getViews comes last because
     * it shows the device panel from bondAddress and needs the other views already bound.
     */
    private void initView() {
        btn_connect = (Button) findViewById(R.id.chosenDevice_btn_connect);
        btn_connect.setOnClickListener(this);

        tv1 = (TextView) findViewById(R.id.chosenDevice_tv1);
        tv_prompt1 = (TextView) findViewById(R.id.chosenDevice_tv_prompt1);
        tv_prompt2 = (TextView) findViewById(R.id.chosenDevice_tv_prompt2);
        iv_scanning = (ImageView) findViewById(R.id.chosenDevice_iv_scanning);

        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);

        isShow = getIntent().getBooleanExtra("isShow", false);
        deviceType = spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);
        //若未選則時預設為第一項目
        if (deviceType == 20) {
            deviceType = 1;
            spUtils.setSpInteger(SharePrefenceUtils.DEVICE_TYPE, 1);
        }

        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        devices = new ArrayList<BluetoothDevice>();
        deviceAdapter = new ScanDeviceAdapter(this, devices);

        showBindDevice();

        MyTitleView title = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
        title.setRightListener(this);
        title.setRightVisible(View.GONE);
        // The title's left button is hidden when MainFragmentActivity is not in the activity
        // stack.
        if(!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)){
            title.setLeftVisible(View.GONE);
        }
        // Any non-empty "next" extra highlights the right title button; an absent extra gives
        // null, which TextUtils.isEmpty treats as empty.
        String nextviewFlag = getIntent().getStringExtra("next");
        if (!TextUtils.isEmpty(nextviewFlag)) {
            title.highRight(true);
        }

        getViews();
    }

    private void showBindDevice() {
        changeDisplayButton();

    }

    /**
     * Rereads the bound MAC and picks an icon drawable: the add icon when the preference is null,
     * the bound-device icon otherwise. An empty string counts as bound here, because only null is
     * tested.
     */
    private void changeDisplayButton() {
        Drawable drawable = null;
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);

        if (bondAddress == null) {
            getString(R.string.Device_add);
            drawable = getResources().getDrawable(R.drawable.icon_add_device);
        } else {
            drawable = getResources().getDrawable(R.drawable.care_add_b018);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

    }

    private void showUnBindDevice() {
        changeDisplayButton();
    }

    private void enableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    BluetoothDevice pairedDevice;

    /**
     * Looks through the system's bonded devices for one whose lowercased name contains a fixed
     * substring and that BTUtils reports as connected. With several matches the last one iterated
     * wins. A match gets a confirm dialog; confirming connects and saves its MAC, cancelling falls
     * back to a scan. With no match, the scan starts directly.
     */
    private void getPairedInfo() {
        BluetoothManager bluetoothMg = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothMg.getAdapter();
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        pairedDevice = null;
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice bondedDevice : bondedDevices) {
                // Devices with a null name are skipped before lowercasing, which also avoids a
                // NullPointerException.
                if (bondedDevice.getName() != null && bondedDevice.getName().toLowerCase().contains("bitmore")) {
                    if (BTUtils.isBluetoothConnected(
                            bondedDevice, getApplicationContext())) {
                        pairedDevice = bondedDevice;
                    }
                } else {
                    continue;
                }
            }
        }

        if(pairedDevice!=null) {
            DialogUtil.showModalDialog(this,
                    R.string.strings115,
                    R.string.strings84,
                    R.string.strings98, R.string.strings99,
                    new Runnable() {

                        @Override
                        public void run() {
                            startConnect(pairedDevice);
                            mHandler.postDelayed(runnable_connectWatchDog, 20000);

                            // The MAC is saved as soon as the connect starts, before discovery
                            // confirms it, so a timeout still leaves this address stored.
                            spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, pairedDevice.getAddress());
                            bondAddress = pairedDevice.getAddress();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            displayScanningList();
                        }
                    }
            );

        }
        if (pairedDevice == null) {
            displayScanningList();
        }
    }

    private void displayScanningList() {
        startScan(true);
        displayScanningInfo(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_OK) {
            BluetoothDevice device = data.getParcelableExtra("device");
            startConnect(device);
            mHandler.postDelayed(runnable_connectWatchDog, 20 * 1000);
            bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan(true);
            displayScanningInfo(true);
        } else if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_CANCELED) {
            displayScanningInfo(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Reread on every click so the branches below, including the disconnect path, see the MAC
        // last written by other code.
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        switch (v.getId()) {
            // 开启蓝牙对话框的取消按钮
            case R.id.button_enable_cancel:
                Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
                if (!isDestroyed())
                    dialog.dismiss();
                break;
            // 开启蓝牙对话框的确认按钮
            case R.id.button_enable_confim:
                // Switches Bluetooth on directly through the adapter instead of through the system
                // request screen used by enableBluetooth.
                mBluetoothAdapter.enable();
                if (!isDestroyed())
                    dialog.dismiss();
                break;
            case R.id.button_add_device:
                if (!mBluetoothAdapter.isEnabled()) {
                    enableBluetooth();
                    return;
                }
                break;
            // connect device
            case R.id.chosenDevice_btn_connect:
                connectDevice();
                break;
            // disconnect device
            case R.id.chosenDevice_btn_disconnect:
                changeBindOrShowDevice(DEVICE_B018);
                break;
            // Works as a toggle: a running scan is stopped along with its watchdog, otherwise a
            // new scan starts.
            case R.id.button_scandevice_cancel:
                if (isScanning){
                    startScan(false);
                }
                else{
                    startScan(true);
                }
                break;
            case R.id.chosenDevice_btn_next:
                if (!AppManager.getInstance().isSpecificActivityInStack(
                        MainFragmentActivity.class)) {
                    Intent intent = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    // Reached from the main screen, so the top activity is closed to go back
                    // instead of continuing to the profile setup.
                    AppManager.getInstance().killTopActivity();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Picks the permission request by API level. Levels 23 to 30 use Permission_Scan; 31 and up
     * use Permission_ScanNew, since Android 12 added separate Bluetooth scan and connect runtime
     * permissions. Below 23 no runtime request is made. On a refusal nothing further happens.
     */
    private void connectDevice() {
        if (Build.VERSION.SDK_INT < 31 && Build.VERSION.SDK_INT >= 23) {
            PermissionsUtils.Permission_Scan(this, new PermissionsUtils.PermissionsUtilsListener() {

                @Override
                public void onSuccess() {
                    enableBluetoothOrGetPaired();
                }

                @Override
                public void onFail() {
                }
            });
        }
        else if (Build.VERSION.SDK_INT >= 31) {
            PermissionsUtils.Permission_ScanNew(this, new PermissionsUtils.PermissionsUtilsListener() {

                @Override
                public void onSuccess() {
                    enableBluetoothOrGetPaired();
                }

                @Override
                public void onFail() {
                }
            });
        } else {
            enableBluetoothOrGetPaired();
        }


    }

    /**
     * If Bluetooth is off, the flow continues in onActivityResult after the user answers, and that
     * path scans without looking at bonded devices.
     */
    private void enableBluetoothOrGetPaired() {
        if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth();
            return;
        } else {
            getPairedInfo();
            return;

        }
    }

    /**
     * Acts only when the first requested permission is coarse location and it was granted. It then
     * replays the connect button click, which rereads the MAC and calls connectDevice again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onClick(btn_connect);
            }
        }
    }

    /**
     * Information-only dialog; its OK listener does nothing, and the dialog closes on its own.
     */
    protected void showNotNeedUptate() {
        new AlertDialog.Builder(this)
                .setMessage(
                        getResources().getString(R.string.Firmware_version_is_thelastest))
                .setTitle(getResources().getString(R.string.Firmware_Update)).setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).create().show();
    }

    /**
     * Counts whole days since the most recent saved date for the bound address and clamps the
     * result to 0..29. The last list element is taken as the most recent. No saved dates gives 29
     * and a parse error gives 0. Example: a date 3 days and 5 hours back gives 3 after integer
     * division, 40 days back gives 29, and a future date goes negative and gives 0.
     */
    private int getSendDate() {
        ArrayList<String> saveDateList = dbDao.getSaveDate(bondAddress);
        if (saveDateList.size() == 0) {
            return 29;
        }

        // "yy-MM-dd" parses to midnight local time of that day, so the day count is measured from
        // the start of the saved day.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        String saveDateStr = saveDateList.get(saveDateList.size() - 1);
        long saveDate;
        try {
            saveDate = format.parse(saveDateStr).getTime();
            long curDate = System.currentTimeMillis();
            long interval = (curDate - saveDate) / (24 * 60 * 60 * 1000);
            if (interval > 29) {
                interval = 29;
            } else if (interval < 0) {
                interval = 0;
            }

            return (int) interval;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The parameter shadows the field. When a device is already bound, the user is asked to
     * replace it. When nothing is bound and Bluetooth is off, enabling is requested. Only when
     * neither applies is the field updated.
     */
    private void changeBindOrShowDevice(int deviceType) {

        if (!TextUtils.isEmpty(bondAddress)) {
            showChangeBondDialog();
            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth();
            return;
        } else {
            this.deviceType = deviceType;
        }

    }

    /**
     * Confirming wipes the binding: rows for bondAddress in both DAOs, the MAC, last-day and name
     * preferences, the shared bracelet connection, and the whole DBHelper GPS,
     * heart-rate/blood-pressure and PPG tables. The bondAddress field itself keeps the old value
     * until the next reread.
     */
    private void showChangeBondDialog() {
        new AlertDialog.Builder(this)
                .setMessage(
                        getResources().getString(
                                R.string.Whether_to_replace_the_binding_of_bracelets))
                .setTitle(getResources().getString(R.string.strings100))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(R.string.string_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                showUnBindDevice();
                                // These deletes run while bondAddress still holds the old MAC; the
                                // preference is cleared only afterwards.
                                dbDao.deleteData(bondAddress);
                                detailDao.deleteData(bondAddress);

                                spUtils.setSpString(
                                        SharePrefenceUtils.DEVICE_MAC, null);
                                spUtils.setSpString(
                                        SharePrefenceUtils.LAST_DAY, null);
                                spUtils.setSpString(
                                        SharePrefenceUtils.DEVICE_NAME, null);

                                // Disconnecting before nulling the static reference lets the next
                                // startConnect build a fresh BraceletDevice.
                                if (HomeActivity.mDevice != null) {
                                    HomeActivity.mDevice.disconnectedDevice();
                                    HomeActivity.mDevice = null;
                                }
                                displayDeviceInfo(false);
                                displayConnectInfo(true);
                                showUnBindDevice();

                                // Unlike the DAO deletes above, these calls take no address and
                                // clear their tables for every device.
                                DBHelper dbHelper = DBHelper.getDbHelper(getApplicationContext());
                                dbHelper.deleteGpsTracks();
                                dbHelper.deleteGpsTrackDetails();
                                dbHelper.deleteHrAndBp();
                                dbHelper.deletePPGDatas();

                                if (Frangmentj087.mDevice != null) {
                                    Frangmentj087.mDevice.exitAll();
                                    Frangmentj087.mDevice = null;
                                }
                            }
                        })
                .setNegativeButton(R.string.string_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create().show();
    }
    /**
     * true posts the watchdog, empties the list adapter and starts an LE scan with the shared
     * callback. false removes the watchdog and stops that callback, and onDestroy calls it even
     * when no scan is running. Two true calls in a row queue two watchdogs; one removeCallbacks
     * clears both.
     */
    private void startScan(boolean isChecked) {
        if (isChecked){
            mHandler.postDelayed(runnable_scanningWatchDog, 20 * 1000);
            deviceAdapter.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
        } else {
            mHandler.removeCallbacks(runnable_scanningWatchDog);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }

    }

    /**
     * Shows a new connecting dialog, then reuses the static HomeActivity.mDevice when it exists by
     * calling connected with the address. Otherwise it builds a BraceletDevice for that address,
     * which other screens then reach through the same static field.
     */
    protected void startConnect(BluetoothDevice device) {

        showConnectingDialog();

        if (HomeActivity.mDevice == null)
            HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
        else
            HomeActivity.mDevice.connected(device.getAddress());
    }

    /**
     * Also clears Tools.isChoice, because finish can be called without onDestroy having run yet.
     */
    @Override
    public void finish() {
        super.finish();
        Tools.isChoice = false;
    }

    @Override
    protected void onDestroy() {
        // Removing every handler callback keeps pending watchdogs and the delayed time send from
        // touching this activity's dialogs after destruction.
        super.onDestroy();
        // Without an adapter onCreate returned before the receiver was registered.
        if (mBluetoothAdapter != null) {
            startScan(false);
            unregisterReceiver(receiver);
        }
        Tools.isChoice = false;
        LocalBroadcastManager.getInstance(this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Replaces the progressDialog field on each connect, so the watchdog and receiver always
     * dismiss the most recently shown one.
     */
    private void showConnectingDialog(){

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(
                R.string.connectting));
        progressDialog.show();

    }

    /**
     * Opens MainFragmentActivity unless the screen was started with isShow true. When MAC, birth
     * and height are all stored, the profile is sent to the server. The screen finishes in every
     * case, without waiting for the post.
     */
    @Override
    public void rightOnclick() {
        if (!isShow){
            Intent intent = new Intent(this, MainFragmentActivity.class);
            startActivity(intent);
        }

        SharePrefenceUtils sp = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
        String deviceMac = sp.getSpString(SharePrefenceUtils.DEVICE_MAC);
        boolean male = sp.getSpBoolean(SharePrefenceUtils.SP_GENDER);
        String birth = sp.getSpString(SharePrefenceUtils.SP_AGE);
        String height = sp.getSpString(SharePrefenceUtils.SP_HEIGHT);

        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(birth)
                || TextUtils.isEmpty(height)) {
        } else {
            // Height and weight lose their last two characters; a stored "170cm" would become
            // "170".
            height = height.substring(0, height.length() - 2);
            String weight = sp.getSpString(SharePrefenceUtils.SP_WEIGHT);
            weight = weight.substring(0, weight.length() - 2);
            // 提交用户信息
            int age = DateUtil.getBetweenYear(birth.split("-")[0]);
            List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
            if (!TextUtils.isEmpty(weight) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(birth)) {
                parameterList.add(new BasicNameValuePair("age", age + ""));
                parameterList.add(new BasicNameValuePair("gender", male ? "male"
                        : "female"));
                parameterList.add(new BasicNameValuePair("stature", height + ""));
                parameterList.add(new BasicNameValuePair("weight", weight + ""));
                // The device ID joins the user's device type and the bound MAC with an underscore.
                parameterList.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType() + "_" + deviceMac));

                // The post runs on its own thread, off the UI thread; its reply is not used.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final HttpDataReturn result = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.service.example/heartbeatcollect/user/save", parameterList, HttpDataReturn.class);
                    }
                }).start();
            }
        }

        finish();
    }

    ImageView iv_device, iv_rssiIcon;
    TextView tv_deviceMac, tv_deviceName, tv_rssi;

    RelativeLayout rl_deviceInfo;

    /**
     * Binds the device panel views and wires the disconnect and next buttons. When a MAC is
     * already stored, the panel is shown and the connect controls are hidden from the start.
     */
    private void getViews() {
        rl_deviceInfo = (RelativeLayout) findViewById(R.id.chosenDevice_rl_deviceInfo);

        iv_device = (ImageView) findViewById(R.id.chosenDevice_iv_device);
        iv_rssiIcon = (ImageView) findViewById(R.id.chosenDevice_iv_rssiIcon);

        tv_deviceMac = (TextView) findViewById(R.id.chosenDevice_tv_deviceMac);
        tv_deviceName = (TextView) findViewById(R.id.chosenDevice_tv_deviceName);
        tv_rssi = (TextView) findViewById(R.id.chosenDevice_tv_rssi);

        btn_disconnect = (Button) findViewById(R.id.chosenDevice_btn_disconnect);
        btn_disconnect.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.chosenDevice_btn_next);
        btn_next.setOnClickListener(this);
        if (!TextUtils.isEmpty(bondAddress)) {
            displayDeviceInfo(true);
            displayConnectInfo(false);
        }
    }

    /**
     * With true, it fills the panel only when bondAddress is non-empty; otherwise it leaves the
     * views unchanged. The status text depends on whether the shared device object exists. The
     * device type, lowercased, picks an index and then a picture. With false, it hides the panel
     * and the next button.
     */
    private void displayDeviceInfo(boolean isConnected) {
        if (isConnected) {
            if (!TextUtils.isEmpty(bondAddress)) {
                tv_deviceMac.setText(bondAddress);
                tv_deviceName.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                rl_deviceInfo.setVisibility(View.VISIBLE);

                btn_next.setVisibility(View.VISIBLE);

                iv_scanning.setVisibility(View.INVISIBLE);
                btn_connect.setVisibility(View.INVISIBLE);

                if (HomeActivity.mDevice != null)
                    tv_rssi.setText(R.string.chosenDevice_str2);
                else
                    tv_rssi.setText(R.string.chosenDevice_str3);

                //显示连接设备的图片
                int itemIcon = 8;
                // Every case assigns itemIcon, so the initial 8 is always overwritten; an unknown
                // type gives -1, which matches no case below and keeps the current picture.
                // Example: "1668-06" gives 3, which shows device_1668_06.
                switch (Common.userInfo.getDeviceType().toLowerCase()){
                    case "b005":
                        itemIcon = 0;
                        break;
                    case "1751":
                        itemIcon = 1;

                        break;case "1770":
                        itemIcon = 2;
                        break;case "1668":
                    itemIcon = 5;
                    break;case "1668-05":
                        itemIcon = 4;
                        break;
                    case "1668-06":
                        itemIcon = 3;
                        break;
                    case "1632":
                        itemIcon = 6;
                        break;
                    case "1755":
                        itemIcon = 7;
                        break;
                    case "1790":
                        itemIcon = 8;
                        break;
                    case "1810":
                        itemIcon = 9;
                        break;
                    default:
                        itemIcon = -1;
                        break;
                }
                switch (itemIcon) {

                    case 0:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_b005));
                        break;
                    case 1:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1751));
                        break;
                    case 2:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1770));
                        break;case 3:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_06));
                        break;
                    case 4:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;
                    // Index 5 (type "1668") uses the same drawable as index 4 (type "1668-05").
                    case 5:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;

                    case 6:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1632));
                        break;
                    case 7:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1755));
                        break;
                    case 8:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1790));
                        break;
                    case 9:
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1810));
                        break;
                }
            }
        } else {
            rl_deviceInfo.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }

    }

    /**
     * The parameter shadows the field and only changes the UI, not the scan state. true shows the
     * prompts and starts the frame animation, so that resource must inflate to an
     * AnimationDrawable or the cast throws. false swaps in a static frame and shows the connect
     * button again.
     */
    private void displayScanningInfo(boolean isScanning) {
        if (isScanning) {
            tv_prompt1.setVisibility(View.VISIBLE);
            tv_prompt2.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);

            iv_scanning.setImageDrawable(getResources().getDrawable(R.drawable.animation_sacnning_device));
            (( AnimationDrawable)iv_scanning.getDrawable()).start();

            btn_connect.setVisibility(View.GONE);
        } else {
            tv_prompt1.setVisibility(View.GONE);
            tv_prompt2.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);

            iv_scanning.setImageDrawable(getResources().getDrawable(R.mipmap.pic_scanning0));
            iv_scanning.setVisibility(View.VISIBLE);

            btn_connect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the scanning image and connect button together; the other display methods
     * decide the rest of the layout.
     */
    private void displayConnectInfo(boolean show){
        if (show){
            iv_scanning.setVisibility(View.VISIBLE);
            btn_connect.setVisibility(View.VISIBLE);
        } else {
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.GONE);
        }
    }

    /**
     * Branches on the same BLE service actions as the registered receiver. The first equals call
     * is made on the action, so a broadcast with a null action would throw here.
     */
    class MyRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
            } else if (!action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")
                    && !action.equals("onDescriptorWrite")) {
                action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
            }
        }
    }
}
