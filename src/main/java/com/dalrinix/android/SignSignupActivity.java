/*
 * Creates a new account from a username, an email and a password using the Parse user API. The
 * fields are checked in order, and the first empty one gets a toast. A new user is then signed up
 * in the background, with the progress bar shown until the callback arrives. On success the home
 * screen opens and this activity finishes; on failure the library's error message is shown.
 */
package com.dalrinix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SignSignupActivity extends Activity{

    private EditText userNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;

    private Button signUpButton;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_signup);

        progressBar = (ProgressBar)findViewById(R.id.sign_signup_progressbar);
        progressBar.setVisibility(View.GONE);

        userNameEditText = (EditText)findViewById(R.id.signup_username_edittext);
        emailEditText = (EditText)findViewById(R.id.signup_email_edittext);
        passwordEditText = (EditText)findViewById(R.id.signup_password_edittext);

        signUpButton = (Button)findViewById(R.id.signup_btn);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userNameStr = userNameEditText.getText().toString().trim();
                // The username and email are trimmed, while the password is kept exactly as typed.
                String emailStr = emailEditText.getText().toString().trim();

                String passwordStr = passwordEditText.getText().toString();

                // Validate Textfield
                if(userNameStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "You must input your Username", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(emailStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "You must input your Email Address", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(passwordStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "You must input your Password", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sign Up
                progressBar.setVisibility(View.VISIBLE);
                ParseUser user = new ParseUser();
                user.setUsername(userNameStr);
                user.setPassword(passwordStr);
                user.setEmail(emailStr);
                // Each new account starts with "following" and "friend" set to empty strings, so
                // both fields exist on the stored user from the first save.
                user.put("following", "");
                user.put("friend", "");

                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressBar.setVisibility(View.GONE);

                        // A null exception means the account was created.
                        if(e == null) {
                            Intent goToHome = new Intent(SignSignupActivity.this, HomeActivity.class);
                            startActivity(goToHome);
                            // finish takes the signup screen off the back stack, so Back from home
                            // does not return to it.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });




    }


}
