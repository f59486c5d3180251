/*
 * Drives HomeActivity for a freshly signed-up user. The first test checks what onCreate shows and
 * registers, and that each button starts the expected screen or capture intent. The second opens
 * the popup menu through openMenu for each of its buttons. The third reaches the settings log-out
 * from the following screen. Started screens are checked from the next recorded intent; only
 * SettingActivity is actually built, by follow.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinix.android.follow.FollowActivity;
import com.dalrinix.android.follow.NotificationActivity;
import com.dalrinix.android.follow.SearchActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.post.TodayPostActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Home, its menu, and log-out from the settings. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsUserAndAlertCountAndLeadsToEachScreen() throws Exception {
        ParseUser me = signUp("home" + RUN, "");
        // The count is stored under this user's key before Home opens, so its first display reads
        // "3".
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putInt("alert_count" + me.getObjectId(), 3).commit();
        HomeActivity home = start(HomeActivity.class);

        assertSame(home, DataManager.homeActivity);
        assertEquals(me.getObjectId(), DataManager.currentuser.getObjectId());
        assertEquals(me.getUsername(), ((TextView) home.findViewById(R.id.home_username_textview)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.home_alert_count_textview)).getText().toString());
        // serverTime is set only when Home's asynchronous save returns.
        waitFor(() -> DataManager.serverTime != null);

        home.findViewById(R.id.home_follow_btn).performClick();
        assertStarted(home, FollowActivity.class);
        home.findViewById(R.id.home_today_btn).performClick();
        assertStarted(home, TodayPostActivity.class);
        home.findViewById(R.id.home_notification_btn).performClick();
        assertStarted(home, NotificationActivity.class);

        home.findViewById(R.id.home_photo_btn).performClick();
        // The camera buttons start capture intents identified by action, with no component to
        // compare.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.home_video_btn).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void menuShowsTheNameOpensSearchAndLogsOut() throws Exception {
        ParseUser me = signUp("menu" + RUN, "");
        HomeActivity home = start(HomeActivity.class);

        View menu = openMenu(home);
        assertEquals(me.getUsername(), ((TextView) menu.findViewById(R.id.txtUserName)).getText().toString());
        // Tapping the name shows an alert dialog whose message is the user name.
        menu.findViewById(R.id.txtUserName).performClick();
        assertEquals(me.getUsername(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The menu is opened anew before each button is pressed.
        openMenu(home).findViewById(R.id.btnSearch).performClick();
        assertStarted(home, SearchActivity.class);
        openMenu(home).findViewById(R.id.btnLogout).performClick();
        assertStarted(home, FirstSignActivity.class);
        // Log-out both starts the first sign page and finishes Home.
        assertTrue(home.isFinishing());
    }

    private static View openMenu(HomeActivity home) {
        home.findViewById(R.id.home_menu_btn).performClick();
        // Robolectric tracks the most recently shown PopupWindow. The menu must be showing before
        // its content view is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void settingsFromFollowingLogOutToTheFirstSignPage() throws Exception {
        // FollowActivity is started without Home here, so DataManager.currentuser, which Home
        // otherwise sets, is filled in directly.
        DataManager.currentuser = signUp("setting" + RUN, "");
        FollowActivity follow = start(FollowActivity.class);
        follow.findViewById(R.id.follow_setting_imageview).performClick();
        SettingActivity setting = follow(follow, SettingActivity.class);
        setting.findViewById(R.id.setting_logout_btn).performClick();
        assertStarted(setting, FirstSignActivity.class);
        assertTrue(setting.isFinishing());
    }
}
