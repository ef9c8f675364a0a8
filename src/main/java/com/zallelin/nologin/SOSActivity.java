/*
 * Lists the user's SOS contacts, lets them add one while fewer than three exist, and opens an edit
 * screen for a tapped contact. The list is rebuilt from the shared Common.sosList after asking
 * LoginActivity.cacheSOS to refresh it for the stored user id.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.SOSAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.List;

public class SOSActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	SOSAdapter adapter;
	ListView lv;
	TextView tv_add;
	List<SOSContacts> list;
	MyTitleView titleView = null;
	SharePrefenceUtils spUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		getViews();
		// Must be set before updateSOSContacts, which reads the user id from it.
		spUtils=new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
		updateSOSContacts();
	}

	private void updateSOSContacts() {
		// The stored user id must be numeric; Integer.parseInt throws on a null or non-numeric
		// value.
		LoginActivity.cacheSOS(this, Integer.parseInt(spUtils.getSpString(SharePrefenceUtils.SP_USER_ID)));
		adapter=new SOSAdapter(this, R.layout.lv_sos, Common.sosList);
		lv.setAdapter(adapter);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start as well as in onCreate, so returning from the add or edit screens
		// shows the changed list.
		updateSOSContacts();
	}

	private void getViews(){
		lv=(ListView) findViewById(R.id.sos_lv);
		tv_add=(TextView) findViewById(R.id.sos_tv_add);
		tv_add.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		if(v==tv_add){
			// The limit is checked against the shared list, so three contacts block opening the
			// add screen.
			if(Common.sosList.size()>=3){
				Toast.makeText(this, R.string.sos_string13, Toast.LENGTH_SHORT).show();
			}else{
				startActivity(new Intent(this, AddSOSActivity.class));
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SOSContacts c=adapter.getItem(position);
		Intent intent=new Intent(this, EditSOSActivity.class);
		// The tapped contact travels to the edit screen as the "contact" extra.
		intent.putExtra("contact",c);
		startActivity(intent);
	}
}
