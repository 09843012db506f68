// Stand-in for Google sign-in (play-services-auth) GoogleSignInClient: the sign-in intent of the local account
// and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static Context context;

    GoogleSignInClient(Context context) {
        GoogleSignInClient.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, System.getProperty("signin.email", "teacher@localhost"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
