/*
 * Screen for resetting a forgotten password, by phone number or by email depending on what
 * MyApplication.mLanguageUtils.getLanguage() returns (1 selects phone). Requests travel as
 * Messages handed straight to the shared network handler of MyApplication.handlerThread, each
 * carrying network_handle as its callback. network_handle turns replies into a result string and
 * posts it to the activity's own handler, which dismisses the progress dialog and calls
 * showResult. The code request starts a 60-second timer that keeps the request button disabled.
 * The reset request is sent only after findPwd checks that every field is filled, the password
 * format, and that both passwords match.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.graphics.Color;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetpwdActivity extends BaseActivity implements View.OnClickListener, EditTextWithDelete.onMyFocusChangeListener {
    /**
     * Static, so once onCreate replaces it with the English value, every later instance in the
     * process sees that value too.
     */
    private static String KEY_smstype = "cn_zh";
    private static String KEY_smstype_en="en_zh";
    private EditTextWithDelete et_account;
    private EditTextWithDelete et_pwd;
    private EditTextWithDelete et_confirmPwd;
    private EditTextWithDelete et_smsCode;
    private ProgressDialog progressDialog;
    private Button bt_getSmsCode;
    private RelativeLayout relativeLayout_account;
    private RelativeLayout relativeLayout_smsCode;
    private RelativeLayout relativeLayout_pwd;
    private RelativeLayout relativeLayout_confimPwd;
    Button bt_getCountryCode;
    /**
     * Non-null only while a countdown is running; startDownTimer uses this to refuse a second
     * timer.
     */
    private CountDownTimer downTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only the device locale is checked here; the phone-or-email choice elsewhere uses the
        // app's own language setting instead.
        if (!language.equals("zh")) {
            KEY_smstype = KEY_smstype_en;
        }
        initView();
    }

    private void initView() {
        bt_getCountryCode = (Button) findViewById(R.id.bt_getCountryCode_findpsd);
        bt_getCountryCode.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.Find_Passwording));
        et_account=(EditTextWithDelete) findViewById(R.id.editText_findpwd_phone);
        et_account.requestFocus();
        et_smsCode=(EditTextWithDelete) findViewById(R.id.editText_findpwd_email);
        et_confirmPwd=(EditTextWithDelete) findViewById(R.id.editText_findpwd_newpwd);
        et_pwd=(EditTextWithDelete) findViewById(R.id.editText_findpwd_oldpwd);
        TextView forgetpwdTv=(TextView) findViewById(R.id.forgetpwd_tv);
        // Outside phone mode the account field takes an email address, so both its label and its
        // hint are changed to match.
        if(MyApplication.mLanguageUtils.getLanguage()!=1){
            forgetpwdTv.setText(R.string.email);
            et_account.setHint(R.string.email);
        }
        findViewById(R.id.button_findpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                findPwd();
            }
        });
        bt_getSmsCode=(Button) findViewById(R.id.button_to_getSmsCode);
        bt_getSmsCode.setOnClickListener(this);
        relativeLayout_account=(RelativeLayout) findViewById(R.id.rl_findpwd_ed_account);
        relativeLayout_smsCode=(RelativeLayout)findViewById(R.id.rl_findpwd_ed_smscode);

        relativeLayout_pwd=(RelativeLayout)findViewById(R.id.rl_findpwd_ed_pwd);
         relativeLayout_confimPwd=(RelativeLayout) findViewById(R.id.rl_findpwd_ed_confimpwd);
        // Each field reports focus to onFocusChange, which highlights the row that wraps it.
        et_confirmPwd.setFocusChangeListener(this);
        et_smsCode.setFocusChangeListener(this);
        et_account.setFocusChangeListener(this);
        et_pwd.setFocusChangeListener(this);

    }
    //校验密码格式：首位为字母或数字，其后5-16位字母、数字或下划线
    private  boolean pwdFormat(String pwd){
        // \w also allows underscores, and the whole string is 6 to 17 characters. For example,
        // "a12345" passes, "a1234" is too short, and "_abcde" fails on its first character.
        String myreg = "^[a-zA-Z0-9]\\w{5,16}$";
        Pattern compile = Pattern.compile(myreg);
        Matcher matcher = compile.matcher(pwd);
        return matcher.matches();
    }

    protected void findPwd() {
        // The "+" prefix becomes "00", so a button reading "+1" yields "001".
        String countryCode = bt_getCountryCode.getText().toString().replace("+","00");
        String account = et_account.getText().toString().trim();
        String smsCode = et_smsCode.getText().toString().trim();
        // The passwords are not trimmed, but a leading or trailing space would fail pwdFormat
        // anyway, because \w excludes whitespace.
        String pwd = et_pwd.getText().toString();
        String confimPwd = et_confirmPwd.getText().toString();
        // Each check returns early with its own toast, so only one problem is reported per tap.
        if (TextUtils.isEmpty(account)||TextUtils.isEmpty(smsCode)||TextUtils.isEmpty(pwd)||
                TextUtils.isEmpty(confimPwd)) {
            Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!pwdFormat(pwd)){
            Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(confimPwd)) {
            Toast.makeText(this,getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
            return;
        }
        // In phone mode the account is sent as country code, "-" and number, e.g. "001-5550100".
        // Otherwise the raw email text is sent.
        if(MyApplication.mLanguageUtils.getLanguage()==1){
            String phone = countryCode + "-" + account;
            forgetPwdBySmsCode(phone, confimPwd, smsCode);
        }else{
            forgetPwdBySmsCode(account, confimPwd, smsCode);
        }

        // The dialog is not cancelable; it closes only when the handler receives a result message,
        // and the null-reply path always produces one.
        progressDialog.show();
    }

    /**
     * A result of "1" finishes the activity. Other known codes map to specific messages, and
     * "error" is produced by network_handle when the reply carries no HttpReturn. Codes not listed
     * here leave toastString empty.
     */
    protected void showResult(String result) {
        if (result.equals("1")) {
            Toast.makeText(this, getResources().getString(R.string.find_pwd_successful), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String toastString="";
            if(result.equals("2")){
                toastString=getResources().getString(R.string.find_pwd_failed);
            }else if(result.equals("1369")){
                toastString=getResources().getString(R.string.Authentication_code_expired);
            }else if(result.equals("1012")){
                toastString=getResources().getString(R.string.user_does_not_exist);
            }else if(result.equals("error")){
                toastString=getResources().getString(R.string.connection_timeout);
            }else if(result.equals("1368")){
                toastString=getResources().getString(R.string.wrong_verification_code);
            }
            Toast.makeText(this,toastString, Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.bt_getCountryCode_findpsd:
                getCountryCode();
                break;
            case R.id.button_to_getSmsCode:
                getSmsCode();
                break;
            default:
                break;
        }

    }

    private void getCountryCode() {
    }

    private void getSmsCode() {
        String post_countryCode = bt_getCountryCode.getText().toString().replace("+","00");
        String phoneNumberString = et_account.getText().toString();
        // Unlike findPwd, this check does not trim the text, so input made only of spaces passes.
        if (TextUtils.isEmpty(phoneNumberString)) {
            Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();

            return;
        }

        // The timer starts before the request is sent, so the button stays disabled for the full
        // 60 seconds whatever the reply is.
        startDownTimer();
        if(MyApplication.mLanguageUtils.getLanguage()==1){
            getSmsCode(post_countryCode+"-"+phoneNumberString, KEY_smstype);
        }else{
            getSmsCode(phoneNumberString,KEY_smstype_en);
        }

    }
    /**
     * In phone mode this builds message type 1 with keys "phone" and reqType "zh"; otherwise it
     * builds type 6 with "userEmail" and "en_zh". The network handler's handleMessage is called
     * directly, so it runs on the calling thread rather than being queued.
     */
    public void getSmsCode(String phone, String smsType) {
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.setData(new Bundle());

        msg.obj = network_handle;
        if(MyApplication.mLanguageUtils.getLanguage()==1){
            msg.getData().putString("phone", phone);
            msg.getData().putString("reqType", "zh");
            msg.what = 1;
        }else{
            msg.getData().putString("userEmail", phone);
            msg.getData().putString("reqType", "en_zh");
            msg.what = 6;
        }
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
    }
    ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {
        @Override
        public void Run(Bundle data) {
            // The request code says which request this reply answers; "http_return" holds the
            // parsed reply.
            int requestCode = data.getInt("request_code");
            HttpReturn httpReturn = (HttpReturn) data.getSerializable("http_return");
            // A missing reply is mapped to "error", which showResult shows as a connection
            // timeout.
            if(httpReturn==null){
                Message msg = handler.obtainMessage();
                msg.obj = "error";
                handler.sendMessage(msg);
                return;
            }
            switch (requestCode) {
                // Case 4 is the reset reply. Every code is forwarded, so "1" reaches showResult
                // and closes the screen.
                case 4:
                    Message msg = handler.obtainMessage();
                    msg.obj = "" + httpReturn.getMsgCode();
                    handler.sendMessage(msg);
                    break;
                case  1:

                    // For a code request, 1 means the code was sent and nothing is shown. Any
                    // other code goes through showResult as an error.
                    if (httpReturn.getMsgCode() == 1) {
                        return;
                    } else {
                        msg = handler.obtainMessage();
                        msg.obj = "" + httpReturn.getMsgCode();

                        handler.sendMessage(msg);
                    }
                    return;
                case 6://获取邮箱验证码
                {
                    if (httpReturn.getMsgCode() == 1) {
                        return;
                    } else {
                        msg = handler.obtainMessage();
                        msg.obj = "" + httpReturn.getMsgCode();

                        handler.sendMessage(msg);

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    public void forgetPwdBySmsCode(String phone,
                                   String newPwd, String smsCode) {
        // Sent as type 4 so that network_handle's case 4 forwards the outcome. The address goes
        // under "phone" or "userEmail", using the same language check as the code request.
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.setData(new Bundle());
        msg.obj = network_handle;
        msg.what = 4;
        if(MyApplication.mLanguageUtils.getLanguage()==1)
            msg.getData().putString("phone", phone);
        else
            msg.getData().putString("userEmail",phone);
        msg.getData().putString("smsCode", smsCode);
        msg.getData().putString("userpwd", newPwd);
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);

    }

    /**
     * Created during field initialisation on the main thread, so this Handler runs handleMessage
     * there and can touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After destruction the dialog is left alone, but showResult still runs and can still
            // show its toast.
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
            String result = (String) msg.obj;
            showResult(result);
        }
    };

    protected void startDownTimer() {
        if (downTimer != null) {
            return;
        }
        // The countdown lasts 60 s with 1 s ticks; a tick at 45300 ms left displays 45 followed by
        // the R.string.second text.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_getSmsCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
            }
            @Override
            public void onFinish() {
                bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
                bt_getSmsCode.setEnabled(true);
                // Clearing the field lets the next tap start a fresh countdown.
                downTimer = null;
            }
        };
        bt_getSmsCode.setEnabled(false);
        downTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            // Cancelling stops further ticks from updating the button after the screen is gone.
            downTimer.cancel();
        }
    }

    @Override
    public void onFocusChange(boolean hasFocus, View view) {
        // The ids follow the bindings in initView: editText_findpwd_email is the SMS code field,
        // newpwd is the confirmation field and oldpwd is the new password field.
        switch (view.getId()) {
            case R.id.editText_findpwd_email:
                setFocusBackGround(relativeLayout_smsCode, hasFocus);
                break;
            case R.id.editText_findpwd_newpwd:
                setFocusBackGround(relativeLayout_confimPwd, hasFocus);
                break;
            case R.id.editText_findpwd_oldpwd:
                setFocusBackGround(relativeLayout_pwd, hasFocus);
                break;
            case R.id.editText_findpwd_phone:
                setFocusBackGround(relativeLayout_account, hasFocus);
                break;
            default:
                break;
        }
    }

    private void setFocusBackGround(RelativeLayout relativeLayout, boolean hasFocus) {
        // A focused row gets the menu_selector background; losing focus clears it to transparent.
        if (hasFocus) {
            relativeLayout.setBackgroundResource(R.drawable.menu_selector);
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }

    }
}
