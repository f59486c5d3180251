package com.dalrinix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrinix.android.model.DataManager;
import com.parse.ParseUser;

/**
 * First sign page: the launcher and the log-out target. Opening it resets the shared state and
 * logs the Parse user out, then it offers Log in and Sign up.
 */
public class FirstSignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_sign);

        new DataManager();
        ParseUser.logOut();

        Button loginButton = (Button)findViewById(R.id.first_sign_login_btn);
        Button signupButton = (Button)findViewById(R.id.first_sign_signup_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstSignActivity.this, SignLoginActivity.class));
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstSignActivity.this, SignSignupActivity.class));
            }
        });
    }
}
