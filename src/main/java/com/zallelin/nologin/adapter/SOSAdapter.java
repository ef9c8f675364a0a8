/*
 * Shows a list of SOSContacts as one row per contact, filling each row's name and phone text from
 * the contact at that position.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SOSContacts;

import java.util.List;

// SOS contacts: name and phone per row
public class SOSAdapter extends ArrayAdapter<SOSContacts> {

	/**
	 * The layout id passed in is inflated for each new row, and it must contain the lv_sos_name
	 * and lv_sos_phone TextViews that getView fills.
	 */
	private final int resource;

	public SOSAdapter(Context context, int resource, List<SOSContacts> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// The contact comes from the list handed to ArrayAdapter's constructor.
		SOSContacts c = getItem(position);
		((TextView) convertView.findViewById(R.id.lv_sos_name)).setText(c.getUname());
		((TextView) convertView.findViewById(R.id.lv_sos_phone)).setText(c.getPhone());
		return convertView;
	}
}
