// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions: checks, asks for the missing permissions through a headless fragment, emits true only when all are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private final FragmentActivity activity;

	public RxPermissions(Activity activity) {
		this.activity = (FragmentActivity) activity;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(emitter -> {
			List<String> missing = new ArrayList<>();
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
					missing.add(p);
				}
			}
			if (missing.isEmpty()) {
				emitter.onNext(true);
				emitter.onComplete();
				return;
			}
			FragmentManager fm = activity.getSupportFragmentManager();
			Asker asker = (Asker) fm.findFragmentByTag(TAG);
			if (asker == null) {
				asker = new Asker();
				fm.beginTransaction().add(asker, TAG).commitNow();
			}
			asker.ask(missing.toArray(new String[0]), emitter);
		});
	}

	public static class Asker extends Fragment {
		private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
		private int next;

		void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
			// Gives each ask a new code, 1 to 255 and then 0 again, so overlapping requests keep
			// their own emitters; RxPermissions uses one fixed code.
			int code = ++next & 0xff;
			pending.put(code, emitter);
			requestPermissions(permissions, code);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			ObservableEmitter<Boolean> emitter = pending.get(requestCode);
			if (emitter == null) {
				return;
			}
			pending.remove(requestCode);
			boolean all = grantResults.length > 0;
			for (int g : grantResults) {
				all &= g == PackageManager.PERMISSION_GRANTED;
			}
			emitter.onNext(all);
			emitter.onComplete();
		}
	}
}
