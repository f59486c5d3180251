/*
 * Checks the notification screen and push handling against the test server. The first test seeds a
 * friend request and a message Alert, then accepts the request. It checks the push, the answer
 * Alert and the following string this leaves, and that back deletes the user's alerts. A reopened,
 * empty screen must then say so. The second test sends pushes through receive(), then checks the
 * posted notification, the sound players and how each push type changes the alert count that Home
 * shows and stores.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinix.android.follow.NotificationActivity;
import com.dalrinix.android.model.DataManager;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The notification screen, and pushes received. */
public class NotificationTest extends AppTestBase {

    /**
     * Saves synchronously, so the row exists before the screen's query runs.
     */
    private static void alert(String type, String fromUser, String toUser, String content) throws Exception {
        ParseObject alert = new ParseObject("Alert");
        alert.put("type", type);
        alert.put("fromUser", fromUser);
        alert.put("toUser", toUser);
        alert.put("content", content);
        alert.save();
    }

    @Test
    public void requestsAndAlertsAreSplitAcceptingFollowsAndRepliesAndBackDeletesAlerts() throws Exception {
        ParseUser sender = signUp(RUN + "nsender", "");
        // The sender, not the receiving user, is linked to this device, so a push addressed to the
        // sender reaches exactly one installation.
        ownsThisDevice(sender);
        ParseUser me = signUp(RUN + "nme", "");
        alert("friend", sender.getUsername(), me.getUsername(), "");
        alert("message", "", me.getUsername(), "welcome");

        NotificationActivity screen = start(NotificationActivity.class);
        ListView requests = screen.findViewById(R.id.request_listView);
        ListView alerts = screen.findViewById(R.id.alert_listView);
        // Both lists are filled by asynchronous queries, so their adapters appear only later.
        waitFor(() -> requests.getAdapter() != null && alerts.getAdapter() != null);
        assertEquals(1, requests.getAdapter().getCount());
        assertEquals(1, alerts.getAdapter().getCount());
        View row = requests.getAdapter().getView(0, null, requests);
        assertEquals(sender.getUsername() + " Sent Friend Request", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("welcome", ((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.txtAlert)).getText().toString());

        // Accepting sends a push and a message Alert to the sender, adds the sender to the user's
        // following, and removes the request row.
        row.findViewById(R.id.btn_yes).performClick();
        String reply = me.getUsername() + " accepted your friend request";
        waitFor(() -> stubLog("push.jsonl").contains(reply));
        // The push log holds one JSON object per line; the first line that mentions the reply is
        // parsed.
        JSONObject push = new JSONObject(stubLog("push.jsonl").lines().filter(l -> l.contains(reply)).findFirst().get());
        assertEquals(sender.getObjectId(), push.getJSONObject("data").getString("userid"));
        assertEquals(1, push.getInt("installations"));
        assertEquals(0, requests.getAdapter().getCount());
        // following stores names wrapped in "##", so one followed user gives "##name##".
        assertEquals("##" + sender.getUsername() + "##", stored(me).getString("following"));
        ParseObject answer = ParseQuery.getQuery("Alert").whereEqualTo("toUser", sender.getUsername()).getFirst();
        assertEquals("message", answer.getString("type"));
        assertEquals(reply, answer.getString("content"));

        screen.findViewById(R.id.notification_back_imageview).performClick();
        assertTrue(screen.isFinishing());
        ParseQuery<ParseObject> mine = ParseQuery.getQuery("Alert").whereEqualTo("toUser", me.getUsername());
        // The deletion runs in the background after back, so the count is polled until no Alert
        // for this user remains.
        waitFor(() -> {
            try {
                return mine.count() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Reset so that the wait below matches only a toast from the reopened, now empty screen.
        ShadowToast.reset();
        start(NotificationActivity.class);
        waitFor(() -> "There is not notification.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushPostsANotificationAndTypesOneAndThreeRaiseHomesAlertCount() throws Exception {
        DataManager.currentuser = signUp(RUN + "push", "");
        // Each push carries this objectId as userid, the same id that keys the stored alert count.
        String id = DataManager.currentuser.getObjectId();
        HomeActivity home = start(HomeActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // The notification sound gets 200 ms of media info, so ShadowMediaPlayer can prepare and
        // play it to completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_notification),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView count = home.findViewById(R.id.home_alert_count_textview);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Each pair is a push type and the count expected after it. Type 1 raises 0 to 1, type 3
        // raises 1 to 2, and type 2 leaves 2.
        String[][] pushes = {{"1", "1"}, {"3", "2"}, {"2", "2"}};
        for (String[] typeAndCount : pushes) {
            // Clearing first means notification id 1 must be posted anew by each push.
            notifications.cancelAll();
            receive(app, new JSONObject().put("alert", "hello").put("type", typeAndCount[0]).put("userid", id));
            assertEquals("hello", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
            assertEquals(typeAndCount[1], count.getText().toString());
        }
        assertEquals(2, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("alert_count" + id, 0));
        // A second of looper time outlasts the 200 ms sound, letting all three players finish and
        // reach END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        notifications.cancelAll();
        // A push with no alert text posts no notification. Even with type 1, it leaves the count
        // at 2.
        receive(app, new JSONObject().put("type", "1").put("userid", id));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("2", count.getText().toString());
    }

    /** Delivers a push as the Parse SDK's push service does; its receiver hands it on to the payload's action. */
    private static void receive(Application app, JSONObject data) throws Exception {
        // The action field routes the payload on to PushNotificationReceiver. The broadcast itself
        // is limited to this package.
        data.put("action", PushNotificationReceiver.ACTION);
        app.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString()));
        // Idling delivers the broadcast, and anything the receivers post to the main looper,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
