/*
 * Reads every stored day total for the bound band's MAC and lists one text row per day. Steps,
 * distance in km or miles, calories and active time are formatted on each row.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

// Menu "track": the stored day totals of the bound band, newest first.
public class HistoryActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_history, container, false);
		((MyTitleView) view.findViewById(R.id.myTitleView_history)).setMenuButton();
		SharePrefenceUtils spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		// Unit mode 1 means miles; any other value, including the unset default, shows km.
		boolean mile = spUtil.getSpInteger("DISTANCE_UNITMODE") == 1;
		ArrayList<String> rows = new ArrayList<>();
		// The bounds "00-00-00" and "99-99-99" bracket every stored date string.
		for (SportData d : new SportDetailDao(getActivity()).findDetailData(spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC), "00-00-00", "99-99-99")) {
			// distance is stored in metres, time in minutes
			rows.add(0, String.format(Locale.US, "%s   %d %s   %.2f %s   %.1f %s   %s", d.getDate(),
					d.getSteps(), getString(R.string.history_step),
					mile ? d.getDistance() * 0.0006214 : d.getDistance() / 1000.0, getString(mile ? R.string.history_mile : R.string.history_km),
					d.getCalorie(), getString(R.string.history_cal), Tools.sec2Time(d.getTime() * 60)));
		}
		((ListView) view.findViewById(R.id.history_lv)).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
		return view;
	}
}
