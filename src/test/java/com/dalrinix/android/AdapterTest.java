/*
 * Checks, under Robolectric, that the row adapters build their row views from the items they are
 * given, and that the progress HUD shows its spinner and message. Parse rows come from row(),
 * which dresses a JSON map as server data with an updatedAt set a given number of seconds back.
 * This lets the message adapter's age text be checked against a known age. Rows are inflated one
 * at a time through text() or getView, with no recycled view.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinix.android.adapter.CommentListAdapter;
import com.dalrinix.android.adapter.GameListAdapter;
import com.dalrinix.android.adapter.LiveListAdapter;
import com.dalrinix.android.adapter.MessageListAdapter;
import com.dalrinix.android.adapter.UserAdapter;
import com.dalrinix.android.adapter.UserListAdapter;
import com.dalrinix.android.model.ProgressHUD;
import com.dalrinix.android.model.UserModel;
import com.parse.ParseObject;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

/** The row adapters that no screen uses yet, and the progress HUD. */
public class AdapterTest extends AppTestBase {

    private Activity activity;
    private ListView parent;

    @Before
    public void openActivity() {
        // A plain Activity supplies the context and the inflater. The ListView serves only as the
        // parent for inflating rows.
        activity = start(Activity.class);
        parent = new ListView(activity);
    }

    /** A row as the server hands it over, last updated the given number of seconds ago. */
    private static ParseObject row(String className, long ageSeconds, String... keysAndValues) throws Exception {
        // objectId is "id" plus the age, so rows of different ages get distinct ids; age 150 gives
        // "id150". updatedAt is written in ISO UTC form with milliseconds.
        JSONObject json = new JSONObject().put("objectId", "id" + ageSeconds).put("updatedAt",
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                        .format(Instant.now().minusSeconds(ageSeconds)));
        // The trailing arguments alternate key and value. An odd count throws on the missing
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) json.put(keysAndValues[i], keysAndValues[i + 1]);
        return ParseTestSupport.fromServer(className, json);
    }

    private String text(BaseAdapter adapter, int position, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call.
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void rowAdaptersFillTheirRowsFromTheirItems() throws Exception {
        // The live row joins fromUser and liveDescription with a colon, "ann:on air", and makes
        // the minute text visible.
        LiveListAdapter live = new LiveListAdapter(activity, activity.getLayoutInflater(), Arrays.asList(
                row("Alert", 0, "type", "live", "fromUser", "ann", "liveDescription", "on air", "liveMinute", "5")));
        View liveRow = live.getView(0, null, parent);
        assertEquals("ann:on air", ((TextView) liveRow.findViewById(R.id.notification_username_textview)).getText().toString());
        assertEquals("5", ((TextView) liveRow.findViewById(R.id.notification_minute_textview)).getText().toString());
        assertEquals(View.VISIBLE, liveRow.findViewById(R.id.notification_minute_textview).getVisibility());

        // The comment row likewise joins user and content, giving "ann:hi".
        CommentListAdapter comments = new CommentListAdapter(activity, activity.getLayoutInflater(),
                new ArrayList<>(Arrays.asList(row("Comment", 0, "user", "ann", "content", "hi"))));
        assertEquals("ann:hi", text(comments, 0, R.id.txtComment));

        // Only the first user is checked, so its row shows check_on and the second shows
        // check_off.
        UserModel checked = new UserModel("bob", "b1", "", null);
        checked.setCheck(true);
        UserAdapter users = new UserAdapter(activity, activity.getLayoutInflater(),
                Arrays.asList(checked, new UserModel("cid", "c1", "", null)));
        assertEquals("bob", text(users, 0, R.id.select_username_textview));
        for (int i = 0; i < 2; i++) {
            ImageView check = users.getView(i, null, parent).findViewById(R.id.select_check_imageview);
            // getCreatedFromResId reports which drawable resource the image view was set from.
            assertEquals(i == 0 ? R.drawable.check_on : R.drawable.check_off, shadowOf(check.getDrawable()).getCreatedFromResId());
        }

        // Class "_User" makes the server-style object a ParseUser, so the cast holds.
        ParseUser dan = (ParseUser) row("_User", 0, "username", "dan");
        assertEquals("dan", text(new UserListAdapter(activity, new ArrayList<>(Arrays.asList(dan))), 0, R.id.UsernameTextView));

        // Titles and icons are parallel arrays, so position 1 takes the second of each.
        GameListAdapter levels = new GameListAdapter(activity, new String[] {"Level1", "Level2"},
                new Integer[] {R.drawable.mark_level_1, R.drawable.mark_level_2});
        View level = levels.getView(1, null, parent);
        assertEquals("Level2", ((TextView) level.findViewById(R.id.game_list_txtTitle)).getText().toString());
        assertEquals(R.drawable.mark_level_2,
                shadowOf(((ImageView) level.findViewById(R.id.game_list_imageview)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messageRowsShowTheirAgeBandAndTheUnreadBadge() throws Exception {
        long hour = 3600;
        // Each pair is an age in seconds and the pattern its time text must match, showing
        // whole-unit rounding down. 25 s may read 25 to 29 s as real time passes before drawing;
        // 150 s reads "2 mins"; 9000 hours reads "1 years".
        Object[][] ages = {{25L, "2\\d s"}, {150L, "2 mins"}, {2 * hour + 1800, "2 hours"}, {36 * hour, "1 days"},
                {10 * 24 * hour, "1 weeks"}, {800 * hour, "1 months"}, {9000 * hour, "1 years"}};
        ArrayList<ParseObject> messages = new ArrayList<>();
        for (Object[] age : ages) messages.add(row("Message", (Long) age[0], "description", "ann", "lastMessage", "see you"));
        // Only the 150-second message has a counter, so it is the unread row whose badge shows
        // "3". Row 0 has no counter and keeps its badge INVISIBLE.
        messages.get(1).put("counter", 3);
        MessageListAdapter adapter = new MessageListAdapter(activity, messages);

        for (int i = 0; i < ages.length; i++) {
            String time = text(adapter, i, R.id.TimeTextView);
            assertTrue(time + " for " + ages[i][0] + " s", time.matches((String) ages[i][1]));
        }
        View read = adapter.getView(0, null, parent);
        assertEquals("ann", ((TextView) read.findViewById(R.id.NameTextView)).getText().toString());
        assertEquals("see you", ((TextView) read.findViewById(R.id.LastMessageTextView)).getText().toString());
        assertEquals(View.INVISIBLE, read.findViewById(R.id.BaseTextView).getVisibility());
        View unread = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.BaseTextView).getVisibility());
        assertEquals("3", ((TextView) unread.findViewById(R.id.BaseTextView)).getText().toString());
    }

    @Test
    public void progressHudShowsAnimatedSpinnerAndMessageAndHidesAnEmptyMessage() {
        // The message must be visible and match the text given to show.
        ProgressHUD hud = ProgressHUD.show(activity, "Posting...", true, false, null);
        assertTrue(hud.isShowing());
        TextView message = hud.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Posting...", message.getText().toString());
        // The test calls onWindowFocusChanged itself, and only after that expects the spinner's
        // AnimationDrawable to be running.
        hud.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) hud.findViewById(R.id.spinnerImageView).getBackground()).isRunning());

        // An empty message hides the text view completely: GONE, not INVISIBLE.
        ProgressHUD quiet = ProgressHUD.show(activity, "", true, false, null);
        assertEquals(View.GONE, quiet.findViewById(R.id.message).getVisibility());
    }
}
