/*
 * If the stored login_type says the user is logged in, the screen skips itself. Otherwise the form
 * is validated and the credentials are handed to the network handler thread, whose answer arrives
 * in Run. A successful login stores the uid, marks the login, starts loading the SOS contacts and
 * moves on without waiting for them. Phone login with a country code is used only when the
 * language is 1; any other language uses email. The static cacheSOS helper replaces the local SOS
 * rows of a uid with Common.sosList.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ZallelinHandlerThread;

import java.util.Arrays;

// Launcher: account and password login; a login_type other than 0 (logged out) or 20 (unset) goes on at once.
public class LoginActivity extends BaseActivity implements View.OnClickListener, ZallelinHandlerThread.MyRunnable {
    /**
     * Run writes 1 to this key on success, so that the next launch passes the check in onCreate.
     */
    private static final String LOGIN_TYPE = "login_type";
    private SharePrefenceUtils spUtils;
    private Button bt_countryCode;
    private EditText et_account;
    private EditText et_pwd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        int loginType = spUtils.getSpInteger(LOGIN_TYPE);
        // When skipping, no layout is set and no views are bound, so goOn must not touch them.
        if (loginType != 0 && loginType != 20) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_login);
        bt_countryCode = (Button) findViewById(R.id.login_bt_countryCode);
        et_account = (EditText) findViewById(R.id.login_et_account);
        et_pwd = (EditText) findViewById(R.id.login_et_pwd);
        findViewById(R.id.login_bt_login).setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
        findViewById(R.id.login_tv_forget).setOnClickListener(this);
        if (MyApplication.mLanguageUtils.getLanguage() != 1) {
            bt_countryCode.setVisibility(View.GONE);
            et_account.setHint(R.string.email);
        }
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only Run dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.network_logging_in));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_bt_login:
                login();
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(this, RegisterActivity.class).putExtra("isLogin", true));
                break;
            case R.id.login_tv_forget:
                startActivity(new Intent(this, ForgetpwdActivity.class));
                break;
        }
    }

    private void login() {
        String account = et_account.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.fill_all_info, Toast.LENGTH_SHORT).show();
            return;
        }
        // The first character must be a letter or digit, followed by 5 to 16 word characters, so
        // the length is 6..17. "abc12" is rejected and "abc123" passes.
        if (!pwd.matches("^[a-zA-Z0-9]\\w{5,16}$")) {
            Toast.makeText(this, R.string.psd_format_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle form = new Bundle();
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            // The leading "+" becomes "00"; for example, "+1" and account "5551234" give
            // "001-5551234".
            form.putString("phone", bt_countryCode.getText().toString().replace("+", "00") + "-" + account);
        } else {
            form.putString("userEmail", account);
        }
        form.putString("userpwd", pwd);
        progressDialog.show();
        // obtainMessage stores this activity as the message's obj. handleMessage is then called
        // directly instead of sendMessage, so it runs on the calling thread.
        Handler handler = MyApplication.handlerThread.getNetworkHandler();
        Message msg = handler.obtainMessage(ZallelinHandlerThread.LOGIN, this);
        msg.setData(form);
        handler.handleMessage(msg);
    }

    @Override
    public void Run(Bundle data) {
        // Run can arrive after the activity is gone; its dialog and toast are skipped then.
        if (isDestroyed()) return;
        progressDialog.dismiss();
        HttpReturn httpReturn = (HttpReturn) data.getSerializable("http_return");
        // A null result means no answer, shown as a timeout. Codes 1012 and 1013 get their own
        // messages, and any other failure gets msgCode2.
        if (httpReturn == null || httpReturn.getMsgCode() != 1) {
            Toast.makeText(this, httpReturn == null ? R.string.connection_timeout
                    : httpReturn.getMsgCode() == 1012 ? R.string.msgCode1012
                    : httpReturn.getMsgCode() == 1013 ? R.string.msgCode1013 : R.string.msgCode2, Toast.LENGTH_SHORT).show();
            return;
        }
        final int uid = httpReturn.getUid();
        // The uid goes both into the static Common field and into preferences, where
        // AddSOSActivity reads it.
        Common.uid = uid;
        spUtils.setSpString(SharePrefenceUtils.SP_USER_ID, "" + uid);
        spUtils.setSpInteger(LOGIN_TYPE, 1);
        final Context context = getApplicationContext();
        // The query is asynchronous and goOn runs right after it, so Common.sosList may be filled
        // after the next screen has opened.
        SOSHttpUtils.querySOSContacts(uid, new SOSHttpUtils.SOSQueryCallbackInterface() {
            @Override
            public void callback(SOSHttpReturn soshr) {
                if (soshr != null && soshr.getMsgCode() == 1) {
                    Common.sosList = Arrays.asList(soshr.getData());
                    cacheSOS(context, uid);
                } else {
                    // If the server query fails, the contacts last cached in the local database
                    // for this uid are used.
                    Common.sosList = SOSContacts.getAllDataByUid(DBHelper.getDbHelper(context), uid);
                }
            }
        });
        goOn();
    }

    // replaces the stored SOS contacts of uid with Common.sosList
    static void cacheSOS(Context context, int uid) {
        // Deleting before inserting leaves only the current list for this uid. Common.sosList must
        // already hold that list.
        DBHelper db = DBHelper.getDbHelper(context);
        SOSContacts.deleteAllData(db, uid);
        SOSContacts.insertAllData(db, Common.sosList);
    }

    private void goOn() {
        // isFirstNew chooses the main screen; otherwise the device chooser opens.
        startActivity(new Intent(this, spUtils.getSpBoolean("isFirstNew") ? MainFragmentActivity.class : ChoseDeviceActivity.class));
        finish();
    }
}
