package com.zallelin.nologin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Each helper wraps RxPermissions and reports through PermissionsUtilsListener. A request for
 * several permissions reports success only when every one of them is granted.
 */
public class PermissionsUtils {
	/**
	 *
	 * @param activity
	 *            这个界面传this
	 * @param listener
	 *            回调
	 */

	public static void checkNETWORK_STATE(Activity activity, final PermissionsUtilsListener listener) {
		// Must be done during an initialization phase like onCreate
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new RxPermissions(activity)
					.request(Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.INTERNET
					)
					.subscribe(granted -> {
						// granted is one combined value, so denying either of the two permissions
						// sends onFail.
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}
	public static void checkBODY_SENSORS(Activity activity, final PermissionsUtilsListener listener){
		// Below API 23 there are no runtime prompts, so the else branch reports success without
		// asking the user.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.BODY_SENSORS
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}
	/**
	 * No listener is taken and the emitted value is not used, so a caller cannot learn whether any
	 * of these were denied.
	 */
	public static void allPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
							Manifest.permission.BLUETOOTH,
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.SYSTEM_ALERT_WINDOW,
							Manifest.permission.VIBRATE,
							Manifest.permission.REORDER_TASKS,
							//WakeLock权限
							Manifest.permission.WAKE_LOCK,
							Manifest.permission.INTERNET
					)
					.subscribe(granted -> {});
		}
	}


	public static void getPermission_CAMERA(Activity activity,
			final PermissionsUtilsListener listener) {
		// Must be done during an initialization phase like onCreate
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Success needs storage and network as well as the camera. A denied storage prompt
			// sends onFail even when the camera is allowed.
			new RxPermissions(activity).request(
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.INTERNET)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}

	public static void getPermission_Location(Activity activity, final PermissionsUtilsListener listener) {
		// Must be done during an initialization phase like onCreate
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Success also needs both Bluetooth permissions, storage and network, not just
			// location.
			new RxPermissions(activity)
					.request(
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
							Manifest.permission.BLUETOOTH,
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.INTERNET
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}


	/**
	 * Success needs location, Bluetooth and storage as well as WAKE_LOCK. Any single denial among
	 * them sends onFail.
	 */
	public static void getPermission_WAKE_LOCK(Activity activity, final PermissionsUtilsListener listener) {
		// Must be done during an initialization phase like onCreate
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.WAKE_LOCK,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
							Manifest.permission.BLUETOOTH,
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.INTERNET
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}

	public static void getPermission_BATTERY_OPTIMIZATIONS(Activity activity, final PermissionsUtilsListener listener) {
		// Must be done during an initialization phase like onCreate
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		} else {
			// Permission has already been granted
			listener.onSuccess();
		}
	}


	@SuppressLint("CheckResult")
	public static void Reading_and_writing(FragmentActivity activity, final PermissionsUtilsListener listener) {
		// If the activity is already destroyed, nothing is requested and neither onSuccess nor
		// onFail is called. A caller waiting on the listener then waits indefinitely. This group
		// of methods does no API-level check.
		if (!activity.isDestroyed()) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		}
	}

	@SuppressLint("CheckResult")
	public static void Permission_Scan(FragmentActivity activity, final PermissionsUtilsListener listener) {
		if (!activity.isDestroyed()) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.BLUETOOTH,
							Manifest.permission.BLUETOOTH_ADMIN
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		}
	}
	@SuppressLint("CheckResult")
	public static void Permission_ScanNew(FragmentActivity activity, final PermissionsUtilsListener listener) {
		if (!activity.isDestroyed()) {
			// BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist from API 31. Neither this method nor
			// Permission_Scan checks the version, so the caller must pick the one that fits the
			// device.
			new RxPermissions(activity)
					.request(
							Manifest.permission.BLUETOOTH_CONNECT,
							Manifest.permission.BLUETOOTH_SCAN
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		}
	}

	/**
	 * Only the two location permissions are requested, unlike getPermission_Location, which also
	 * needs Bluetooth, storage and network.
	 */
	@SuppressLint("CheckResult")
	public static void getNewPermission_Location(FragmentActivity activity, final PermissionsUtilsListener listener) {
		if (!activity.isDestroyed()) {
			new RxPermissions(activity)
					.request(
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					)
					.subscribe(granted -> {
						if (granted) {
							// All requested permissions are granted
							listener.onSuccess();
						} else {
							// At least one permission is denied
							listener.onFail();
						}
					});
		}
	}



	/**
	 * 请求用户权限回调
	 */
	public interface PermissionsUtilsListener {
		/**
		 * 如果用户同意权限就回调这个，里面写继续主流程
		 */
		void onSuccess();

		/**
		 * 如果用户拒绝权限就回调这个，里面写跳转标准界面
		 */
		void onFail();
	}
}
