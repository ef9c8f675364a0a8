/*
 * Builds the page once per view. The bound band's MAC from shared preferences and today's date
 * select a day row, whose step count is shown as text.
 */
package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Date;

// Home page for the J087 band type (device type 4): today's stored steps of the bound band.
public class Frangmentj087 extends Fragment {
	public static BraceletDevice mDevice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_j087, container, false);
		String mac = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME).getSpString(SharePrefenceUtils.DEVICE_MAC);
		// findDetailData never returns null, so a day without data shows 0. The date from
		// DateUtil.getformatDay must match the text the day rows were stored with, because the
		// query compares it exactly.
		int steps = new SportDetailDao(getActivity()).findDetailData(mac, DateUtil.getformatDay(new Date())).getSteps();
		((TextView) view.findViewById(R.id.j087_tv_steps)).setText(steps + "");
		((MyTitleView) view.findViewById(R.id.j087_title)).setMenuButton();
		return view;
	}
}
