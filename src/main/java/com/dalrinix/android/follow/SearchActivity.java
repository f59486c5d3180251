/*
 * Lets a signed-in Parse user search other users by name, follow them, and list or remove their
 * "Follower" rows, using two panes toggled by the search and friend tabs. A search runs a
 * ParseUser query and marks each result as followed when its name appears in the current user's
 * "following" string. Following is a chain of background calls: save the name into "following",
 * then create an "Alert" row, then look up the target user and push a notification to their
 * installations, then show a dialog. Every step that shows a progress HUD stores it in the shared
 * mProgressHUD field, and its callback dismisses it.
 */
package com.dalrinix.android.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalrinix.android.R;
import com.dalrinix.android.adapter.SearchUserAdapter;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.ProgressHUD;
import com.dalrinix.android.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item clicks are wired only to the friend list, and a click there offers to delete that Follower
 * row.
 */
public class SearchActivity extends Activity implements
		AdapterView.OnItemClickListener {

	// Layout for Search, Friend...
	private RelativeLayout inviteLayout, friendLayout;
	/**
	 * True while the search pane is shown and false while the friend pane is; onItemClick acts
	 * only when it is false.
	 */
	private boolean isSearchNoFriend;
	private TextView searchTextView, friendTextView, inviteTextView;

	private ProgressBar progressBar;
	private ImageView backImageView;
	private EditText searchEditText;
	private Button searchButton;

	private ListView inviteListView;
	/**
	 * Rebuilt by each search that returns rows; clickAddFriend indexes it by row position, so it
	 * must be the list the current adapter shows.
	 */
	private List<UserModel> userList;
	private SearchUserAdapter userAdapter;

	/**
	 * Holds only the most recently shown HUD; a callback dismisses whichever HUD is stored here
	 * when it runs.
	 */
	ProgressHUD mProgressHUD;

	private ListView friendListView;
	/**
	 * Each entry carries a Follower row's object id rather than a user id, which
	 * deleteFollowFromParse needs.
	 */
	private List<UserModel> friendList;
	private FriendAdapter friendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initComponent();
		DataManager.homeActivity = null;
	}

	private void initComponent() {

		inviteLayout = (RelativeLayout) findViewById(R.id.search_invite_layout);
		friendLayout = (RelativeLayout) findViewById(R.id.search_friend_layout);
		// Starts on the search pane, and the friend pane stays hidden until its tab is tapped.
		friendLayout.setVisibility(View.GONE);

		isSearchNoFriend = true;

		progressBar = (ProgressBar) findViewById(R.id.search_progressbar);
		progressBar.setVisibility(View.GONE);

		searchEditText = (EditText) findViewById(R.id.invite_username_edittext);
		searchButton = (Button) findViewById(R.id.invite_search_button);

		inviteListView = (ListView) findViewById(R.id.invite_listview);

		friendListView = (ListView) findViewById(R.id.friend_listview);
		friendListView.setClickable(true);
		friendListView.setOnItemClickListener(this);

		searchTextView = (TextView) findViewById(R.id.search_search_textview);
		friendTextView = (TextView) findViewById(R.id.search_friend_textview);
		inviteTextView = (TextView) findViewById(R.id.invite_invite_textview);

		searchTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteLayout.setVisibility(View.VISIBLE);
				friendLayout.setVisibility(View.GONE);

				isSearchNoFriend = true;
			}
		});

		friendTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteLayout.setVisibility(View.GONE);
				friendLayout.setVisibility(View.VISIBLE);

				isSearchNoFriend = false;
				// Reloads from the server every time the friend tab is tapped, so removals made
				// elsewhere show up.
				getFriendFromParse();
			}
		});

		backImageView = (ImageView) findViewById(R.id.search_back_imageview);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so it gets the toast
				// instead of a query.
				String str = searchEditText.getText().toString().trim();
				if (str.length() == 0)
					Toast.makeText(getApplicationContext(),
							"You must input UserName.", Toast.LENGTH_SHORT)
							.show();
				else {
					getUserNameFromParse(str);
				}
			}
		});

		inviteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares a plain-text store link through the system chooser, so the user picks the
				// sending app.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"https://play.google.com/store/apps/details?id=com.dalrinix.android&hl=en");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "send to"));
			}
		});
	}

	/**
	 * Needs a search to have filled userList first; the position must be a row index of the list
	 * currently shown.
	 */
	public void clickAddFriend(int position) {
		checkFollowFromUser(userList.get(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// Clicks in the search pane do nothing here.
		if (!this.isSearchNoFriend) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to remove this user?")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Uses the position captured when the row was clicked, reading
									// friendList only once OK is pressed.
									UserModel user = friendList.get(position);
									deleteFollowFromParse(user.getObjectID());
									dialog.dismiss();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void getUserNameFromParse(String username) {

		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null) {
			Toast.makeText(getApplicationContext(),
					"You must signup or login!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown only after the login check, so the early return never leaves a HUD on screen.
		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		// The "following" value wraps names in "##", as in "##bob##carl##". Matching "##name##"
		// keeps "ann" from matching "##joann##".
		String follow = "";
		if (currentUser.containsKey("following"))
			follow = currentUser.getString("following");
		final String friend = follow;

		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		// Excludes the current user and keeps usernames containing the typed text, sorted by
		// username.
		userQuery.whereNotEqualTo("username", currentUser.getUsername());
		userQuery.whereContains("username", username);
		userQuery.addAscendingOrder("username");

		userQuery.findInBackground(new FindCallback<ParseUser>() {
			public void done(List<ParseUser> objects, ParseException e) {

				mProgressHUD.dismiss();
				if (e == null) {
					// An empty result only shows a toast, so the previous results stay in the
					// list.
					if (objects.size() > 0) {
						userList = new ArrayList<>();
						for (int i = 0; i < objects.size(); i++) {
							UserModel user = new UserModel(objects.get(i)
									.getUsername(), objects.get(i).getObjectId(),
									objects.get(i).getString("friend"), objects
											.get(i));

							String name = objects.get(i).getUsername();
							// Sets the followed flag on the row the adapter renders for this user.
							if (friend.contains("##" + name + "##"))
								user.setFriend(true);
							else
								user.setFriend(false);

							userList.add(user);
						}

						userAdapter = new SearchUserAdapter(SearchActivity.this,
								getLayoutInflater(), userList);
						inviteListView.setAdapter(userAdapter);

					} else
						Toast.makeText(getApplicationContext(),
								"There is not UserName.", Toast.LENGTH_SHORT)
								.show();
				} else
					Log.d("score", "Error: " + e.getMessage());

			}
		});
	}

	private void checkFollowFromUser(final UserModel user) {

		final ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null) {
			Toast.makeText(getApplicationContext(),
					"You must signup or login!", Toast.LENGTH_SHORT).show();
			return;
		}

		String followed = "";
		if (currentUser.containsKey("following"))
			followed = currentUser.getString("following");

		// Returns silently if this user is already followed, with no HUD, save or alert.
		if (followed.contains("##" + user.getUser().getUsername() + "##"))
			return;

		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		// The first name gets both delimiters, so "" becomes "##bob##". Later names need only a
		// trailing one because the string already ends in "##", so "##bob##" becomes
		// "##bob##carl##".
		if (followed.length() == 0)
			currentUser.put("following", "##" + user.getUser().getUsername()
					+ "##");
		else
			currentUser.put("following",
					followed + user.getUser().getUsername() + "##");

		// The Alert row and notification happen only after this save succeeds.
		currentUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				mProgressHUD.dismiss();

				if (e == null) {
					setFollowToParse(user.getName());
				} else {
					// Drops the unsaved name, so a repeat tap follows again.
					currentUser.revert("following");
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Looks up the exact username and pushes to the first match; a missing user gets a toast and
	 * no push.
	 */
	public void sendNotification(final String msg, final String username) {

		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.whereEqualTo("username", username);
		userQuery.addAscendingOrder("username");
		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		userQuery.findInBackground(new FindCallback<ParseUser>() {
			public void done(List<ParseUser> objects, ParseException e) {

				mProgressHUD.dismiss();
				if (e == null) {
					if (objects.size() > 0) {
						sendPushNotification(msg, objects.get(0));
					} else
						Toast.makeText(getApplicationContext(),
								"There is not UserName.", Toast.LENGTH_SHORT)
								.show();
				} else
					Log.d("score", "Error: " + e.getMessage());

			}
		});
	}

	public void sendPushNotification(String strMsg, ParseUser toUser) {

		// The push goes to devices whose installation record has "user" set to toUser.
		ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
		pushQuery.whereEqualTo("user", toUser);

		JSONObject data = new JSONObject();
		// If building the JSON fails, only the stack trace is printed and the push is still sent
		// with whatever keys were already set.
		try {
			data.put("alert", strMsg);
			data.put("badge", "Increment");
			data.put("content-available", "1");
			data.put("action", "com.tapalive.UPDATE_STATUS");
			data.put("userid", toUser.getObjectId());
			data.put("type", "1");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ParsePush push = new ParsePush();
		push.setQuery(pushQuery); // Set our Installation query
		push.setData(data);
		// No callback is given, so a failed send is not reported to the user.
		push.sendInBackground();
	}

	/**
	 * Uses getCurrentUser without a null check and relies on checkFollowFromUser having checked
	 * it. The new Alert row starts with isFollow false.
	 */
	private void setFollowToParse(final String userName) {
		final ParseUser currentUser = ParseUser.getCurrentUser();
		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		ParseObject follow = new ParseObject("Alert");
		follow.put("type", "friend");
		follow.put("fromUser", currentUser.getUsername());
		follow.put("toUser", userName);
		follow.put("isFollow", false);

		follow.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {

				mProgressHUD.dismiss();
				if (e == null) {
					// Starts another HUD and lookup while the confirmation dialog below is shown.
					sendNotification(
							currentUser.getUsername() + " sent friend request.",
							userName);
					needShowAlert("You just followed this person They will appear as a friend once they have added  you back");
				} else {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void deleteFollowFromParse(final String objectID) {

		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		// objectID is the Follower row id stored by getFriendFromParse.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Follower");
		query.getInBackground(objectID, new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				// The HUD stays up through the delete and is dismissed in its callback, or in the
				// else branch if the fetch fails.
				if (e == null) {
					object.deleteInBackground(new DeleteCallback() {

						@Override
						public void done(ParseException e) {

							mProgressHUD.dismiss();

							if (e == null) {
								Toast.makeText(getApplicationContext(),
										"Removed user successfully. ",
										Toast.LENGTH_SHORT).show();
								// Refreshes the list after the delete. If that was the last row,
								// the refresh hides the list and shows the "There is not Friend."
								// toast.
								getFriendFromParse();
							} else {
								Toast.makeText(getApplicationContext(),
										e.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}

						}
					});

				} else {
					mProgressHUD.dismiss();
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getFriendFromParse() {

		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null) {
			Toast.makeText(getApplicationContext(),
					"You must signup or login!", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressHUD = ProgressHUD.show(this, "", true, false, null);

		// Selects the rows where the current user is fromUser, sorted by toUser.
		ParseQuery query = ParseQuery.getQuery("Follower");
		query.whereEqualTo("fromUser", currentUser.getUsername());
		query.addAscendingOrder("toUser");

		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {

				mProgressHUD.dismiss();
				if (e == null) {
					if (objects.size() > 0) {
						friendList = new ArrayList<>();
						for (int i = 0; i < objects.size(); i++){
							ParseObject row = objects.get(i);
							// The name comes from toUser and the id is the Follower row's own,
							// while the last two fields stay null.
							friendList.add(new UserModel(row.getString("toUser"), row.getObjectId(), null, null));
						}

						friendAdapter = new FriendAdapter(SearchActivity.this,
								getLayoutInflater(), friendList);
						friendListView.setAdapter(friendAdapter);
						friendListView.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(),
								"There is not Friend.", Toast.LENGTH_SHORT)
								.show();
						// Hides the list view but leaves friendList and the adapter as they were.
						friendListView.setVisibility(View.GONE);
					}
				} else
					Log.d("score", "Error: " + e.getMessage());

			}
		});
	}

	public void needShowAlert(String text) {

		// A null text shows no dialog.
		if (text == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// show() builds and shows the dialog in one step; tapping outside dismisses it as well as
		// Ok.
		AlertDialog alert = builder.show();
		alert.setCanceledOnTouchOutside(true);
	}
}
