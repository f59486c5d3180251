/*
 * Starts the app from the launch intent that the package manager reports for it, builds
 * FirstSignActivity with that intent, and prints the app name and the launched component's short
 * class name. It then walks the window's view tree depth first and prints the text of every
 * visible TextView it finds.
 */
package com.dalrinix.android;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher in Robolectric, against the running backend, and prints the screen it shows. */
public class RunApp extends AppTestBase {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        View screen = Robolectric.buildActivity(FirstSignActivity.class, launch).setup().get().getWindow().getDecorView();
        System.out.println(app.getString(R.string.app_name) + " (" + launch.getComponent().getShortClassName() + ")");
        print(screen, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children, so no text
        // under a hidden container is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup) {
            // The indent is passed on unchanged, so every printed line has the same two-space
            // indent, however deep the view sits.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
