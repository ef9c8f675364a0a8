/*
 * Drives the login, register and reset-password screens against StubServer. It reads results from
 * the toasts the screens show, the stored user id and the requests the stub recorded. Each test
 * types into fields by id, clicks the screen's button, then waits with shows() for the matching
 * toast, so the steps run in the order a user would take them.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.stubs.StubServer;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class AccountTest extends AppTest {
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the newest toast is this string, then clears it so the next call cannot pass on
	 * a stale toast. Registration shows msgCode1 both after the code request and after success, so
	 * without the reset the second wait would pass at once.
	 */
	static void shows(int res) {
		until(() -> RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static LoginActivity login(String account, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_account, account);
		type(a, R.id.login_et_pwd, pwd);
		a.findViewById(R.id.login_bt_login).performClick();
		return a;
	}

	void register(RegisterActivity r, String code, String pwd, String confirm) {
		// On this screen the code goes in editText_register_email; the address was typed earlier
		// into editText_register_phone.
		type(r, R.id.editText_register_email, code);
		type(r, R.id.editText_register_pwd, pwd);
		type(r, R.id.editText_register_confimpwd, confirm);
		r.findViewById(R.id.button_toregister).performClick();
	}

	// Get a code, a wrong code shown, register, then log in: uid stored, goes on.
	@Test
	public void registerWithCodeThenLogIn() {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.editText_register_phone, "ann@mail.example");
		r.findViewById(R.id.button_to_getSmsCode).performClick();
		shows(R.string.msgCode1);
		String code = StubServer.lastCode("ann@mail.example");
		// A code with an "x" in front is wrong and must bring msgCode1368.
		register(r, "x" + code, "abc_123", "abc_123");
		shows(R.string.msgCode1368);
		register(r, code, "abc_123", "abc_123");
		shows(R.string.msgCode1);

		Object before = Common.sosList;
		LoginActivity l = login("ann@mail.example", "abc_123");
		// Login is done once Common.sosList is a new object: resetState set a fresh list, so only
		// a later assignment changes the reference.
		until(() -> Common.sosList != before);
		assertEquals(sp.getSpString(SharePrefenceUtils.SP_USER_ID), "" + Common.uid);
		assertTrue(Common.uid > 0);
		assertEquals(ChoseDeviceActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertTrue(l.isFinishing());
	}

	// Reset: unknown user and wrong code shown; afterwards the old password is refused.
	@Test
	public void resetPassword() {
		StubServer.addUser("bob@mail.example", "old_pass1");
		ForgetpwdActivity f = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
		type(f, R.id.editText_findpwd_phone, "nobody@mail.example");
		f.findViewById(R.id.button_to_getSmsCode).performClick();
		shows(R.string.user_does_not_exist);
		type(f, R.id.editText_findpwd_phone, "bob@mail.example");
		f.findViewById(R.id.button_to_getSmsCode).performClick();
		// No toast marks the sent code here, so the test waits for the stub to hold one.
		until(() -> StubServer.lastCode("bob@mail.example") != null);
		type(f, R.id.editText_findpwd_email, "x");
		type(f, R.id.editText_findpwd_oldpwd, "new_pass1");
		type(f, R.id.editText_findpwd_newpwd, "new_pass1");
		f.findViewById(R.id.button_findpwd).performClick();
		shows(R.string.wrong_verification_code);
		type(f, R.id.editText_findpwd_email, StubServer.lastCode("bob@mail.example"));
		f.findViewById(R.id.button_findpwd).performClick();
		shows(R.string.find_pwd_successful);
		assertTrue(f.isFinishing());

		login("bob@mail.example", "old_pass1");
		shows(R.string.msgCode1013);
		// The second resetPwd request is the one with the right code; its userpwd field carries
		// the new password.
		assertEquals("new_pass1", StubServer.requests("/usercenter/user/resetPwd").get(1).get("userpwd"));
	}

	// Empty fields and bad passwords refused without a request; wrong password, unknown user, server down shown.
	@Test
	public void refusalsAndServerAnswers() {
		login("", "abc_123");
		shows(R.string.fill_all_info);
		login("cy@mail.example", "ab");
		shows(R.string.psd_format_wrong);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.editText_register_phone, "cy@mail.example");
		register(r, "123456", "ab", "ab");
		shows(R.string.psd_format_wrong);
		register(r, "123456", "abc_123", "abc_124");
		shows(R.string.sure_psd_same);
		ForgetpwdActivity f = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
		f.findViewById(R.id.button_findpwd).performClick();
		shows(R.string.fill_all_info);
		// Runs queued main-thread work so that any request the refusals might have started is made
		// before checking that the stub saw none.
		idle();
		for (String p : new String[] {"user/login", "user/register", "user/resetPwd"}) {
			assertTrue(p, StubServer.requests("/usercenter/" + p).isEmpty());
		}

		login("dee@mail.example", "abc_123");
		shows(R.string.msgCode1012);
		StubServer.stop();
		login("cy@mail.example", "abc_123");
		shows(R.string.connection_timeout);
		assertNull(sp.getSpString(SharePrefenceUtils.SP_USER_ID));
	}
}
