package com.dalrinix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinix.android.follow.FollowActivity;
import com.dalrinix.android.follow.NotificationActivity;
import com.dalrinix.android.follow.SearchActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.post.PostPreviewActivity;
import com.dalrinix.android.post.TodayPostActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Jobs 5 to 7: home, its menu, and log-out from the settings. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsUserAndAlertCountAndLeadsToEachScreen() throws Exception {
        ParseUser me = signUp("home" + RUN, "");
        HomeActivity home = openHome(me, 3);

        assertSame(home, DataManager.homeActivity);
        assertEquals(me.getObjectId(), DataManager.currentuser.getObjectId());
        assertEquals(me.getUsername(), ((TextView) home.findViewById(R.id.home_username_textview)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.home_alert_count_textview)).getText().toString());
        waitFor(() -> DataManager.serverTime != null);

        home.findViewById(R.id.home_follow_btn).performClick();
        assertStarted(home, FollowActivity.class);
        home.findViewById(R.id.home_today_btn).performClick();
        assertStarted(home, TodayPostActivity.class);
        home.findViewById(R.id.home_notification_btn).performClick();
        assertStarted(home, NotificationActivity.class);

        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Intent preview = capture(home, R.id.home_photo_btn, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        assertEquals("photo", preview.getStringExtra("type"));
        assertSame(photo, DataManager.photo);

        Uri recording = Uri.parse("content://media/external/video/1");
        byte[] video = {1, 2, 3, 4};
        shadowOf(home.getContentResolver()).registerInputStream(recording, new ByteArrayInputStream(video));
        preview = capture(home, R.id.home_video_btn, MediaStore.ACTION_VIDEO_CAPTURE, new Intent().setData(recording));
        assertEquals("video", preview.getStringExtra("type"));
        assertEquals(null, DataManager.photo);
        File saved = new File(Environment.getExternalStorageDirectory(), "Tapalive/video.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    /** Stores the user's alert count as the push receiver does, then opens Home. */
    private static HomeActivity openHome(ParseUser me, int alerts) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putInt("alert_count" + me.getObjectId(), alerts).commit();
        return start(HomeActivity.class);
    }

    private static Intent capture(HomeActivity home, int button, String action, Intent result) {
        home.findViewById(button).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(action, camera.getAction());
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, result);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PostPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    @Test
    public void menuShowsTheNameOpensSearchAndLogsOut() throws Exception {
        ParseUser me = signUp("menu" + RUN, "");
        HomeActivity home = start(HomeActivity.class);

        View menu = openMenu(home);
        assertEquals(me.getUsername(), ((TextView) menu.findViewById(R.id.txtUserName)).getText().toString());
        menu.findViewById(R.id.txtUserName).performClick();
        assertEquals(me.getUsername(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        openMenu(home).findViewById(R.id.btnSearch).performClick();
        assertStarted(home, SearchActivity.class);
        openMenu(home).findViewById(R.id.btnLogout).performClick();
        assertStarted(home, FirstSignActivity.class);
        assertTrue(home.isFinishing());
    }

    private static View openMenu(HomeActivity home) {
        home.findViewById(R.id.home_menu_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void settingsFromFollowingLogOutToTheFirstSignPage() throws Exception {
        DataManager.currentuser = signUp("setting" + RUN, "");
        FollowActivity follow = start(FollowActivity.class);
        follow.findViewById(R.id.follow_setting_imageview).performClick();
        SettingActivity setting = follow(follow, SettingActivity.class);
        setting.findViewById(R.id.setting_logout_btn).performClick();
        assertStarted(setting, FirstSignActivity.class);
        assertTrue(setting.isFinishing());
    }
}
