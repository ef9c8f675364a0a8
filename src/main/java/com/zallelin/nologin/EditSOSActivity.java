/*
 * Edits or deletes one SOS contact passed in as the serializable "contact" extra. getViews splits
 * the stored phone into area code and number for the form. rightOnclick validates the form,
 * rebuilds the stored phone format and sends an edit request, while the delete button sends a
 * delete request. On a message code of 1, both paths re-query the contact list into Common.sosList
 * before finishing, so other screens see the server's current list; on any other result the screen
 * stays open.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Arrays;

public class EditSOSActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener, View.OnClickListener {

    MyTitleView myTitleView;
    TextView tv_phoneArea;
    EditText et_uname;
    EditText et_phone;

    Button btn_delete;
    SharePrefenceUtils spUtils;

    SOSContacts contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sos);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        // getViews dereferences this at once, so the activity must be started with a "contact"
        // extra.
        contacts = (SOSContacts) getIntent().getSerializableExtra("contact");
        getViews();
    }

    private void getViews() {
        btn_delete = (Button) findViewById(R.id.editSOS_btn_delete);
        btn_delete.setOnClickListener(this);
        myTitleView = (MyTitleView) findViewById(R.id.titleView);
        myTitleView.setRightListener(this);
        tv_phoneArea = (TextView) findViewById(R.id.addSOS_tv_phoneArea);
        tv_phoneArea.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.addSOS_et_phone);
        et_uname = (EditText) findViewById(R.id.addSOS_et_uname);
        // Stored phones look like "0086-13800000000": two leading zeros are dropped to give
        // "86-13800000000", a single one likewise, and the text then splits at the first "-" into
        // area "86" and number "13800000000". A phone without "-" makes substring(0, -1) throw,
        // and a one-character "0" fails at charAt(1).
        String phone = contacts.getPhone();
        if (phone.charAt(0) == '0' && phone.charAt(1) == '0') {
            phone = phone.substring(2);
        } else if (phone.charAt(0) == '0') {
            phone = phone.substring(1);
        }
        // The local trimmed string is used here, so overwriting the contact's phone first does not
        // affect the area code taken next.
        contacts.setPhone(phone.substring(phone.indexOf("-") + 1));
        contacts.setAreaCode(phone.substring(0, phone.indexOf("-")));


        et_uname.setText(contacts.getUname());
        tv_phoneArea.setText(contacts.getAreaCode());
        et_phone.setText(contacts.getPhone());
    }

    String currentCode;
    String currentId;


    @Override
    public void rightOnclick() {
        // The number is checked before the name, so with both empty only the number message shows.
        int length = et_phone.getText().length();
        if (length == 0) {
            Toast.makeText(this, R.string.sos_string8, Toast.LENGTH_SHORT).show();
            return;
        }
        length = et_uname.getText().length();
        if (length == 0) {
            Toast.makeText(this, R.string.sos_string9, Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneArea = tv_phoneArea.getText().toString();
        final String phone = et_phone.getText().toString();
        final String uname = et_uname.getText().toString();
        // The edit request uses the user id from preferences, while the follow-up query uses
        // Common.uid; parseInt throws if the stored id is missing or not numeric.
        int uid = Integer.parseInt(spUtils.getSpString(SharePrefenceUtils.SP_USER_ID));

        // Pad the area code with leading zeros to four digits
        for (int i = 0, len = 4 - phoneArea.length(); i < len; i++) {
            phoneArea = "0" + phoneArea;
        }
        // Padding turns "86" into "0086", giving "0086-13800000000", the same form getViews
        // strips; area codes of four or more digits are left unchanged.
        final String fullPhone = phoneArea + "-" + phone;
        // The edit reply is checked on the UI thread, and only msgCode 1 triggers the re-query;
        // the query result is then posted to the UI thread again before the toast and finish.
        SOSHttpUtils.editSOSContact(contacts.getId(), uid, uname, fullPhone, "", new SOSHttpUtils.SOSOperationCallbackInterface() {
            @Override
            public void callback(final HttpReturn2 mReturn) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mReturn.getMsgCode() == 1) {
                            SOSHttpUtils.querySOSContacts(Common.uid, new SOSHttpUtils.SOSQueryCallbackInterface() {
                                @Override
                                public void callback(SOSHttpReturn soshr) {
                                    if (soshr != null) {
                                        if (soshr.getMsgCode() == 1) {
                                            // Arrays.asList gives a fixed-size list backed by the
                                            // returned array, so adding to or removing from
                                            // Common.sosList throws UnsupportedOperationException.
                                            Common.sosList = Arrays.asList(soshr.getData());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(EditSOSActivity.this, R.string.sos_string11, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            });
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Delete requires both replies to be non-null with msgCode 1 before replacing
        // Common.sosList and finishing on the UI thread; a failed delete leaves the screen open
        // with no message.
        if (v == btn_delete) {
            SOSHttpUtils.deleteSOSContact(contacts.getId(), new SOSHttpUtils.SOSOperationCallbackInterface() {
                @Override
                public void callback(HttpReturn2 hr) {
                    if (hr != null) {
                        if (hr.getMsgCode() == 1) {
                            SOSHttpUtils.querySOSContacts(Common.uid, new SOSHttpUtils.SOSQueryCallbackInterface() {
                                @Override
                                public void callback(SOSHttpReturn soshr) {
                                    if (soshr != null) {
                                        if (soshr.getMsgCode() == 1) {
                                            Common.sosList = Arrays.asList(soshr.getData());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else if (v == tv_phoneArea) {


        }

    }


}
