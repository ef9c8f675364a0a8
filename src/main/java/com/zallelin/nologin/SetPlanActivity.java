/*
 * Loads the stored plan into a type RadioGroup, two date buttons, seven weekday checkboxes built
 * at runtime and SetPlanGoalFragment. save validates the form, then writes type, goal, dates and
 * period together before returning RESULT_OK. The static pickDate is also used by
 * SetUserInfoActivity.
 */
package com.zallelin.nologin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zallelin.nologin.fragment.SetPlanGoalFragment;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Sets the sport plan that SportPlanActivity shows: type, goal, start and end dates "yyyy-MM-dd"
// and the workout weekdays as digits "0" (Sunday) .. "6" in period.
public class SetPlanActivity extends BaseActivity {
	public static final String PLANTYPE = "plantype";
	private SharePrefenceUtils spUtil;
	private RadioGroup rg_type;
	private Button bt_start, bt_end;
	private LinearLayout ll_week;
	private SetPlanGoalFragment goal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setplan);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		goal = (SetPlanGoalFragment) getSupportFragmentManager().findFragmentById(R.id.setplan_goal);
		rg_type = (RadioGroup) findViewById(R.id.setplan_rg_type);
		int type = spUtil.getSpInteger(PLANTYPE);
		// The unset default 20 selects the first type. Otherwise the stored index picks the
		// RadioGroup child.
		rg_type.check(rg_type.getChildAt(type == 20 ? 0 : type).getId());
		// The goal fragment is told the new type as a child index, the same number that save
		// stores.
		rg_type.setOnCheckedChangeListener((group, id) -> goal.setType(group.indexOfChild(group.findViewById(id))));
		bt_start = (Button) findViewById(R.id.setplan_bt_start);
		bt_end = (Button) findViewById(R.id.setplan_bt_end);
		bt_start.setText(spUtil.getSpString("startdate"));
		bt_end.setText(spUtil.getSpString("enddate"));
		// Today's date is the starting point of the date dialog when a button is still empty.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		bt_start.setOnClickListener(v -> pickDate(this, bt_start, today));
		bt_end.setOnClickListener(v -> pickDate(this, bt_end, today));
		ll_week = (LinearLayout) findViewById(R.id.setplan_ll_week);
		String period = spUtil.getSpString("period");
		String[] week = getResources().getStringArray(R.array.weekarray);
		for (int i = 0; i < 7; i++) {
			CheckBox cb = new CheckBox(this);
			cb.setText(week[i]);
			// A box is checked when its digit appears anywhere in period; for example, "135"
			// checks boxes 1, 3 and 5.
			cb.setChecked(period != null && period.contains(String.valueOf(i)));
			ll_week.addView(cb);
		}
		findViewById(R.id.setplan_bt_save).setOnClickListener(v -> save());
	}

	// picks a date into the button as "yyyy-MM-dd", starting from its text or def
	static void pickDate(Context context, Button bt, String def) {
		// The text is split on "-" into year, month and day. The month is lowered by 1 because
		// DatePickerDialog counts months from 0, and the chosen month is raised by 1 again when
		// written back.
		String[] d = (TextUtils.isEmpty(bt.getText()) ? def : bt.getText().toString()).split("-");
		new DatePickerDialog(context, (view, y, m, day) -> bt.setText(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, day)),
				Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])).show();
	}

	private void save() {
		String start = bt_start.getText().toString(), end = bt_end.getText().toString(), period = "";
		for (int i = 0; i < 7; i++) {
			if (((CheckBox) ll_week.getChildAt(i)).isChecked()) {
				// Checked days are appended in box order; for example, boxes 0 and 2 give "02".
				period += i;
			}
		}
		if (start.isEmpty() || end.isEmpty() || period.isEmpty()) {
			ToastUtil.showShortToast(this, R.string.fill_all_info);
			return;
		}
		// The zero-padded yyyy-MM-dd strings sort in date order, so a string comparison rejects an
		// end date before the start date. Equal dates are allowed.
		if (start.compareTo(end) > 0) {
			ToastUtil.showShortToast(this, R.string.plan_date_order);
			return;
		}
		// The stored type is the index of the checked button, matching what onCreate reads back.
		spUtil.setSpInteger(PLANTYPE, rg_type.indexOfChild(findViewById(rg_type.getCheckedRadioButtonId())));
		goal.save(spUtil);
		spUtil.setSpString("startdate", start);
		spUtil.setSpString("enddate", end);
		spUtil.setSpString("period", period);
		// the goal tables and a custom distance goal are in km
		spUtil.setSpInteger(SharePrefenceUtils.SP_SAVE_UNIT, 0);
		// RESULT_OK tells the caller that the plan was saved.
		setResult(RESULT_OK);
		finish();
	}
}
