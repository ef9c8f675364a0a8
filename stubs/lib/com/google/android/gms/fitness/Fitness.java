// Stand-in for Google Fit (com.google.android.gms.fitness.Fitness): the cloud service is not rebuilt; clients answer "sign-in required".
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
	public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account) {
		return new RecordingClient();
	}

	public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
		return new HistoryClient();
	}
}
