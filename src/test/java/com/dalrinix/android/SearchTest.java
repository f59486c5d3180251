/*
 * Drives SearchActivity in Robolectric against the backend. The first test signs up two users and
 * searches by a name prefix they share. It then follows the match, first with the SDK offline and
 * then online, and checks the stored following string, the push log and the Alert row, and that a
 * repeated follow changes nothing. The second test saves two Follower rows and removes them one at
 * a time through the confirmation dialog, checking both the list and the server after each
 * removal.
 */
package com.dalrinix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrinix.android.follow.SearchActivity;
import com.dalrinix.android.model.UserModel;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search and follow, and the friend list. */
public class SearchTest extends AppTestBase {

    @Test
    public void searchListsOthersByPartOfTheNameAndAddFriendFollowsOnce() throws Exception {
        ParseUser me = signUp(RUN + "srcha", "");
        ParseUser other = signUp(RUN + "srchb", "");
        ownsThisDevice(other);
        ParseUser.logIn(me.getUsername(), PASSWORD);
        SearchActivity search = start(SearchActivity.class);
        ListView results = search.findViewById(R.id.invite_listview);

        ((EditText) search.findViewById(R.id.invite_username_edittext)).setText("  ");
        // The field holds only spaces, yet the app answers with the empty-name toast, so input
        // that is only blank counts as no input.
        search.findViewById(R.id.invite_search_button).performClick();
        assertEquals("You must input UserName.", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.invite_username_edittext)).setText(RUN + "srch");
        search.findViewById(R.id.invite_search_button).performClick();
        waitFor(() -> results.getAdapter() != null);
        // The prefix RUN + "srch" matches both srcha and srchb, yet only one row comes back: the
        // signed-in user is left out of their own results.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(other.getUsername(), ((UserModel) results.getAdapter().getItem(0)).getName());

        // getView builds row 0 outside the list's layout pass, so its add-friend button can be
        // clicked directly.
        View addFriend = results.getAdapter().getView(0, null, results).findViewById(R.id.btnAddFriend);
        ParseTestSupport.offline();
        // The count is taken before the offline click, so the wait can only end on a toast raised
        // by that click; the test checks that some toast appears, not its text.
        int toasts = ShadowToast.shownToastCount();
        addFriend.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        ParseTestSupport.online();
        // Back online, the same button is clicked again, and this time the follow goes through and
        // ends in the dialog.
        addFriend.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You just followed this person They will appear as a friend once they have added  you back",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The push log stores the request as JSON, so the expected text includes the quoted alert
        // key.
        String pushed = "\"alert\":\"" + me.getUsername() + " sent friend request.\"";
        waitFor(() -> stubLog("push.jsonl").contains(pushed));
        // The following field wraps each followed name in ## markers; with one followee it reads
        // ##name##.
        assertEquals("##" + other.getUsername() + "##", stored(me).getString("following"));
        ParseQuery<ParseObject> alerts = ParseQuery.getQuery("Alert").whereEqualTo("toUser", other.getUsername());
        ParseObject alert = alerts.getFirst();
        assertEquals("friend", alert.getString("type"));
        assertEquals(me.getUsername(), alert.getString("fromUser"));

        addFriend.performClick();
        waitFor(() -> true);
        // The third click on an already-followed user must leave the following string and the
        // single Alert row as they were.
        assertEquals("##" + other.getUsername() + "##", stored(me).getString("following"));
        assertEquals(1, alerts.count());
    }

    @Test
    public void friendTabListsFollowerRowsAndOkRemovesTheTappedOne() throws Exception {
        ParseUser me = signUp(RUN + "friends", "");
        for (String to : new String[] {"zed", "amy"}) {
            ParseObject row = new ParseObject("Follower");
            row.put("fromUser", me.getUsername());
            row.put("toUser", to + RUN);
            row.save();
        }
        SearchActivity search = start(SearchActivity.class);
        ListView friends = search.findViewById(R.id.friend_listview);
        // Clicking the friend tab label is what loads the Follower rows into the friend list.
        search.findViewById(R.id.search_friend_textview).performClick();
        waitFor(() -> friends.getAdapter() != null);
        assertEquals(2, friends.getAdapter().getCount());
        // amy was saved second but is listed first, so the list does not keep the order in which
        // the rows were saved.
        assertEquals("amy" + RUN, ((UserModel) friends.getAdapter().getItem(0)).getName());

        removeFirst(friends);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        assertEquals("zed" + RUN, ((UserModel) friends.getAdapter().getItem(0)).getName());
        // Removing a row deletes the Follower row on the server too, not only the entry in the
        // list.
        assertEquals(1, ParseQuery.getQuery("Follower").whereEqualTo("fromUser", me.getUsername()).count());

        removeFirst(friends);
        waitFor(() -> "There is not Friend.".equals(ShadowToast.getTextOfLatestToast()));
        // After the last row is removed, the empty-list toast appears and the list is set to GONE,
        // not merely left empty.
        assertEquals(View.GONE, friends.getVisibility());
        assertEquals(0, ParseQuery.getQuery("Follower").whereEqualTo("fromUser", me.getUsername()).count());
    }

    /**
     * Clicks row 0 with a null view and id 0, checks the confirmation message of the dialog that
     * opens, and presses its positive button.
     */
    private static void removeFirst(ListView friends) {
        friends.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this user?", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
