/*
 * Registration screen that collects an account, a verification code and a password twice, and
 * talks to the server through the shared network handler thread. The account is a
 * country-code-prefixed phone number when the app language value is 1 and an email address
 * otherwise; the same switch selects request codes and bundle keys. Requests carry network_handle
 * as a callback, whose Run forwards the server's message code to a main-thread Handler that
 * dismisses the progress dialog and shows a toast chosen by showResult. Asking for a code starts a
 * 60-second countdown that keeps the code button disabled until it ends.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, EditTextWithDelete.onMyFocusChangeListener {
    private ProgressDialog progressDialog;
    private static final String TAG = "RegisterActivity";
    private EditTextWithDelete et_registe_phone;
    private EditTextWithDelete et_registe_smsCode;
    private EditTextWithDelete et_registe_pwd;
    private EditTextWithDelete et_registe_confimpwd;
    private Button bt_getSmsCode;
    private String phone;
    private CountDownTimer downTimer;
    /**
     * Static, so once set to "en_zc" on a non-Chinese locale it keeps that value for later
     * instances in the same process.
     */
    private static String KEY_smstype = "zc";
    private SharePrefenceUtils spUtils;
    private RelativeLayout relativeLayout_pwd, relativeLayout_confimPwd, relativeLayout_account, relativeLayout_smsCode;



    /**
     * true when opened from the login screen; the return link then only finishes, otherwise it
     * starts LoginActivity first.
     */
    boolean isLogin;

    Button bt_getCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        if (!getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            KEY_smstype = "en_zc";
        }
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        initView();
    }

    private void initView() {
        bt_getCountryCode = (Button) findViewById(R.id.bt_getCountryCode);
        bt_getCountryCode.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Not cancelable, so it stays up until the result Handler dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.Signing));
        TextView phoneOrEmail=(TextView) this.findViewById(R.id.register_tv_phone);
        et_registe_confimpwd = (EditTextWithDelete) this.findViewById(R.id.editText_register_confimpwd);
        et_registe_smsCode = (EditTextWithDelete) this.findViewById(R.id.editText_register_email);
        et_registe_phone = (EditTextWithDelete) this.findViewById(R.id.editText_register_phone);
        et_registe_pwd = (EditTextWithDelete) this.findViewById(R.id.editText_register_pwd);
        this.findViewById(R.id.button_toregister).setOnClickListener(this);
        this.findViewById(R.id.tv_returnlogin).setOnClickListener(this);

        bt_getSmsCode = (Button) this.findViewById(R.id.button_to_getSmsCode);
        bt_getSmsCode.setOnClickListener(this);

        relativeLayout_account = (RelativeLayout) this.findViewById(R.id.rl_register_ed_account);
        relativeLayout_smsCode = (RelativeLayout) this.findViewById(R.id.rl_register_ed_smscode);
        relativeLayout_pwd = (RelativeLayout) this.findViewById(R.id.rl_register_ed_pwd);
        relativeLayout_confimPwd = (RelativeLayout) this.findViewById(R.id.rl_register_ed_confim_pwd);
        if (MyApplication.mLanguageUtils.getLanguage() != 1) {//非中文环境
            phoneOrEmail.setText(R.string.email);
            et_registe_phone.setHint(R.string.email);
        }

        et_registe_confimpwd.setFocusChangeListener(this);
        et_registe_smsCode.setFocusChangeListener(this);
        et_registe_phone.setFocusChangeListener(this);
        et_registe_pwd.setFocusChangeListener(this);
        // Requesting focus here makes onFocusChange highlight the account row at start.
        et_registe_phone.requestFocus();
    }

    /**
     * The checks run in a fixed order: empty fields, password format, then password match. The
     * first failure shows its toast and returns before the progress dialog is shown.
     */
    private void register() {
        phone = et_registe_phone.getText().toString().trim();

        // The leading "+" becomes "00", e.g. "+86" gives "0086", which is then joined as
        // "0086-<phone>" in language 1.
        String countryCode = bt_getCountryCode.getText().toString().replace("+", "00");
        String smsCode = et_registe_smsCode.getText().toString().trim();
        String pwd = et_registe_pwd.getText().toString().trim();
        String confimPwd = et_registe_confimpwd.getText().toString().trim();
        // All four fields are required.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confimPwd)) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT)
                    .show();
            return;

        }
        if (!pwdFormat(pwd)) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!pwd.equals(confimPwd)) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT)
                    .show();
            return;

        }
        // Shown only after every check passes; the Handler dismisses it when a result arrives.
        progressDialog.show();
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            registerBySmsCode(countryCode + "-" + phone, pwd, smsCode);
        } else {
            registerBySmsCode(phone, pwd, smsCode);
        }
    }

    /**
     * Sends request code 2 with the account under "phone" in language 1 or under "userEmail"
     * otherwise, plus the password and the code. handleMessage is called directly on the current
     * thread instead of queuing the message.
     */
    public void registerBySmsCode(String account, String pwd, String smsCode) {
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.what = 2;
        // The callback travels in obj; network_handle.Run receives the reply bundle with
        // "request_code" and "http_return".
        msg.obj = network_handle;
        msg.setData(new Bundle());
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {//中文环境
            msg.getData().putString("phone", account);
        } else {
            msg.getData().putString("userEmail", account);
        }
        msg.getData().putString("userpwd", pwd);
        msg.getData().putString("smsCode", smsCode);
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);

    }

    /**
     * Each case posts the server's message code as a string; a missing HttpReturn posts "error"
     * instead. Cases 1, 2 and 6 match the what values this class sends.
     */
    ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {
        @Override
        public void Run(Bundle object) {
            int request_code = object.getInt("request_code");
            HttpReturn httpReturn = (HttpReturn) object.getSerializable("http_return");
            if (httpReturn == null) {
                Message msg = handler.obtainMessage();
                msg.obj = "error";
                handler.sendMessage(msg);
                return;
            }

            switch (request_code) {

                case 1://中文获取短信验证码
                    Message msg = handler.obtainMessage();
                    msg.obj = httpReturn.getMsgCode() + "";
                    handler.sendMessage(msg);
                    break;
                case 2://注册
                    msg = handler.obtainMessage();
                    msg.obj = httpReturn.getMsgCode() + "";
                    handler.sendMessage(msg);
                    break;
                case 6: //非中文获取短信验证码
                    msg = handler.obtainMessage();
                    msg.obj = httpReturn.getMsgCode() + "";
                    handler.sendMessage(msg);
                    break;
            }
        }

    };

    /**
     * Created with no Looper argument on the main thread, so handleMessage runs there and may
     * touch views even when Run is called from another thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = msg.obj.toString();
            // Skips the dismiss once the activity is destroyed, because its window is gone.
            if (!isDestroyed())
                progressDialog.dismiss();
            showResult(result);
        }

        ;
    };

    /**
     * Maps a message code string to a localized text, e.g. "1015" to R.string.msgCode1015. A code
     * not listed here, including "error", leaves res empty, so the toast has no text.
     */
    protected void showResult(String result) {
        String res = "";
        if (result.equals("1")) {
            res = getString(R.string.msgCode1);
        } else if (result.equals("2")) {
            res = getString(R.string.msgCode2);
        } else if (result.equals("1015")) {
            res = getString(R.string.msgCode1015);
        } else if (result.equals("1224")) {
            res = getString(R.string.msgCode1224);
        } else if (result.equals("1366")) {
            res = getString(R.string.msgCode1366);
        } else if (result.equals("1367")) {
            res = getString(R.string.msgCode1367);
        } else if (result.equals("1221")) {
            res = getString(R.string.msgCode1221);
        } else if (result.equals("1016")) {
            res = getString(R.string.msgCode1016);
        } else if (result.equals("1368")) {
            res = getString(R.string.msgCode1368);
        } else if (result.equals("1013")) {
            res = getString(R.string.msgCode1013);
        } else if (result.equals("1012")) {
            res = getString(R.string.msgCode1012);
        } else if (result.equals("1017")) {
            res = getString(R.string.msgCode1017);
        }
        Toast.makeText(RegisterActivity.this, res, Toast.LENGTH_LONG).show();
    }

    private boolean emailFormat(String email) {
        boolean tag = true;
        final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * Matches 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5–9, then 8
     * more digits, e.g. "13812345678".
     */
    private boolean isMobileNO(String mobiles) {
        boolean tag = true;
        final String pattern1 = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(mobiles);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * The first character must be a letter or digit, followed by 5 to 16 word characters (letters,
     * digits or "_"), so the length is 6 to 17. "abc123" passes; "abc12" and "_abc123" fail.
     */
    private boolean pwdFormat(String pwd) {
        boolean tag = true;
        final String pattern1 = "^[a-zA-Z0-9]\\w{5,16}$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(pwd);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_to_getSmsCode://获取验证码
                getSmsCode();
                break;
            case R.id.button_toregister://注册
                register();
                break;
            case R.id.bt_getCountryCode:
                getCountryCode();
                break;

            case R.id.tv_returnlogin://返回登录界面
                if (!isLogin) {
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                }
                finish();
                break;
        }
    }

    /**
     * Only checks that the field is not empty; unlike register() the text is not trimmed. The
     * countdown starts before the request is sent.
     */
    private void getSmsCode() {
        String phone = et_registe_phone.getText().toString();
        String countryCode = bt_getCountryCode.getText().toString().replace("+", "00");
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        startDownTimer();
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            getSmsCode(countryCode + "-" + phone, KEY_smstype);
        } else {
            getSmsCode(phone, KEY_smstype);
        }
    }

    /**
     * Language 1 sends the account as "phone" with reqType "cn_zc" and request code 1; otherwise
     * it uses "userEmail", "en_zc" and code 6. The reply's request_code selects the matching case
     * in network_handle.
     */
    public void getSmsCode(String account, String smsType) {
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.setData(new Bundle());
        msg.obj = network_handle;
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            msg.getData().putString("phone", account);
            msg.getData().putString("reqType", "cn_zc");
            msg.what = 1;
        } else {
            msg.getData().putString("userEmail", account);
            msg.getData().putString("reqType", "en_zc");
            msg.what = 6;
        }
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
    }

    /**
     * A running timer makes this return at once, so a second countdown is never started while one
     * is active.
     */
    protected void startDownTimer() {
        if (downTimer != null) {
            return;
        }
        downTimer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; e.g. 45,300 ms remaining divides to 45.
                bt_getSmsCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
            }

            @Override
            public void onFinish() {
                bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
                bt_getSmsCode.setEnabled(true);
                // Clearing the field lets the next request start a fresh countdown.
                downTimer = null;
            }
        };
        // Disabling the button blocks new code requests until onFinish enables it again.
        bt_getSmsCode.setEnabled(false);
        downTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            // Stops ticks that would otherwise update the button after the activity is gone.
            downTimer.cancel();
        }
    }

    /**
     * A focused row gets the menu_selector drawable and an unfocused one becomes transparent.
     */
    private void setFocusBackGround(RelativeLayout relativeLayout, boolean hasFocus) {
        if (hasFocus) {
            relativeLayout.setBackgroundResource(R.drawable.menu_selector);
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onFocusChange(boolean hasFocus, View v) {
        // Each edit field highlights its own surrounding row; editText_register_email is the code
        // field and maps to relativeLayout_smsCode.
        switch (v.getId()) {
            case R.id.editText_register_confimpwd:
                setFocusBackGround(relativeLayout_confimPwd, hasFocus);
                break;
            case R.id.editText_register_email:
                setFocusBackGround(relativeLayout_smsCode, hasFocus);
                break;
            case R.id.editText_register_phone:
                setFocusBackGround(relativeLayout_account, hasFocus);
                break;
            case R.id.editText_register_pwd:
                setFocusBackGround(relativeLayout_pwd, hasFocus);
                break;
        }

    }

    private void getCountryCode() {
    }
}
