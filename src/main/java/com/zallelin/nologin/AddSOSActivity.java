/*
 * Collects a contact name, an area code and a phone number from the form, then adds the contact on
 * the server for the stored user id. If the add succeeds, the full contact list is queried again
 * and put into Common.sosList before the screen closes. Both server calls report through
 * callbacks, and the query runs only inside the add callback, so the list is refreshed only after
 * the add is confirmed.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Arrays;

// Adds an SOS contact ("00AA-number" like EditSOSActivity), reloads Common.sosList and closes.
public class AddSOSActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener {
    EditText et_phoneArea;
    EditText et_uname;
    EditText et_phone;
    SharePrefenceUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sos);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        ((MyTitleView) findViewById(R.id.titleView)).setRightListener(this);
        et_phoneArea = (EditText) findViewById(R.id.addSOS_tv_phoneArea);
        et_phone = (EditText) findViewById(R.id.addSOS_et_phone);
        et_uname = (EditText) findViewById(R.id.addSOS_et_uname);
    }

    @Override
    public void rightOnclick() {
        // The phone number is checked before the name, so when both are empty only the phone
        // message is shown.
        if (et_phone.length() == 0) {
            Toast.makeText(this, R.string.sos_string8, Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_uname.length() == 0) {
            Toast.makeText(this, R.string.sos_string9, Toast.LENGTH_SHORT).show();
            return;
        }
        // The area code is left-padded with zeros to at least four characters; for example, "1"
        // becomes "0001" and an empty field becomes "0000". Longer codes are kept as typed.
        String phoneArea = et_phoneArea.getText().toString();
        while (phoneArea.length() < 4) {
            phoneArea = "0" + phoneArea;
        }
        // Integer.parseInt throws NumberFormatException if the stored user id is not a number.
        final int uid = Integer.parseInt(spUtils.getSpString(SharePrefenceUtils.SP_USER_ID));
        SOSHttpUtils.addSOSContact(uid, et_uname.getText().toString(), phoneArea + "-" + et_phone.getText(), "", new SOSHttpUtils.SOSOperationCallbackInterface() {
            @Override
            public void callback(HttpReturn2 hr) {
                // With any result other than msgCode 1 from either call, the screen stays open and
                // Common.sosList is left unchanged.
                if (hr != null && hr.getMsgCode() == 1) {
                    SOSHttpUtils.querySOSContacts(uid, new SOSHttpUtils.SOSQueryCallbackInterface() {
                        @Override
                        public void callback(SOSHttpReturn soshr) {
                            if (soshr != null && soshr.getMsgCode() == 1) {
                                // Arrays.asList returns a fixed-size list backed by the returned
                                // array.
                                Common.sosList = Arrays.asList(soshr.getData());
                                // finish is posted through runOnUiThread so that it runs on the UI
                                // thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
