// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): never signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	public static final int SIGN_IN_REQUIRED = 4;

	/**
	 * Always null, even after a sign-in, unlike Play services.
	 */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return null;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/**
	 * Ignores the Intent and always fails with sign-in required.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
	}

	public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
		return false;
	}

	public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
		activity.startActivityForResult(new GoogleSignInClient().getSignInIntent(), requestCode);
	}
}
