// Stand-in for Google Play services' obfuscated sign-in helper zzh: the result of a sign-in Intent, never signed in.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class zzh {
	public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult();
	}
}
