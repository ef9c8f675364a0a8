/*
 * Lists TopicItem entries either as bold single-line headers (isGroup) or as checkable
 * multiple-choice rows, and collects the checked non-header items on request. Reporting two view
 * types stops ListView from handing a header's view to a topic row or the reverse. That matters
 * because getView casts topic rows to CheckedTextView and sets bold only when it inflates a
 * header.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

// Feedback topics: group header rows (view type 1) and checkable topic rows (view type 0)
public class TopicAdapter extends BaseAdapter {

	private final Context context;
	private final List<TopicItem> list;

	public TopicAdapter(Context context, List<TopicItem> list) {
		this.context = context;
		this.list = list;
	}

	public List<TopicItem> getAllCheckedItem() {
		List<TopicItem> checked = new ArrayList<TopicItem>();
		for (TopicItem item : list) {
			// Headers are left out even when their isChecked flag is set.
			if (item.isChecked && !item.isGroup) {
				checked.add(item);
			}
		}
		return checked;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The result must stay within 0..getViewTypeCount()-1: topic rows are type 0 and headers
		// are type 1.
		return list.get(position).isGroup ? 1 : 0;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TopicItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicItem item = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(item.isGroup ? android.R.layout.simple_list_item_1
					: android.R.layout.simple_list_item_multiple_choice, parent, false);
			if (item.isGroup) {
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
			}
		}
		((TextView) convertView).setText(item.text);
		// Only the multiple-choice layout is a CheckedTextView, so the check state is applied to
		// topic rows only.
		if (!item.isGroup) {
			((CheckedTextView) convertView).setChecked(item.isChecked);
		}
		return convertView;
	}
}
