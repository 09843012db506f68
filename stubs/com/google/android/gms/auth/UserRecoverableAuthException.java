// Stand-in for play-services-auth UserRecoverableAuthException (declared by GoogleAuthUtil.getToken, caught by
// google-api-client-android): a token failure the user could mend through the intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
