// Stand-in for Google Play services GoogleSignInResult: success only with an account, which never happens here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}
}
