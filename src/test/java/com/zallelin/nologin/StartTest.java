/*
 * One Robolectric test of LoginActivity as the launcher. With no stored user it shows the account
 * field and starts nothing; with a user id and login_type 1 stored, it starts ChoseDeviceActivity.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	// The launcher shows the form when logged out, and goes on when logged in.
	@Test
	public void launcherShowsFormOrGoesOn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.login_et_account).isShown());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The second build reads these two preferences, so they are set before it.
		sp.setSpString(SharePrefenceUtils.SP_USER_ID, "7");
		sp.setSpInteger("login_type", 1);
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(ChoseDeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
