/*
 * Checks start-up. The Application subclass must have initialised Parse with the three string
 * resources, and the launcher activity must clear a signed-in user before offering log-in and
 * sign-up.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.dalrinix.android.model.DataManager;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsWithParseFromSettingsAndOffersLogInAndSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DalriNixApplication);
        assertEquals(app.getString(R.string.parse_application_id), ParseTestSupport.applicationId());
        assertEquals(app.getString(R.string.parse_client_key), ParseTestSupport.clientKey());
        assertEquals(app.getString(R.string.parse_server_url), ParseTestSupport.server());

        // With a user signed in before launch, the two null checks below show that the first sign
        // page cleared both the Parse session and DataManager.
        DataManager.currentuser = signUp("start" + RUN, "");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstSignActivity.class.getName(), launch.getComponent().getClassName());
        // Built from the manifest's launch intent, the same one a tap on the app icon would use.
        FirstSignActivity first = Robolectric.buildActivity(FirstSignActivity.class, launch).setup().get();
        assertNull(ParseUser.getCurrentUser());
        assertNull(DataManager.currentuser);

        Button logIn = first.findViewById(R.id.first_sign_login_btn);
        Button signUp = first.findViewById(R.id.first_sign_signup_btn);
        assertEquals("Log in", logIn.getText().toString());
        assertEquals("Sign up", signUp.getText().toString());
        // Each click records a started intent, and assertStarted takes them in order, so log-in is
        // checked before sign-up.
        logIn.performClick();
        assertStarted(first, SignLoginActivity.class);
        signUp.performClick();
        assertStarted(first, SignSignupActivity.class);
    }
}
