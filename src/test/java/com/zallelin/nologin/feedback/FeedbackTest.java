/*
 * Robolectric test of FeedbackActivity's form. The post button checks the fields in a fixed order
 * and shows one toast for each. Topics chosen in TopicListActivity come back into the form, a post
 * while the stub server is down fails without leaving the screen, and the retry sends the form and
 * leads to the success screen. Network work runs on the activity's network_thread, so the test
 * waits for network_handler and idles that looper directly.
 */
package com.zallelin.nologin.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.R;
import com.zallelin.nologin.TopicListActivity;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedbackTest extends AppTest {
	FeedbackActivity f;

	/**
	 * Fills one field unless id is 0, presses post and checks the toast that follows.
	 */
	void post(int id, String text, int toast) {
		if (id != 0) ((TextView) f.findViewById(id)).setText(text);
		f.findViewById(R.id.bt_advice).performClick();
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	// Checks in order, topics chosen, a failed post keeps them for the retry, which reaches the server; success screen, form cleared, network thread ended.
	@Test
	public void feedbackPosted() throws InterruptedException {
		Common.userInfo.setDeviceType("1751");
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
		f = c.get();
		// The handler is created on the network thread, so posting before it exists would race.
		until(() -> f.network_handler != null);
		post(0, null, R.string.feedback_str1);
		post(R.id.et_advice_text, "It stops", R.string.feedback_str2);
		// The email has no @, so this post stops at the email check with feedback_str13.
		post(R.id.et_advice_email, "ann.mail.example", R.string.feedback_str13);
		post(R.id.et_advice_name, "Ann", R.string.feedback_str14);

		f.findViewById(R.id.feedback_rl_topic).performClick();
		ShadowActivity.IntentForResult topic = shadowOf(f).getNextStartedActivityForResult();
		TopicListActivity t = Robolectric.buildActivity(TopicListActivity.class, topic.intent).setup().get();
		ListView lv = t.findViewById(R.id.topicList_lv);
		// Position 10 is clicked twice, so it ends unchecked. The form then shows one count per
		// group, "Band(2),App(1)".
		for (int pos : new int[] {0, 1, 2, 6, 10, 10}) {
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		}
		t.findViewById(R.id.mtv_left).performClick();
		// Robolectric does not deliver the result, so it is fed back to the form by hand.
		shadowOf(f).receiveResult(topic.intent, Activity.RESULT_OK, null);
		assertEquals("Band(2),App(1)", ((TextView) f.findViewById(R.id.feedback_et_topic)).getText().toString());
		// Nothing reaches the server on this post; the email is only corrected below.
		post(0, null, R.string.feedback_str3);
		assertTrue(StubServer.requests("/usercenter/opinion/save").isEmpty());

		((TextView) f.findViewById(R.id.et_advice_email)).setText("ann@mail.example");
		// With the server stopped, the post runs by idling the network looper. No success screen
		// starts, and the chosen topics are still there for the retry.
		StubServer.stop();
		f.findViewById(R.id.bt_advice).performClick();
		shadowOf(f.network_thread.getLooper()).idle();
		idle();
		assertEquals(null, shadowOf(f).getNextStartedActivityForResult());
		StubServer.start();
		f.findViewById(R.id.bt_advice).performClick();
		until(() -> shadowOf(f).peekNextStartedActivityForResult() != null);
		Map<String, String> form = StubServer.requests("/usercenter/opinion/save").get(0);
		// The three kept topics are posted by name, joined with commas.
		assertEquals("Cannot connect,Steps are wrong,Cannot log in", form.get("topic"));
		assertEquals("It stops", form.get("content"));
		assertEquals("1751", form.get("deviceType"));
		ShadowActivity.IntentForResult done = shadowOf(f).getNextStartedActivityForResult();
		FeedbackSuccessActivity s = Robolectric.buildActivity(FeedbackSuccessActivity.class, done.intent).setup().get();
		s.findViewById(R.id.feedbackSuccess_btn_back).performClick();
		assertTrue(s.isFinishing());
		// The success screen's own result code is passed back, after which the form is cleared and
		// feedback finishes.
		shadowOf(f).receiveResult(done.intent, shadowOf(s).getResultCode(), null);
		assertEquals("", ((TextView) f.findViewById(R.id.et_advice_text)).getText().toString());
		assertTrue(f.isFinishing());
		c.destroy();
		// Destroying the activity must end the network thread; join waits at most 5 s.
		f.network_thread.join(5000);
		assertFalse(f.network_thread.isAlive());
	}
}
