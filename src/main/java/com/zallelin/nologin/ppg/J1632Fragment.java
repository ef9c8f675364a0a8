/*
 * Heart page for several band layouts. Subclasses change layout and startId in their constructors,
 * and every click is passed on to the parent fragment. setHr shows a heart rate, marks measuring
 * as on, and stores a row with the current sbp and dbp, which stay 0 unless a subclass sets them.
 */
package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.utils.DBHelper;

public class J1632Fragment extends Fragment implements View.OnClickListener {
	/**
	 * The clickable ids of all the layouts; any id missing from the inflated layout is skipped.
	 */
	private static final int[] CLICK_IDS = {R.id.home_withoutPPG_btn_startRT, R.id.home_withoutPPG_iv_history,
			R.id.home_ppg_ll_ppg, R.id.home_ppg_iv_history, R.id.home_ppg_btn_startRT, R.id.home_PPG_b005_iv_history,
			R.id.home_btn_b005, R.id.home_ppg_b005_ll_ecg, R.id.bt_b005_toheart};
	protected int layout = R.layout.fragment_heart_j1632, startId = R.id.home_withoutPPG_btn_startRT;
	protected int sbp, dbp;
	private int hr;
	private TextView tv_hr;
	private Button bt_start;
	private boolean on;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		for (int id : CLICK_IDS) {
			View v = view.findViewById(id);
			if (v != null) v.setOnClickListener(this);
		}
		tv_hr = (TextView) view.findViewById(R.id.heart_tv_hr);
		bt_start = (Button) view.findViewById(startId);
		return view;
	}

	@Override
	public void onClick(View v) {
		((View.OnClickListener) getParentFragment()).onClick(v);
		if (v == bt_start) showOn(!on);
	}

	private void showOn(boolean on) {
		this.on = on;
		bt_start.setText(on ? R.string.stop_real_heart : R.string.start_real_heart);
	}

	public void setHr(int hr) {
		this.hr = hr;
		tv_hr.setText(String.valueOf(hr));
		showOn(true);
		save();
	}

	protected void save() {
		if (isResumed()) DBHelper.getDbHelper(tv_hr.getContext()).addHrAndBp(System.currentTimeMillis(), hr, sbp, dbp);
	}
}
