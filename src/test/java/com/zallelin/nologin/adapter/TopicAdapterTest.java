/*
 * Robolectric test showing that TopicListActivity keeps its checked topics in the static
 * Common.topicList from one opening of the list to the next.
 */
package com.zallelin.nologin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.R;
import com.zallelin.nologin.TopicListActivity;
import com.zallelin.nologin.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopicAdapterTest extends AppTest {
	// A checked topic is kept, comes back checked when the list reopens, and unchecks from there.
	@Test
	public void checkedTopicsAreKept() {
		// The static list is cleared first so that choices from other tests do not carry over.
		Common.topicList = null;
		TopicListActivity a = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.topicList_lv);
		shadowOf(lv).performItemClick(2);
		a.finish();
		// The kept list is read only after finish(); position 2 holds the topic with id 2.
		assertEquals(1, Common.topicList.size());
		assertEquals(2, Common.topicList.get(0).id);
		a = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		lv = a.findViewById(R.id.topicList_lv);
		assertTrue(((CheckedTextView) lv.getAdapter().getView(2, null, lv)).isChecked());
		// The same row is clicked on the reopened list, which unchecks it and leaves the list
		// empty.
		shadowOf(lv).performItemClick(2);
		a.finish();
		assertTrue(Common.topicList.isEmpty());
	}
}
