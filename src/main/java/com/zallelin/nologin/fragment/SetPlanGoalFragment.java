/*
 * Shows and saves the plan goal through shared preferences. onCreateView restores the chosen grade
 * and any custom value, then labels the three grade buttons for the stored plan type. setType can
 * relabel them for another type. save writes both values back and needs the views to exist, so it
 * must run after onCreateView.
 */
package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallelin.nologin.R;
import com.zallelin.nologin.SetPlanActivity;
import com.zallelin.nologin.SportPlanActivity;
import com.zallelin.nologin.utils.SharePrefenceUtils;

// The plan goal: grade 0..2 of SportPlanActivity's table for the plan type, or a custom goal
// (planmore, 0 = none) that replaces it.
public class SetPlanGoalFragment extends Fragment {
	public static final String PLANGOAL = "plangoal";
	public static final String PLANMORE = "planmore";
	private static final int[] UNITS = {R.string.history_hour, R.string.history_cal, R.string.history_step, R.string.history_km};
	private RadioGroup rg_grade;
	private EditText et_more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setplan_goal, container, false);
		rg_grade = (RadioGroup) view.findViewById(R.id.setplangoal_rg_grade);
		et_more = (EditText) view.findViewById(R.id.setplangoal_et_more);
		SharePrefenceUtils spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		int grade = spUtil.getSpInteger(PLANGOAL), type = spUtil.getSpInteger(SetPlanActivity.PLANTYPE);
		// The stored grade is used as a child index of the group, so it must be 0..2. A stored 20
		// is treated as 0, as is the type below.
		rg_grade.check(rg_grade.getChildAt(grade == 20 ? 0 : grade).getId());
		// planmore is always written with a plan, so it only counts once a plan exists
		int more = spUtil.getSpInteger(PLANMORE);
		if (spUtil.getSpString("startdate") != null && more != 0) {
			et_more.setText(String.valueOf(more));
		}
		setType(type == 20 ? 0 : type);
		return view;
	}

	// type 0 time (h), 1 calories, 2 steps, 3 distance (km)
	public void setType(int type) {
		// Any type other than 0, 1 or 2 picks the distance table. UNITS is indexed by type,
		// however, so type must stay within 0..3. Only the first three entries of the table label
		// the buttons.
		int[] table = type == 0 ? SportPlanActivity.times : type == 1 ? SportPlanActivity.cals : type == 2 ? SportPlanActivity.steps : SportPlanActivity.distances;
		String unit = getString(UNITS[type]);
		for (int i = 0; i < 3; i++) {
			((RadioButton) rg_grade.getChildAt(i)).setText(table[i] + " " + unit);
		}
		et_more.setHint(unit);
	}

	public void save(SharePrefenceUtils spUtil) {
		// onCreateView always checks one button, so an index of 0..2 is stored.
		spUtil.setSpInteger(PLANGOAL, rg_grade.indexOfChild(rg_grade.findViewById(rg_grade.getCheckedRadioButtonId())));
		String more = et_more.getText().toString().trim();
		// Example: "  1500 " is trimmed and saved as 1500, and an empty field saves 0.
		spUtil.setSpInteger(PLANMORE, more.isEmpty() ? 0 : Integer.parseInt(more));
	}
}
