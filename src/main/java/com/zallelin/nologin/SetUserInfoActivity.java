/*
 * Fills the form from preferences, stripping the unit suffix from height and weight. The head
 * image and name are refreshed in onResume, so changes made in UserIconActivity appear on return.
 * Done validates the form, stores the values with their suffixes, sends a 0x02 frame and finishes.
 * Unless the isShow extra is true, it opens MainFragmentActivity first.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ToastUtil;

// Profile: gender, birth "yyyy-MM-dd", height "NNNcm" and weight "NNkg" as ChoseDeviceActivity reads
// them; the head/name row opens UserIconActivity. Saving also sends the profile to a connected band.
public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private SharePrefenceUtils spUtils;
	private RadioGroup rg_gender;
	private Button bt_birth;
	private EditText et_height, et_weight;
	private ImageView iv_head;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserinfo);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		iv_head = (ImageView) findViewById(R.id.setuserinfo_iv_head);
		tv_name = (TextView) findViewById(R.id.setuserinfo_tv_name);
		rg_gender = (RadioGroup) findViewById(R.id.setuserinfo_rg_gender);
		bt_birth = (Button) findViewById(R.id.setuserinfo_bt_birth);
		et_height = (EditText) findViewById(R.id.setuserinfo_et_height);
		et_weight = (EditText) findViewById(R.id.setuserinfo_et_weight);
		// The stored gender is true for male; false, including unset, checks female.
		rg_gender.check(spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER) ? R.id.setuserinfo_rb_male : R.id.setuserinfo_rb_female);
		bt_birth.setText(spUtils.getSpString(SharePrefenceUtils.SP_AGE));
		et_height.setText(number(spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT)));
		et_weight.setText(number(spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT)));
		findViewById(R.id.setuserinfo_ll_head).setOnClickListener(this);
		bt_birth.setOnClickListener(this);
		findViewById(R.id.setuserinfo_bt_done).setOnClickListener(this);
	}

	// "170cm" -> "170"
	private static String number(String stored) {
		// The last two characters, the unit, are removed, so "70kg" gives "70". A stored string
		// must end in a two-letter unit; null gives an empty field.
		return stored == null ? "" : stored.substring(0, stored.length() - 2);
	}

	@Override
	protected void onResume() {
		// Name and head are reloaded on every resume. The default name is shown when none is
		// stored, and a bundled drawable when no head bitmap exists.
		super.onResume();
		String name = spUtils.getSpString("userinfo_name");
		tv_name.setText(TextUtils.isEmpty(name) ? DeviceConstant.DEFUALT_USER_NAME : name);
		Bitmap bm = ImageUtils.findHeadBitmap(getApplicationContext());
		iv_head.setImageDrawable(new MyCicleView(bm != null ? bm : BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setuserinfo_ll_head:
			startActivity(new Intent(this, UserIconActivity.class));
			break;
		case R.id.setuserinfo_bt_birth:
			// An empty birth button opens the date dialog at the given default date.
			SetPlanActivity.pickDate(this, bt_birth, "1990-01-01");
			break;
		case R.id.setuserinfo_bt_done:
			save();
			break;
		}
	}

	private void save() {
		String birth = bt_birth.getText().toString();
		String height = et_height.getText().toString().trim();
		String weight = et_weight.getText().toString().trim();
		// All three fields must be filled; gender always has a value.
		if (TextUtils.isEmpty(birth) || TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)) {
			ToastUtil.showShortToast(this, R.string.fill_all_info);
			return;
		}
		boolean male = rg_gender.getCheckedRadioButtonId() == R.id.setuserinfo_rb_male;
		spUtils.setSpBoolean(SharePrefenceUtils.SP_GENDER, male);
		spUtils.setSpString(SharePrefenceUtils.SP_AGE, birth);
		// The units are added back here so that number() can strip them on the next load.
		spUtils.setSpString(SharePrefenceUtils.SP_HEIGHT, height + "cm");
		spUtils.setSpString(SharePrefenceUtils.SP_WEIGHT, weight + "kg");
		// 0x02 gender (1 male), age, height cm, weight kg
		SendData.send(SendData.frame(0x02, male ? 1 : 0,
				DateUtil.getBetweenYear(birth.split("-")[0]), Integer.parseInt(height), Integer.parseInt(weight)));
		// Without isShow set to true, the main screen is started before this one closes.
		if (!getIntent().getBooleanExtra("isShow", false)) {
			startActivity(new Intent(this, MainFragmentActivity.class));
		}
		finish();
	}
}
