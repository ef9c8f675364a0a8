package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

// Job 1: the launcher shows the form when logged out, and goes on when logged in.
public class StartTest extends AppTest {
	@Test
	public void loggedOutShowsTheForm() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.login_et_account).isShown());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loggedInGoesOn() {
		sp.setSpString(SharePrefenceUtils.SP_USER_ID, "7");
		sp.setSpInteger("login_type", 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoseDeviceActivity.class.getName(), next.getComponent().getClassName());
	}
}
