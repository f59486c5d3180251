package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.parse.ParseInstallation;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Runs each test in the app under Robolectric against the Parse Server that stubs/parse-server starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Makes this run's user names unique on a server that keeps earlier runs' users. */
    static final String RUN = Long.toString(System.nanoTime() % 100000000L, 36);
    static final String PASSWORD = "secret1";

    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void resetParse() throws Exception {
        ParseTestSupport.destroy();
    }

    /** Lets Parse callbacks reach the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user up on the server; it becomes the current user. */
    static ParseUser signUp(String name, String following) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword(PASSWORD);
        user.setEmail(name + "@example.com");
        user.put("following", following);
        user.put("friend", "");
        user.signUp();
        return user;
    }

    /** Points this device's installation at the user, so that pushes to the user reach it. */
    static void ownsThisDevice(ParseUser user) throws Exception {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", user);
        installation.save();
    }

    /** The user's row as the server holds it now. */
    static ParseUser stored(ParseUser user) throws Exception {
        return ParseUser.getQuery().get(user.getObjectId());
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Opens the activity that the given one started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static void assertStarted(Activity from, Class<? extends Activity> activity) {
        assertEquals(activity.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the backend's push or e-mail stand-in has written so far. */
    static String stubLog(String file) {
        Path path = Paths.get("stubs/parse-server/run", file);
        try {
            return Files.exists(path) ? Files.readString(path) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
