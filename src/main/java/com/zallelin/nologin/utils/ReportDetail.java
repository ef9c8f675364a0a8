package com.zallelin.nologin.utils;

import android.content.Context;

import com.zallelin.nologin.R;

// Advice for the HRV report: hrv = SDNN (ms); des as EcgNative.HRV_des fills it (3 stress index, 5 heart rate).
public class ReportDetail {
	public static String getHrvReportTips(float hrv, int[] des, Context context) {
		StringBuilder s = new StringBuilder(context.getString(hrv < 30 ? R.string.heart_tip_hrv_low
				: hrv < 70 ? R.string.heart_tip_hrv_mid : R.string.heart_tip_hrv_high));
		if (des[5] > 100) s.append('\n').append(context.getString(R.string.heart_tip_fast));
		if (des[5] < 60) s.append('\n').append(context.getString(R.string.heart_tip_slow));
		if (des[3] > 150) s.append('\n').append(context.getString(R.string.heart_tip_stress));
		return s.toString();
	}
}
