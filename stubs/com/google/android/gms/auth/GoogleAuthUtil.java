// Stand-in for play-services-auth GoogleAuthUtil, the token source of google-api-client-android's
// GoogleAccountCredential: the local account signed in through the GoogleSignIn stand-in gets a local access
// token, kept with the sign-in (preferences file "local_sign_in") until sign-out or clearToken.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        SharedPreferences prefs = context.getSharedPreferences("local_sign_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (accountName == null || !accountName.equals(prefs.getString("email", null)) || token == null) {
            throw new GoogleAuthException("not signed in: " + accountName);
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SharedPreferences prefs = context.getSharedPreferences("local_sign_in", Context.MODE_PRIVATE);
        if (token != null && token.equals(prefs.getString("token", null))) {
            prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
    }
}
