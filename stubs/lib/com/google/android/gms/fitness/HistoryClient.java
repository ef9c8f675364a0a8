// Stand-in for Google Fit HistoryClient: the cloud service is not rebuilt; every call answers "sign-in required".
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;

public class HistoryClient {
	public Task<Void> insertData(DataSet dataSet) {
		return new Task<>(null, new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
	}
}
