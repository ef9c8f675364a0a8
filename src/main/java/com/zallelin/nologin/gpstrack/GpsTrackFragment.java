/*
 * Lists every stored track as one text line and guards the start of a new recording. The list is
 * rebuilt in onResume, so a track saved in GpsMapActivity shows up on return.
 */
package com.zallelin.nologin.gpstrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

// Menu "GPS": the recorded tracks (date, duration, distance) and a start that opens GpsMapActivity.
public class GpsTrackFragment extends Fragment {
	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gpstrack, container, false);
		((MyTitleView) view.findViewById(R.id.myTitleView_gpstrack)).setMenuButton();
		lv = (ListView) view.findViewById(R.id.gpstrack_lv);
		view.findViewById(R.id.gpstrack_bt_start).setOnClickListener(v -> {
			// the map screen reads steps and heart rate from the band
			if (!SendData.connected()) {
				ToastUtil.showShortToast(getActivity(), R.string.band_not_connected);
				return;
			}
			startActivity(new Intent(getActivity(), GpsMapActivity.class));
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A DISTANCE_UNITMODE of 1 selects miles; any other value keeps kilometres.
		boolean mile = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME).getSpInteger("DISTANCE_UNITMODE") == 1;
		ArrayList<String> rows = new ArrayList<>();
		for (GPSTrack t : DBHelper.getDbHelper(getActivity()).getGPSTracks()) {
			int d = t.getDuration();
			// the raw distance / 100, the scale GpsMapActivity shows
			rows.add(String.format(Locale.US, "%tF %<tR   %s:%s:%s   %.2f %s", t.getTime(),
					Util.concateZero(d / 3600), Util.concateZero(d % 3600 / 60), Util.concateZero(d % 60),
					t.getDistance() / 100f * (mile ? 0.6213f : 1), getString(mile ? R.string.history_mile : R.string.history_km)));
		}
		lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
