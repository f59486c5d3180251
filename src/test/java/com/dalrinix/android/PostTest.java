/*
 * Walks posts end to end against the test server. A photo or video goes from Home through
 * PostPreviewActivity and PostActivity to saved Post_User rows. The tests also cover the following
 * list and its removals, today's posts grouped by sender, and viewing a post after a game round.
 * post() seeds rows directly with the current user as sender, so each test signs up or logs in
 * users in an order that sets who sends and who is current. Game rounds are played by
 * openPostAndPlay, which builds the AppActivity that PostViewActivity starts and returns its
 * result.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinix.android.follow.FollowActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.PostItem;
import com.dalrinix.android.post.PostActivity;
import com.dalrinix.android.post.PostPreviewActivity;
import com.dalrinix.android.post.PostViewActivity;
import com.dalrinix.android.post.TodayPostActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Following, making a post, today's posts and viewing a post. */
public class PostTest extends AppTestBase {

    /** The current user sends a post to the target, as PostActivity saves it. */
    private static ParseObject post(ParseUser target, String type, int oneTime, int level) throws Exception {
        ParseObject post = new ParseObject("Post_User");
        // The sender is whoever is current at the call, so callers choose it by signing up or
        // logging in first.
        post.put("user", ParseUser.getCurrentUser());
        post.put("targetuser", target);
        post.put("posttime", new Date());
        post.put("posttype", type);
        post.put("onetimecheck", oneTime);
        post.put("gamelevel", level);
        post.save();
        return post;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void photoFromHomeGoesThroughPreviewAndPostToTheCheckedFollowerOnly() throws Exception {
        String myName = RUN + "poster";
        // Both followers list the poster in following, which puts them on the send list. Only this
        // one is ticked later.
        ParseUser checked = signUp(RUN + "pfb", "##" + myName + "##");
        signUp(RUN + "pfa", "##" + myName + "##");
        // Signing up last makes the poster the current user that Home reads.
        ParseUser me = signUp(myName, "");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> DataManager.serverTime != null);
        home.findViewById(R.id.home_photo_btn).performClick();
        // Feeds the capture intent back with an 8x8 bitmap as the thumbnail, driving Home's photo
        // branch.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        PostPreviewActivity preview = follow(home, PostPreviewActivity.class);

        ImageView oneWatch = preview.findViewById(R.id.setting_one_watch_ImageView);
        // One click turns one-time viewing off, so the saved post carries onetimecheck 0.
        oneWatch.performClick();
        assertEquals(R.drawable.check_off, shadowOf(oneWatch.getDrawable()).getCreatedFromResId());
        // Picking a level, then reopening the list and cancelling, leaves the shown level at
        // "Level 1".
        preview.findViewById(R.id.game_level_textview).performClick();
        ((ListView) preview.findViewById(R.id.game_level_listview)).performItemClick(null, 1, 0);
        preview.findViewById(R.id.game_level_textview).performClick();
        preview.findViewById(R.id.level_cancel_imageview).performClick();
        assertEquals("Level 1", text(preview.findViewById(R.id.game_level_textview)));
        preview.findViewById(R.id.game_level_textview).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.game_level_scroll_layout).getVisibility());
        ((ListView) preview.findViewById(R.id.game_level_listview)).performItemClick(null, 2, 0);
        assertEquals("Level 3", text(preview.findViewById(R.id.game_level_textview)));
        preview.findViewById(R.id.btnForward).performClick();
        PostActivity send = follow(preview, PostActivity.class);

        ListView followers = send.findViewById(R.id.section_list_view);
        waitFor(() -> followers.getAdapter() != null);
        // The two followers load asynchronously, and the one to be ticked sits at position 1.
        assertEquals(2, followers.getAdapter().getCount());
        assertEquals(checked.getUsername(), followers.getAdapter().getItem(1));
        send.findViewById(R.id.btnSendPost).performClick();
        // With no follower ticked, sending shows the "There is no friends" dialog instead of
        // saving.
        assertEquals("There is no friends", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The row at position 1 is ticked, then reused as convertView for position 0. A single
        // saved post to the ticked user shows that the tick stayed with the follower, not with the
        // recycled view.
        View row = followers.getAdapter().getView(1, null, followers);
        ((CheckBox) row.findViewById(R.id.row_chkItem)).setChecked(true);
        followers.getAdapter().getView(0, row, followers);
        send.findViewById(R.id.btnSendPost).performClick();
        // The saves run in the background and the screen finishes afterwards, so finishing is
        // polled.
        waitFor(send::isFinishing);
        List<ParseObject> posts = ParseQuery.getQuery("Post_User").whereEqualTo("user", me).find();
        assertEquals(1, posts.size());
        ParseObject post = posts.get(0);
        assertEquals(checked.getObjectId(), post.getParseUser("targetuser").getObjectId());
        assertEquals(3, post.getInt("gamelevel"));
        assertEquals(0, post.getInt("onetimecheck"));
        assertEquals("photo", post.getString("posttype"));
        // A photo post also carries a thumb file and a posttime.
        assertNotNull(post.getParseFile("thumb"));
        assertNotNull(post.getDate("posttime"));
    }

    @Test
    public void videoFromHomeGoesToEveryFollowerWithCheckAllAndBackLeavesThePostScreen() throws Exception {
        String myName = RUN + "video";
        signUp(RUN + "vfa", "##" + myName + "##");
        signUp(RUN + "vfb", "##" + myName + "##");
        ParseUser me = signUp(myName, "");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> DataManager.serverTime != null);
        Uri recording = Uri.parse("content://media/external/video/2");
        // Registers three known bytes behind a content URI for Home to copy.
        shadowOf(home.getContentResolver()).registerInputStream(recording, new ByteArrayInputStream(new byte[] {7, 7, 7}));
        home.findViewById(R.id.home_video_btn).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(recording));
        // Home copied the bytes to Tapalive/video.mp4 under external storage and cleared
        // DataManager.photo.
        assertArrayEquals(new byte[] {7, 7, 7}, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Tapalive/video.mp4").toPath()));
        assertEquals(null, DataManager.photo);
        PostPreviewActivity preview = follow(home, PostPreviewActivity.class);
        assertEquals("video", preview.getIntent().getStringExtra("type"));
        preview.findViewById(R.id.btnForward).performClick();
        PostActivity send = follow(preview, PostActivity.class);

        ListView followers = send.findViewById(R.id.section_list_view);
        waitFor(() -> followers.getAdapter() != null);
        ((CheckBox) send.findViewById(R.id.chkAllUser)).setChecked(true);
        send.findViewById(R.id.btnSendPost).performClick();
        waitFor(send::isFinishing);
        List<ParseObject> posts = ParseQuery.getQuery("Post_User").whereEqualTo("user", me).find();
        assertEquals(2, posts.size());
        for (ParseObject post : posts) {
            assertEquals("video", post.getString("posttype"));
            assertEquals(1, post.getInt("onetimecheck"));
            assertEquals(1, post.getInt("gamelevel"));
            assertNotNull(post.getParseFile("video"));
        }

        PostActivity again = start(PostActivity.class);
        ((ViewGroup) again.findViewById(R.id.btnSendPost).getParent()).getChildAt(0).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void followingListsMutualFollowsSortedWithPhotoCountsRemovesAndOpensPosts() throws Exception {
        String myName = RUN + "fme";
        // The poster follows fb and fa. fa, fb and fc all follow back, but fc is not followed, so
        // only two mutual follows are listed.
        signUp(myName, "##" + RUN + "fb##" + RUN + "fa##");
        ParseUser me = ParseUser.getCurrentUser();
        signUp(RUN + "fb", "##" + myName + "##");
        // fb is current here, so these three posts go from fb to the poster: two photos and a
        // video.
        post(me, "photo", 0, 1);
        post(me, "photo", 0, 1);
        post(me, "video", 0, 1);
        signUp(RUN + "fa", "##" + myName + "##");
        signUp(RUN + "fc", "##" + myName + "##");
        // fc's sign-up made fc current, so the poster logs back in before Home opens.
        ParseUser.logIn(myName, PASSWORD);
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.home_follow_btn).performClick();
        FollowActivity following = follow(home, FollowActivity.class);

        ListView list = following.findViewById(R.id.follow_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // fa comes first even though the following string lists fb first.
        assertEquals(RUN + "fa", ((PostItem) list.getAdapter().getItem(0)).username);
        View fb = list.getAdapter().getView(1, null, list);
        assertEquals(RUN + "fb", text(fb.findViewById(R.id.follows_row_username_txt)));
        // The count shows only fb's two photos, not the video.
        assertEquals("2", text(fb.findViewById(R.id.follow_postcount_txt)));

        list.performItemClick(null, 1, 0);
        assertStarted(following, PostViewActivity.class);
        // Opening fb's row puts all three of fb's posts to the poster into
        // DataManager.selectedPosts.
        assertEquals(3, DataManager.selectedPosts.size());

        waitFor(PostTest::noHudShowing);
        // Offline, the removal fails and the in-memory following string stays as it was.
        ParseTestSupport.offline();
        removeFirst(list);
        waitFor(PostTest::noHudShowing);
        assertEquals("##" + RUN + "fb##" + RUN + "fa##", DataManager.currentuser.getString("following"));
        ParseTestSupport.online();
        // Online, removing the first row (fa) is saved, leaving "##fb##" on the server.
        removeFirst(list);
        // Waits until the current user has no unsaved changes before reading the stored row.
        waitFor(() -> !DataManager.currentuser.isDirty());
        assertEquals("##" + RUN + "fb##", stored(me).getString("following"));

        // Even when the list loads offline, no dialog is left showing.
        ParseTestSupport.offline();
        start(FollowActivity.class);
        waitFor(PostTest::noHudShowing);
    }

    /**
     * The left image opens a confirmation dialog, and its positive button performs the removal.
     */
    private static void removeFirst(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.follows_row_left_img).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static boolean noHudShowing() {
        // True when no dialog shown so far is still showing, for example once the progress HUD is
        // dismissed.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** Two senders post to a new user, who then opens today's posts. */
    private static TodayPostActivity todayWithPostsFromTwoSenders(String prefix) throws Exception {
        // s1 sends a level-2 video, then a level-5 one-time photo. s2 sends a single level-1
        // one-time photo last.
        ParseUser me = signUp(RUN + prefix + "me", "");
        signUp(RUN + prefix + "s1", "");
        post(me, "video", 0, 2);
        post(me, "photo", 1, 5);
        signUp(RUN + prefix + "s2", "");
        post(me, "photo", 1, 1);
        // The senders' sign-ups each made them current, so the receiver logs back in and the
        // session is stored in DataManager.currentuser.
        DataManager.currentuser = ParseUser.logIn(me.getUsername(), PASSWORD);
        TodayPostActivity today = start(TodayPostActivity.class);
        ListView list = today.findViewById(R.id.listPosts);
        waitFor(() -> list.getAdapter() != null);
        return today;
    }

    @Test
    public void todaysPostsAreGroupedBySenderWithCountsAndATapOpensTheSendersPosts() throws Exception {
        TodayPostActivity today = todayWithPostsFromTwoSenders("t");
        ListView list = today.findViewById(R.id.listPosts);
        assertEquals(2, list.getAdapter().getCount());
        // s2, whose post was saved last, is listed first with "Photo:1". s1 gets one line per
        // type.
        assertEquals(RUN + "ts2", ((PostItem) list.getAdapter().getItem(0)).username);
        assertEquals("Photo:1", text(list.getAdapter().getView(0, null, list).findViewById(R.id.txtCount)));
        assertEquals(RUN + "ts1", ((PostItem) list.getAdapter().getItem(1)).username);
        assertEquals("Video:1\nPhoto:1", text(list.getAdapter().getView(1, null, list).findViewById(R.id.txtCount)));

        list.performItemClick(null, 1, 0);
        assertStarted(today, PostViewActivity.class);
        // Tapping s1 selects only s1's two posts.
        assertEquals(2, DataManager.selectedPosts.size());
        for (ParseObject post : DataManager.selectedPosts) {
            assertEquals(RUN + "ts1", post.getParseUser("user").getUsername());
        }
    }

    @Test
    public void gameWinShowsThePhotoForTenSecondsThenDeletesOneTimePostsAndQuitOnlyLeaves() throws Exception {
        TodayPostActivity today = todayWithPostsFromTwoSenders("v");
        ListView list = today.findViewById(R.id.listPosts);
        ParseQuery<ParseObject> mine = ParseQuery.getQuery("Post_User").whereEqualTo("targetuser", DataManager.currentuser);

        // Quitting the game returns to Home and deletes nothing, so all three posts remain.
        PostViewActivity view = openPostAndPlay(today, list, "Quit");
        waitFor(view::isFinishing);
        assertStarted(view, HomeActivity.class);
        assertEquals(3, mine.count());

        view = openPostAndPlay(today, list, "Win");
        // Winning reveals the photo, with a countdown starting at 10.
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgPhoto).getVisibility());
        TextView countdown = view.findViewById(R.id.show_time_txtview);
        waitFor(() -> "10".equals(countdown.getText().toString()));
        assertTrue(!view.isFinishing());
        // Ten seconds of looper time run the countdown out. The screen then deletes the one-time
        // photo and returns to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(view::isFinishing);
        assertStarted(view, HomeActivity.class);
        assertEquals(2, mine.count());
        // What remains from s1 is the video, whose onetimecheck was 0.
        assertEquals("video", mine.whereEqualTo("user", DataManager.selectedPosts.get(0).getParseUser("user")).getFirst().getString("posttype"));
    }

    @Test
    public void backDuringThePhotoStopsTheCountdownAndAFailedDeleteStaysForAnotherBack() throws Exception {
        TodayPostActivity today = todayWithPostsFromTwoSenders("b");
        PostViewActivity view = openPostAndPlay(today, today.findViewById(R.id.listPosts), "Win");
        TextView countdown = view.findViewById(R.id.show_time_txtview);
        waitFor(() -> "10".equals(countdown.getText().toString()));
        // Offline, the delete that back triggers fails, and a new toast reports it.
        ParseTestSupport.offline();
        int toasts = ShadowToast.shownToastCount();
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        String left = countdown.getText().toString();
        // Real time passes and the looper idles, yet the countdown text does not change, so back
        // stopped it and the screen stays open.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, countdown.getText().toString());
        assertTrue(!view.isFinishing());

        ParseTestSupport.online();
        // Online, a second back deletes the one-time photo and returns to Home, leaving two posts.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(view::isFinishing);
        assertStarted(view, HomeActivity.class);
        assertEquals(2, ParseQuery.getQuery("Post_User").whereEqualTo("targetuser", DataManager.currentuser).count());
    }

    /** Taps the older sender, plays the game for the newest post (level 5) and ends the round. */
    private static PostViewActivity openPostAndPlay(TodayPostActivity today, ListView list, String button) {
        // Position 1 is s1. PostViewActivity starts the game at once, with level 5 passed as
        // nlevel.
        list.performItemClick(null, 1, 0);
        PostViewActivity view = follow(today, PostViewActivity.class);
        Intent round = shadowOf(view).getNextStartedActivity();
        assertEquals(5, round.getIntExtra("nlevel", 0));
        AppActivity game = Robolectric.buildActivity(AppActivity.class, round).setup().get();
        // The game screen's first view is the level title. The others are buttons, matched by
        // their text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Level 5", text(screen.getChildAt(0)));
        for (int i = 1; i < screen.getChildCount(); i++) {
            if (text(screen.getChildAt(i)).equals(button)) screen.getChildAt(i).performClick();
        }
        assertTrue(game.isFinishing());
        // Hands the game's result to PostViewActivity, as the system would once the game activity
        // finishes.
        shadowOf(view).receiveResult(round, Activity.RESULT_OK, null);
        return view;
    }
}
