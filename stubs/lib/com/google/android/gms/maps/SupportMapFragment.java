// Stand-in for Google Maps SupportMapFragment: shows no map; hands its GoogleMap to the callbacks once attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	public GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		waiting.add(callback);
		if (map != null) {
			deliver();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Made on attach and never drawn; Google Maps renders it in the fragment's view.
		map = new GoogleMap(context);
		deliver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		map.setMyLocationEnabled(false);
	}

	private void deliver() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (OnMapReadyCallback c : waiting) {
				c.onMapReady(map);
			}
			waiting.clear();
		});
	}
}
