/*
 * Shows the users the current user follows who also follow back, each with a count of the
 * non-video posts they sent to the current user, and opens those posts when a row is tapped. On
 * create, two server calls start side by side: one reads the server clock, and the other loads the
 * mutual follows and then the posts that target the current user. Once both the clock and the
 * follow list are there, posts created before the start of today on the server clock are deleted;
 * whichever callback finishes last starts that deletion. Posts go from mPosts into per-user counts
 * for the adapter, and ShowPost filters mPosts again for the tapped user.
 */
package com.dalrinix.android.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalrinix.android.R;
import com.dalrinix.android.SettingActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.PostItem;
import com.dalrinix.android.model.ProgressHUD;
import com.dalrinix.android.post.PostViewActivity;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FollowActivity extends Activity {
	
	/**
	 * Holds the mutual follows, sorted by lower-case username; getServerTime also checks its size
	 * to tell whether the list has loaded.
	 */
	ArrayList<ParseUser> userList;
	ListView followsListView;
	FollowingAdapter userAdapter;
	/**
	 * There is one spinner per asynchronous call, so each callback dismisses only its own.
	 */
	ProgressHUD mProgressHUD, mProgressHUD1, mProgressHUD2;
	/**
	 * Fetched posts, newest first; AddListView reads it without changing it, and ShowPost filters
	 * it.
	 */
	ArrayList<ParseObject> mPosts = new ArrayList<ParseObject>();
	ArrayList<PostItem> adapterDatas = new ArrayList<PostItem>();
	/**
	 * One row per followed user, in userList order; this is the adapter's backing list and the
	 * lookup for taps.
	 */
	ArrayList<PostItem> adapterDatas_new = new ArrayList<PostItem>();
	/**
	 * Null until the save in getServerTime succeeds.
	 */
	Date cure_serverTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_follow);
		
		ImageView backBtn = (ImageView) findViewById(R.id.follow_back_imageview);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView searchBtn = (ImageView) findViewById(R.id.follow_search_imageview);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FollowActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView settingBtn = (ImageView) findViewById(R.id.follow_setting_imageview);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FollowActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		
		// Needs a logged-in Parse user, since the name is read from it directly.
		String username = ParseUser.getCurrentUser().getUsername();
		TextView myname = (TextView)findViewById(R.id.follow_myname_textview);
		myname.setText(username);
		
		userList = new ArrayList<ParseUser>();
		followsListView = (ListView) findViewById(R.id.follow_listview);
		
		// This call also starts the server-time read.
		getFollowerUser();
	}
	
	/**
	 * Reads the server clock as the updatedAt of a throwaway "temp" object, then deletes it. On a
	 * save error the time stays unset, so old posts are not deleted.
	 */
	void getServerTime() {
		mProgressHUD1 = ProgressHUD.show(this, "", true, false, null);
		final ParseObject obj = new ParseObject("temp");
		obj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException saveEx) {
				mProgressHUD1.dismiss();
				if (saveEx == null) {
					
					cure_serverTime = obj.getUpdatedAt();
					// The following list may have loaded first; it then left the deletion to this.
					if (userList.size() > 0)
						Delete_12night_Posts();
					
					obj.deleteInBackground();
				}
			}
		});
	}
	
	/**
	 * Deletes Post_User rows created up to the start of today on the server clock. It runs once both
	 * cure_serverTime, set by getServerTime, and the following list are there.
	 */
	public void Delete_12night_Posts(){
		mProgressHUD2 = ProgressHUD.show(this, "", true, false, null);
		
		ArrayList<String> matchingUserIds = new ArrayList<String>();

		matchingUserIds.add(DataManager.currentuser.getObjectId());
		
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.whereContainedIn("objectId", matchingUserIds);
		
		ParseQuery<ParseObject> postQuery = ParseQuery.getQuery("Post_User");
		postQuery.setLimit(1000);
		// Gets the time since local midnight and subtracts it from the server clock. Example: at
		// local 14:30 the gap is 14.5 hours; with a server updatedAt of 14:32, postTime falls at
		// 00:02 on the server's date.
		long cure_time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Time time=new Time();
		time.set(day, month, year);
		long serverTime = time.toMillis(true);
		
		long gapTime = cure_time-serverTime;
		long postTime = cure_serverTime.getTime() - gapTime;

		
		// Formatting and then parsing back truncates postTime to whole seconds.
		String deletetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Timestamp(postTime));
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date theDate = dateFormat.parse(deletetime, new ParsePosition(0));
		
		// The comparison is inclusive, so a post created exactly at the cutoff is also deleted.
		postQuery.whereLessThanOrEqualTo("createdAt", theDate);
		
		postQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> postList, ParseException e) {
				if ( e == null){
					// The spinner is dismissed on both the success path and the error path.
					ParseObject.deleteAllInBackground(postList, new DeleteCallback() {
			    	    public void done(ParseException e) {
			    	    	mProgressHUD2.dismiss();
			    	    }
			    	  });
				}else{
					mProgressHUD2.dismiss();
				}
			}
		});
	}
	public void getFollowerUser() {
		// With no current user, nothing is loaded and no spinner appears.
		if (DataManager.currentuser == null)
			return;
		
		getServerTime();
		
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		
		// With no "following" field the string stays empty, so the filter below keeps nobody and
		// the toast is shown.
		String followUser = "";

		if (DataManager.currentuser.containsKey("following")) {
			followUser = DataManager.currentuser.getString("following");
		}

		// The "##" delimiters match whole names only: "##ann##" does not match inside
		// "##joanne##". This finds users who follow the current user.
		userQuery.whereContains("following", "##" + DataManager.currentuser.getUsername() + "##");
		userQuery.whereNotEqualTo("username", DataManager.currentuser.getUsername());
		// Fetches up to 30 followers before filtering, and never the current user.
		userQuery.setLimit(30);
		
		mProgressHUD = ProgressHUD.show(this, "Searching...", true, false, null);
		final String friend = followUser;
		
		userQuery.findInBackground(new FindCallback<ParseUser>() {
			
			@Override
			public void done(List<ParseUser> users, ParseException userEx) {
			 	if (userEx == null) {
			 		userList.clear();
			 		
			 		// sort by lower-case username and keep only users this user follows
			 		for(int i=0; i< users.size(); i++){
			 			String temp = users.get(i).getUsername().toLowerCase();
			 			for(int j = i+1; j< users.size(); j++){
			 				String temp1 = users.get(j).getUsername().toLowerCase();
			 				// After the inner loop, index i holds the smallest remaining name.
			 				// Example: [Bob, alice, Carl] at i=0 swaps alice to the front, and
			 				// temp moves with each swap so later comparisons use the new minimum.
			 				if(temp.compareTo(temp1) > 0){
			 					ParseUser t = users.get(i);
			 					users.set(i, users.get(j));
			 					users.set(j, t);
			 					temp = temp1;
			 				}
			 			}
			 			// friend is the current user's own following string, so only users
			 			// followed back are kept.
			 			if(friend.contains("##" + users.get(i).getUsername() + "##"))
							userList.add(users.get(i));
			 		}
			 		
			 		// With an empty list, no rows are built and no posts are fetched.
			 		if(userList.size() == 0){
			 			mProgressHUD.dismiss();
			 			Toast.makeText(FollowActivity.this, "There is no following user", Toast.LENGTH_SHORT).show();
			 			return;
			 		}
			 					 		
			 		
			 		// Runs alongside the post fetch below; neither waits for the other. Without the
			 		// server time yet, getServerTime starts it.
			 		if (cure_serverTime != null)
			 			Delete_12night_Posts();
			 		
			 		ArrayList<String> matchingUserIds = new ArrayList<String>();
					
					matchingUserIds.add(DataManager.currentuser.getObjectId());
					
					ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
					userQuery.whereContainedIn("objectId", matchingUserIds );
					
					ParseQuery<ParseObject> postQuery = ParseQuery.getQuery("Post_User");
					 
					// Selects posts whose targetuser is the current user; "user", included below,
					// is the sender, and is read in AddListView and ShowPost.
					postQuery.whereMatchesQuery("targetuser", userQuery);
					 postQuery.include("user");
					 postQuery.setLimit(1000);
					 // Newest first, up to 1000 posts.
					 postQuery.orderByDescending("updatedAt");
					 postQuery.findInBackground(new FindCallback<ParseObject>() {
						 
						@Override
						public void done(List<ParseObject> postList, ParseException postEx) {
							// On a fetch error the spinner still closes, but the list is not
							// built.
							mProgressHUD.dismiss();
							if ( postEx == null){
								mPosts.clear();
								mPosts.addAll(0, postList);
								AddListView();
							}
						}
					 });
			 	} else
			 		mProgressHUD.dismiss();
			}
		});
	}
	
	

	public void AddListView(){
		// Works on a copy because merged posts are removed, while mPosts must stay whole for
		// ShowPost.
		ArrayList<ParseObject> tPosts = new ArrayList<ParseObject>();
		tPosts.addAll(0, mPosts);
		adapterDatas.clear();
		for(int i = 0; i < tPosts.size(); i++)
		{
			ParseObject post = tPosts.get(i);
			ParseUser suser = post.getParseUser("user");
			PostItem temp = new PostItem();
			temp.username = suser.getUsername();
			// Any posttype other than "video" counts as a photo.
			if(post.getString("posttype").equals("video"))
				temp.nVideoCount++;
			else
				temp.nPhotoCount++;
			// The loop runs backward so that remove(j) shifts only indices already visited.
			// Example: A photo, B video, A video gives A one photo and one video, and B one video.
			for(int j = tPosts.size()-1; j > i; j--)
			{
				ParseObject sPost = tPosts.get(j);
				ParseUser sUser = sPost.getParseUser("user");
				if(suser.getUsername().equals(sUser.getUsername()))
				{
					if(sPost.getString("posttype").equals("video"))
						temp.nVideoCount++;
					else
						temp.nPhotoCount++;
					tPosts.remove(j);
				} 
			}
			adapterDatas.add(temp);
		}
		
		adapterDatas_new.clear();
		// Builds one row per userList entry in the same order, so the list position indexes
		// adapterDatas_new.
		for(int i = 0; i < userList.size(); i++)
		{
			String username = userList.get(i).getUsername();
			PostItem temp = new PostItem();
			temp.username = username;
			boolean otherUser = false;
			for(int j = 0; j < adapterDatas.size(); j++)
			{
				if(username.equals(adapterDatas.get(j).username)){
					// Only the photo count is copied into the row.
					temp.nPhotoCount = adapterDatas.get(j).nPhotoCount;
					adapterDatas_new.add(temp);
					otherUser = true;
					// Setting j past the end stops the loop at the first match.
					j = adapterDatas.size();
				}
			}
			if(!otherUser){
				temp.nPhotoCount = 0;
				adapterDatas_new.add(temp);
			}
		}
		
		// A new adapter is created on each call, over the just-refilled list.
		userAdapter = new FollowingAdapter(FollowActivity.this, R.layout.follows_row, adapterDatas_new);
		followsListView.setAdapter(userAdapter);
		followsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PostItem postItem = adapterDatas_new.get(position);
				ShowPost(postItem);
			}
		});
	}
	public void ShowPost(PostItem item){
		 ArrayList<ParseObject> tmpPosts =  new ArrayList<ParseObject>();
		 
		 // With no posts loaded, a tap does nothing.
		 if(mPosts.size() == 0)
			 return;
		 
		 for(int i = 0; i < mPosts.size(); i++)
		 {
			 ParseObject post = mPosts.get(i);
			 ParseUser suser = post.getParseUser("user");
			 if(suser.getUsername().equals(item.username))
				 tmpPosts.add(post);
		 }
		 
		 // The static field hands the filtered posts to PostViewActivity.
		 DataManager.selectedPosts = tmpPosts;
		 Intent viewIntent = new Intent(FollowActivity.this, PostViewActivity.class);
		 startActivity(viewIntent);
	}
	
}
