/*
 * Signs a user in with username and password, or requests a password-reset email, through the
 * Parse user API. Both flows check input locally, show the shared progress bar while the
 * background call runs, and hide it again in the callback whatever the result. A successful login
 * links the device's installation record to the user, opens the home screen and finishes this
 * activity. Failures are shown as a toast carrying the library's error message.
 */
package com.dalrinix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class SignLoginActivity extends Activity {

    private EditText userNameEditText;
    private EditText passwordEditText;

    private Button signInButton;
    private TextView forgetPasswordTextView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_login);

        progressBar = (ProgressBar)findViewById(R.id.signin_progressbar);
        // The bar stays hidden until a login or reset request starts.
        progressBar.setVisibility(View.GONE);

        userNameEditText = (EditText)findViewById(R.id.sign_in_username_edittext);
        passwordEditText = (EditText)findViewById(R.id.sign_in_password_edittext);

        signInButton = (Button)findViewById(R.id.signin_btn);
        forgetPasswordTextView = (TextView)findViewById(R.id.signin_forgetpassword_textview);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is trimmed but the password is not, so spaces around a password are
                // sent exactly as typed.
                String userNameStr = userNameEditText.getText().toString().trim();
                String passwordStr = passwordEditText.getText().toString();

                // Validate Textfield
                if(userNameStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "You must input your Username", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(passwordStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "You must input your Password", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);

                ParseUser.logInInBackground(userNameStr, passwordStr, new LogInCallback() {
                    @Override
                    public void done(ParseUser parseUser, ParseException e) {
                        progressBar.setVisibility(View.GONE);

                        // A non-null user means the login succeeded; otherwise e carries the
                        // reason, and its message is shown.
                        if(parseUser != null) {
                            // The signed-in user is stored on this device's installation record,
                            // and the save runs in the background without waiting for its result.
                            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                            installation.put("user", parseUser);
                            installation.saveInBackground();

                            Intent goToHome = new Intent(SignLoginActivity.this, HomeActivity.class);
                            startActivity(goToHome);
                            // finish takes the login screen off the back stack, so Back from home
                            // does not return to it.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout is inflated with no parent because the dialog attaches it through
                // setView.
                View v = getLayoutInflater().inflate(R.layout.dialog_forget_password, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(SignLoginActivity.this);
                builder.setView(v);

                // Declared final so the OK listener below can read the field.
                final EditText forgetEmailEditText = (EditText)v.findViewById(R.id.dialog_forget_edittext);

                // setCancelable(false) stops Back and taps outside the dialog from closing it, so
                // only its buttons act.
                builder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String email = forgetEmailEditText.getText().toString().trim();

                                if(email.isEmpty()){
                                    Toast.makeText(getApplicationContext(), "You must input your Email Address", Toast.LENGTH_SHORT).show();
                                }else {

                                    // The dialog is closed before the request so the progress bar
                                    // on the screen behind it can be seen.
                                    dialogInterface.dismiss();
                                    progressBar.setVisibility(View.VISIBLE);
                                    ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            progressBar.setVisibility(View.GONE);

                                            // A null exception means the reset request was
                                            // accepted, so the user is told to check their email.
                                            if(e == null) {
                                                Toast.makeText(getApplicationContext(), "Please check your Email. You can reset your password", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only closes the dialog and sends no request.
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }
}
