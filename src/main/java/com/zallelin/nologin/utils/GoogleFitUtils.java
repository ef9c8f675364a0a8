/*
 * Links the app to Google Fit and writes band activity into it. connectGoogle starts sign-in when
 * no account exists. Otherwise subscribe either asks for the write permissions in fitnessOptions
 * or starts recording steps and distance. Sign-in and the permission request both report back
 * under UserinfoActivity.GOOGLE_SIGN_IN. insertSportData turns each 15-minute row into one point
 * in each of three data sets, then inserts all three through the history client.
 */
package com.zallelin.nologin.utils;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.zallelin.nologin.UserinfoActivity;
import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

// Google Fit upload of the band's 15-minute rows (through the Play services stand-ins).
public class GoogleFitUtils {
	/**
	 * Write access to these three types is what subscribe checks and asks for.
	 */
	public static FitnessOptions fitnessOptions = FitnessOptions.builder()
			.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
			.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
			.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
			.build();

	// true when an account is signed in, else starts the sign-in for UserinfoActivity.GOOGLE_SIGN_IN
	public static boolean connectGoogle(Activity activity) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account == null) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
			activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), UserinfoActivity.GOOGLE_SIGN_IN);
			return false;
		}
		subscribe(account, fitnessOptions, activity);
		return true;
	}

	public static void subscribe(GoogleSignInAccount account, FitnessOptions options, Activity activity) {
		// Returns right after asking, so recording starts only on a later call that finds the
		// permissions granted.
		if (!GoogleSignIn.hasPermissions(account, options)) {
			GoogleSignIn.requestPermissions(activity, UserinfoActivity.GOOGLE_SIGN_IN, account, options);
			return;
		}
		Fitness.getRecordingClient(activity, account).subscribe(DataType.TYPE_STEP_COUNT_DELTA);
		Fitness.getRecordingClient(activity, account).subscribe(DataType.TYPE_DISTANCE_DELTA);
	}

	public static void insertSportData(ArrayList<SportData> list, Activity activity) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		// With no signed-in account it returns quietly and starts no sign-in. An empty list sends
		// nothing.
		if (account == null || list.isEmpty()) {
			return;
		}
		DataSet steps = dataSet(activity, DataType.TYPE_STEP_COUNT_DELTA);
		DataSet distance = dataSet(activity, DataType.TYPE_DISTANCE_DELTA);
		DataSet calories = dataSet(activity, DataType.TYPE_CALORIES_EXPENDED);
		for (SportData d : list) {
			// The date parses to local midnight, and the bucket parses as an offset in UTC.
			// Example: "24-03-05" with "08:15" gives midnight plus 29,700,000 ms, which is 08:15
			// local time, and the end comes 900,000 ms later.
			long start = DateUtil.getDateLong(d.getDate()) + DateUtil.getTimeLong(d.getTime_bucket());
			long end = start + 15 * 60 * 1000;
			DataPoint p = steps.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
			p.getValue(Field.FIELD_STEPS).setInt(d.getSteps());
			steps.add(p);
			p = distance.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
			p.getValue(Field.FIELD_DISTANCE).setFloat(d.getDistance());
			distance.add(p);
			p = calories.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
			p.getValue(Field.FIELD_CALORIES).setFloat(d.getCalorie());
			calories.add(p);
		}
		// The returned tasks are not awaited, so the method returns before the uploads finish.
		Fitness.getHistoryClient(activity, account).insertData(steps);
		Fitness.getHistoryClient(activity, account).insertData(distance);
		Fitness.getHistoryClient(activity, account).insertData(calories);
	}

	/**
	 * Each set has a raw source tagged with the app package and a stream named after its data
	 * type.
	 */
	private static DataSet dataSet(Activity activity, DataType type) {
		return DataSet.create(new DataSource.Builder().setAppPackageName(activity).setDataType(type)
				.setStreamName(type.getName()).setType(DataSource.TYPE_RAW).build());
	}
}
