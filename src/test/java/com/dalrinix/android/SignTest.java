/*
 * Exercises the sign-up screen, the login screen and its forgot-password dialog against the
 * backend. On success a screen must finish and start HomeActivity, and the server must hold the
 * expected user and installation. Each missing field and each refusal from the server must show up
 * as a toast while the screen stays open. In the error tests the order of steps matters: each
 * submit fills in one more field and expects the next complaint.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in and forgot password. */
public class SignTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resetting first means the wait below can only end on a toast raised by this click; without
     * it, a repeated submit would pass at once on the previous step's text.
     */
    private static void submitAndExpectToast(Activity activity, int button, String toast) {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpCreatesUserWithEmptyListsAndOpensHome() throws Exception {
        String name = "new" + RUN;
        SignSignupActivity signup = start(SignSignupActivity.class);
        // The name is typed with spaces around it, and the check below expects it without them, so
        // sign-up trims the username.
        type(signup, R.id.signup_username_edittext, " " + name + " ");
        type(signup, R.id.signup_email_edittext, name + "@example.com");
        type(signup, R.id.signup_password_edittext, PASSWORD);
        signup.findViewById(R.id.signup_btn).performClick();
        // The screen finishing marks the end of the sign-up work, so the assertions below see its
        // results.
        waitFor(signup::isFinishing);

        assertStarted(signup, HomeActivity.class);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        ParseUser stored = ParseUser.getQuery().whereEqualTo("username", name).getFirst();
        // A new user gets empty strings, not absent fields, for both following and friend.
        assertEquals("", stored.getString("following"));
        assertEquals("", stored.getString("friend"));
    }

    @Test
    public void signUpReportsEachEmptyFieldAndATakenName() throws Exception {
        String taken = "taken" + RUN;
        signUp(taken, "");
        // Logging out after creating the taken account means the sign-up screen starts with no
        // current user.
        ParseUser.logOut();
        SignSignupActivity signup = start(SignSignupActivity.class);
        submitAndExpectToast(signup, R.id.signup_btn, "You must input your Username");
        type(signup, R.id.signup_username_edittext, taken);
        submitAndExpectToast(signup, R.id.signup_btn, "You must input your Email Address");
        type(signup, R.id.signup_email_edittext, "other" + RUN + "@example.com");
        submitAndExpectToast(signup, R.id.signup_btn, "You must input your Password");
        type(signup, R.id.signup_password_edittext, PASSWORD);
        // With all three fields filled, the only refusal left comes from the server, whose message
        // for a duplicate username is shown as the toast.
        submitAndExpectToast(signup, R.id.signup_btn, "Account already exists for this username.");
        // A failed sign-up leaves the screen open for another try.
        assertTrue(!signup.isFinishing());
    }

    @Test
    public void logInSetsCurrentUserSavesInstallationAndOpensHome() throws Exception {
        String name = "login" + RUN;
        ParseUser user = signUp(name, "");
        ParseUser.logOut();
        SignLoginActivity login = start(SignLoginActivity.class);
        type(login, R.id.sign_in_username_edittext, name);
        type(login, R.id.sign_in_password_edittext, PASSWORD);
        login.findViewById(R.id.signin_btn).performClick();
        waitFor(login::isFinishing);

        assertStarted(login, HomeActivity.class);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved after login; waiting until it has no unsaved changes ensures
        // the user pointer has been stored before it is read.
        waitFor(() -> !installation.isDirty());
        assertEquals(user.getObjectId(), installation.getParseUser("user").getObjectId());
    }

    @Test
    public void logInReportsEmptyFieldsAndTheServersAnswerToAWrongPassword() throws Exception {
        String name = "wrong" + RUN;
        signUp(name, "");
        ParseUser.logOut();
        SignLoginActivity login = start(SignLoginActivity.class);
        submitAndExpectToast(login, R.id.signin_btn, "You must input your Username");
        type(login, R.id.sign_in_username_edittext, name);
        submitAndExpectToast(login, R.id.signin_btn, "You must input your Password");
        type(login, R.id.sign_in_password_edittext, "not" + PASSWORD);
        // The wrong password is sent to the server, and the server's error text is shown
        // unchanged.
        submitAndExpectToast(login, R.id.signin_btn, "Invalid username/password.");
        // A failed login leaves no current user behind.
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void forgotPasswordSendsTheResetMailAndRejectsAnEmptyEmail() throws Exception {
        String name = "forgot" + RUN;
        signUp(name, "");
        ParseUser.logOut();
        SignLoginActivity login = start(SignLoginActivity.class);

        login.findViewById(R.id.signin_forgetpassword_textview).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The toast is checked without waiting, so an empty email is rejected straight away on the
        // press.
        assertEquals("You must input your Email Address", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.signin_forgetpassword_textview).performClick();
        // Each click builds a new dialog, so the latest one is fetched again before typing into
        // it.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_forget_edittext)).setText(name + "@example.com");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Please check your Email"));
        // The toast alone does not prove the mail went out, so the test also waits for the address
        // to appear in the mail log.
        waitFor(() -> stubLog("mail.jsonl").contains(name + "@example.com"));
    }
}
