// Stand-in for play-services-base SignInButton: a plain button that starts the local sign-in.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SignInButton extends AppCompatButton {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int buttonSize) {
        // One size here: the standard button.
    }
}
