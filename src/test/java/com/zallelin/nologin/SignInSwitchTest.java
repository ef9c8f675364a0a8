/*
 * Robolectric test of two sign-in switches on the settings screen. Each switch is turned on and
 * then driven through a failed sign-in, after which it must be off with false stored.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInSwitchTest extends AppTest {
	// Google Fit (sign-in cancelled -> "Authorization failed") and QQ (login offered, fails) switches fall back off, nothing stored.
	@Test
	public void signInSwitchesFallBackOff() {
		// menu() opens the main activity at the user-setting entry.
		MainFragmentActivity m = ScreensTest.menu(R.id.button_menu_usersetting);
		ShSwitchView fit = m.findViewById(R.id.shSwitchView_googleFit);
		ScreensTest.click(m, R.id.shSwitchView_googleFit);
		// Turning the switch on stores true at once, before any sign-in result arrives.
		assertTrue(sp.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT));
		ShadowActivity.IntentForResult signIn = shadowOf(m).getNextStartedActivityForResult();
		// The sign-in intent targets the Google Play services package. Robolectric does not run
		// that intent, so the cancelled result is fed back by hand.
		assertEquals("com.google.android.gms", signIn.intent.getPackage());
		shadowOf(m).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
		assertFalse(fit.isOn());
		assertFalse(sp.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT));

		ShSwitchView qq = m.findViewById(R.id.shSwitchView_qq);
		ScreensTest.click(m, R.id.shSwitchView_qq);
		// The QQ switch first shows a dialog that offers login. Pressing its positive button
		// starts a login that fails here.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(qq.isOn());
		assertFalse(sp.getSpBoolean("QQ"));
	}
}
