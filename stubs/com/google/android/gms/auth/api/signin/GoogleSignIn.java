// Stand-in for Google sign-in (play-services-auth) GoogleSignIn, without Google Play services: one local account
// (e-mail from the system property "signin.email", default "teacher@localhost") signs in and out. The signed-in
// e-mail and its access token are kept in the preferences file "local_sign_in".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
    static final String EXTRA_EMAIL = "email";
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** Reads the result of the sign-in intent: it carries the account that signs in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        Context context = GoogleSignInClient.context;
        if (email == null || context == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        prefs(context).edit().putString("email", email).putString("token", UUID.randomUUID().toString()).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("local_sign_in", Context.MODE_PRIVATE);
    }
}
