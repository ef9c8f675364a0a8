// Stand-in for Google Play services GoogleSignInResult: never a success (never signed in).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	public boolean isSuccess() {
		return false;
	}
}
