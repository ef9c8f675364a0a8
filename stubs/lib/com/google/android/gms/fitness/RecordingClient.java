// Stand-in for Google Fit RecordingClient: the cloud service is not rebuilt; every call answers "sign-in required".
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

public class RecordingClient {
	public Task<Void> subscribe(DataType type) {
		return new Task<>(null, new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
	}
}
