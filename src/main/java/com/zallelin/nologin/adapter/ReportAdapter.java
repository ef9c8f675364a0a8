/*
 * Fills a list with one row per entry of the heart_report_items string array. The first row shows
 * the float hrv to one decimal place. Each later row shows the int from values at the previous
 * index.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

// ReportActivity's rows: HRV (SDNN) and the six values of EcgNative.HRV_des.
public class ReportAdapter extends BaseAdapter {
	private final Context context;
	private final String[] names;
	private final int[] values;
	private final float hrv;

	public ReportAdapter(Context context, int[] values, float hrv) {
		this.context = context;
		this.names = context.getResources().getStringArray(R.array.heart_report_items);
		this.values = values;
		this.hrv = hrv;
	}

	@Override
	public int getCount() {
		// The row count comes from the string array, not from values, so values must hold at least
		// names.length - 1 entries or getView fails on the last rows.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, and only a null view causes a new inflate.
		if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
		((TextView) view.findViewById(R.id.item_report_tv_name)).setText(names[position]);
		((TextView) view.findViewById(R.id.item_report_tv_value)).setText(
				position == 0 ? String.format("%.1f", hrv) : String.valueOf(values[position - 1]));
		return view;
	}
}
