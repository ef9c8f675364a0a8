// Stand-in for Google Play services GoogleSignInAccount: no instance is ever handed out (never signed in).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
	private GoogleSignInAccount() {
	}
}
