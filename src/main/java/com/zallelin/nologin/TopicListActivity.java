/*
 * Lists selectable feedback topics in three titled groups and keeps the user's choices in
 * Common.topicList across visits. onCreate builds the rows from string arrays, marks the rows
 * whose id matches a previously saved item, and then attaches the adapter. Tapping a row toggles
 * its checked flag, and finish stores the adapter's checked items and returns RESULT_OK.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.TopicAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lv;
	TopicAdapter adapter = null;
	List<TopicItem> list;
	MyTitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_list);

		lv = (ListView) findViewById(R.id.topicList_lv);
		lv.setOnItemClickListener(this);

		titleView = (MyTitleView) findViewById(R.id.myTitleView_jrlp);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

			@Override
			public void leftOnclick() {
				finish();
			}
		});

		list = new ArrayList<TopicItem>();
		// Group title rows all use id 0. Content rows get ids 1..n, then 101 onward, then 300;
		// these stay distinct while the first array has at most 100 entries and the second at most
		// 199.
		list.add(new TopicItem(getResources().getString(R.string.feedback_title1), false, 0, true, 0, 0));
		String[] topics = getResources().getStringArray(R.array.feedback_topics1);
		for (int i = 1; i <= topics.length; i++) {
			list.add(new TopicItem(topics[i - 1], false, i, false, R.array.feedback_topics1, i - 1));

		}

		list.add(new TopicItem(getResources().getString(R.string.feedback_title2), false, 0, true, 0, 0));
		String[] topics2 = getResources().getStringArray(R.array.feedback_topics2);
		for (int i = 1; i <= topics2.length; i++) {
			list.add(new TopicItem(topics2[i - 1], false, i + 100, false, R.array.feedback_topics2, i - 1));

		}

		list.add(new TopicItem(getResources().getString(R.string.feedback_title3), false, 0, true, 0, 0));
		String[] topics3 = getResources().getStringArray(R.array.feedback_topics3);
		// Only the first entry of the third array is listed.
		list.add(new TopicItem(topics3[0], false, 300, false, R.array.feedback_topics3, 0));

		adapter = new TopicAdapter(this, list);

		// Saved checks are restored by id before setAdapter, so the first draw already shows them.
		if (Common.topicList != null) {
			for (int i = 0; i < Common.topicList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).id == Common.topicList.get(i).id) {
						list.get(j).isChecked = true;
					}
				}
			}
		}
		lv.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// The title's left button also ends here, so leaving through it saves the current
		// selection.
		Common.topicList = adapter.getAllCheckedItem();
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = adapter.getItemViewType(position);// 0-contant,1-group
		// Title rows are not toggled.
		if (type == 1) {
			return;
		}
		list.get(position).isChecked = !list.get(position).isChecked;
		adapter.notifyDataSetChanged();
	}
}
