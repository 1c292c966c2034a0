// Stand-in for Google Sign-In's button (its sign-in needs Google Play services on the device): a
// frame holding one plain button; a click on it is a click on the SignInButton.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Button button = new Button(context);
        button.setText("Sign in with Google");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInButton.this.performClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
