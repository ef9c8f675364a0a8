package com.zallelin.nologin.ppg;

import android.os.Handler;
import android.widget.TextView;

import com.zallelin.nologin.R;

public class J1751Fragment extends J1632Fragment {
	private final Handler handler = new Handler();

	public J1751Fragment() {
		layout = R.layout.fragment_heart_j1751;
		startId = R.id.home_ppg_btn_startRT;
	}

	// A 1751 band's setBp follows setHr at once: the row is stored after both.
	@Override
	protected void save() {
		sbp = dbp = 0;
		handler.post(J1751Fragment.super::save);
	}

	public void setBp(int sbp, int dbp) {
		this.sbp = sbp;
		this.dbp = dbp;
		((TextView) getView().findViewById(R.id.heart_tv_bp)).setText(sbp + "/" + dbp);
	}
}
