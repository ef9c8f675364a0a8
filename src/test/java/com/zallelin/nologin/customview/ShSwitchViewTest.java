package com.zallelin.nologin.customview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.R;
import com.zallelin.nologin.RemindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShSwitchViewTest extends AppTest {
	// Job 13: clicks and setOn(on, true) reach RemindActivity's listeners, setOn(on) restores silently.
	@Test
	public void reportsOnlyUserChanges() {
		sp.setSpBoolean("zallelin_sms", true);
		RemindActivity a = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ShSwitchView sms = a.findViewById(R.id.shSwitchView_sms), phone = a.findViewById(R.id.shSwitchView_phone);
		assertFalse(sms.isOn());
		assertTrue(sp.getSpBoolean("zallelin_sms"));
		phone.performClick();
		assertTrue(phone.isOn() && sp.getSpBoolean("zallelin_phone"));
		phone.setOn(false, true);
		assertFalse(sp.getSpBoolean("zallelin_phone"));
		phone.setOn(true);
		assertFalse(sp.getSpBoolean("zallelin_phone"));
		// no notification access: the listener turns its switch back off without looping
		ShSwitchView qq = a.findViewById(R.id.shSwitchView_remind_qq);
		qq.performClick();
		assertFalse(qq.isOn() || sp.getSpBoolean("zallelin_qq"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
