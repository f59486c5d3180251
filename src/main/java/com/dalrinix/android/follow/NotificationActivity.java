/*
 * Loads the signed-in user's Alert records from Parse on every resume, newest first. It splits
 * them by "type" into live notices, friend requests and other alerts, and fills the request and
 * alert lists, hiding a section when it has nothing. Accepting a request (ClickItem to AddFriend)
 * adds the sender to the user's "##"-delimited following string and saves it. After the save,
 * SendAlert stores a "message" Alert for the sender, pushes a notification to that user's
 * installations, and deletes the request. Live entries raise the count on a LiveTemp record.
 * Leaving by the back button deletes the fetched alerts and live entries.
 */
package com.dalrinix.android.follow;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalrinix.android.R;
import com.dalrinix.android.adapter.AlertListAdapter;
import com.dalrinix.android.adapter.RequestAdapter;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements AdapterView.OnItemClickListener{
	private ListView requestListView;
	private ListView alertListView;
	private ProgressBar progressBar;
	/**
	 * These lists stay null until a fetch returns at least one record, and each such fetch
	 * replaces all three.
	 */
	private List<ParseObject> liveData , alertData, requestData;
	private AlertListAdapter alertAdapter;
	private RequestAdapter requestAdapter;
	/**
	 * One field is shared by every background operation, and each show call overwrites the
	 * previous HUD.
	 */
	ProgressHUD mProgressHUD;
	private LinearLayout linearAlert, linearFriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		progressBar = (ProgressBar)findViewById(R.id.notification_progressbar);
		progressBar.setVisibility(View.GONE);
		requestListView = (ListView)findViewById(R.id.request_listView);
		
		alertListView = (ListView)findViewById(R.id.alert_listView);
		
		linearAlert = (LinearLayout)findViewById(R.id.linearAlert);
		linearFriend = (LinearLayout)findViewById(R.id.linearFriend);
		
		ImageView backBtn = (ImageView)findViewById(R.id.notification_back_imageview);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes the plain alerts and live entries loaded in this session so they are not
				// fetched again. Friend requests stay until they are accepted.
				RemoveAlertData();
				finish();
			}
		});
		DataManager.homeActivity = null;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Fetching on every resume rebuilds the adapters whenever the screen comes back into view.
		getFollowLiveFromParse();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is taken as an index into liveData, not into the request or alert lists.
		ClickItem(liveData.get(position));
	}
	
	public void sendNotification(final String text, String userName)
	{
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		
		// Only the first matching user is used. When there is no match, a toast is shown and no
		// push is sent.
		userQuery.whereEqualTo("username", userName);
		userQuery.addAscendingOrder("username");
		
		mProgressHUD = ProgressHUD.show(this, "", true, false,null);
		userQuery.findInBackground(new FindCallback<ParseUser>() {
			public void done(final List<ParseUser> objects, ParseException e) {
				mProgressHUD.dismiss();
				if (e == null) {
					if (objects.size() > 0) {
						sendPushNotification(text, objects.get(0));
					} else {
						Toast.makeText(getApplicationContext(), "There is not UserName.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
	}
	/**
	 * The push goes to every installation whose "user" field points at this user. A badge value of
	 * "Increment" asks Parse to raise the badge count by one.
	 */
	public void sendPushNotification(String text, ParseUser user){
		ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
		
		//Specify the user where this message will be sent
		query.whereEqualTo("user", user);
		
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("alert", text);
			jsonData.put("badge", "Increment");
			jsonData.put("content-available", "1");
			jsonData.put("action", "com.tapalive.UPDATE_STATUS");
			jsonData.put("userid", user.getObjectId());
			jsonData.put("type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ParsePush push = new ParsePush();
		push.setQuery(query);
		push.setData(jsonData);
		// Sent with no callback, so a failed push is not reported here.
		push.sendInBackground();
	}

	public void ClickItem(ParseObject obj){
		// Types other than "friend" and "live" are ignored.
		if (obj.getString("type").equals("friend")){
			AddFriend(obj);
		}
		else if (obj.getString("type").equals("live")){
			GetLiveInformation(obj.getString("fromUser"));
		}
	}
	public void GetLiveInformation(String userName){
		mProgressHUD = ProgressHUD.show(this, "Connecting" , true, false,null);
		ParseQuery query = ParseQuery.getQuery("LiveTemp");
		// Matches LiveTemp records whose "type" field holds the sender's user name. Only the first
		// match is updated.
		query.whereEqualTo("type", userName);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				try {Thread.sleep(100);} catch (Exception ee) {}
				mProgressHUD.dismiss();
				if(e == null && list.size() > 0){
					ParseObject obj = list.get(0);
					// Read, add one, write back. For example, a count of 4 is saved as 5.
					int count = obj.getInt("count");
					obj.getInt("total");
					obj.put("count", count + 1);
					obj.saveInBackground();
				}
			}
		});
	}
	public void AddFriend(final ParseObject obj){
		String strFollowing = "";
		final ParseUser currentUser = ParseUser.getCurrentUser();
		String toUserName = obj.getString("fromUser");
		if (currentUser.containsKey("following") == true) {
			strFollowing = currentUser.getString("following");
		}
		// For example, "##ann##" becomes "##ann##bob##" when bob is accepted, and an empty string
		// becomes "##bob##". If bob is already present nothing changes, but the user is still
		// saved and the alert is still sent.
		if (strFollowing.contains("##" + toUserName + "##") == false){
			if (strFollowing.length() == 0){
				currentUser.put("following", "##" + toUserName + "##");
			}
			else{
				currentUser.put("following", strFollowing + toUserName + "##");
			}
		}
		
		// SendAlert runs only after a successful save. On failure the request stays in the list.
		currentUser.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				
				if (e == null){
					SendAlert(obj);
				}
			}
		});
	}
	public void SendAlert(final ParseObject obj){
		// Its type "message" is neither "live" nor "friend", so the sender sees it under alerts on
		// their next fetch.
		final ParseObject parseObj = new ParseObject("Alert");
		final ParseUser currentUser = ParseUser.getCurrentUser();
    	
    	parseObj.put("type", "message");
		parseObj.put("content", currentUser.getUsername() + " accepted your friend request");
		parseObj.put("toUser", obj.getString("fromUser"));
		
		mProgressHUD = ProgressHUD.show(this, "", true, false,null);
		
		parseObj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				mProgressHUD.dismiss();
				if (e == null){
					// Sends the push, then takes the request out of the shown list and refreshes
					// it, then deletes the server record.
					sendNotification(currentUser.getUsername() + " accepted your friend request", obj.getString("fromUser"));
					requestData.remove(obj);
					requestAdapter.notifyDataSetChanged();
					obj.deleteInBackground();
				}
				else{
					Toast.makeText(getApplicationContext(), e.getMessage() , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void getFollowLiveFromParse(){
		ParseUser currentUser = ParseUser.getCurrentUser();
		// Without a signed-in user the fetch stops, and the lists keep whatever they held before.
		if (currentUser == null){
			Toast.makeText(getApplicationContext(), "You must signup or login!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mProgressHUD = ProgressHUD.show(this, "", true, false,null);
		
		ParseQuery parseQuery = ParseQuery.getQuery("Alert");
		String name = currentUser.getUsername();
		parseQuery.whereEqualTo("toUser", name);
		parseQuery.addDescendingOrder("createdAt");
		
		parseQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				mProgressHUD.dismiss();
	        	if (e == null) {
	        		// When nothing is returned, the earlier lists, adapters and section visibility
	        		// are left as they were.
	        		if (objects.size() > 0) {
	        			liveData = new ArrayList<ParseObject>();
	        			alertData = new ArrayList<ParseObject>();
	        			requestData = new ArrayList<ParseObject>();
	        			for (int i = 0; i < objects.size(); i++) {
	        				ParseObject obj = objects.get(i);
	        				// Any other type, including the "message" records made by SendAlert,
	        				// goes to alertData.
	        				if (obj.getString("type").equals("live"))
		        				liveData.add(obj);
	        				else if(obj.getString("type").equals("friend")){
	        					requestData.add(obj);
	        				}
	        				else{
	        					alertData.add(obj);
	        				}
	        			}
	        			//Friend Request
	        			if (requestData.size() > 0){
	        				// A new adapter is made on every fetch. SendAlert later removes from
	        				// this requestData and refreshes this adapter.
	        				requestAdapter = new RequestAdapter(NotificationActivity.this, getLayoutInflater(), requestData);
	        				requestListView.setAdapter(requestAdapter);
	        				linearFriend.setVisibility(View.VISIBLE);
	        			}
	        			else{
	        				linearFriend.setVisibility(View.GONE);
	        			}
	        			//Alert
	        			if (alertData.size() > 0){
	        				alertAdapter = new AlertListAdapter(NotificationActivity.this, getLayoutInflater(), alertData);
	        				alertListView.setAdapter(alertAdapter);
	        				linearAlert.setVisibility(View.VISIBLE);
	        			}
	        			else{
	        				linearAlert.setVisibility(View.GONE);
	        			}
	        		} else {
	        			Toast.makeText(getApplicationContext(), "There is not notification.", Toast.LENGTH_SHORT).show();
	        		}
	        	} else {
	        		Toast.makeText(getApplicationContext(), e.getMessage() , Toast.LENGTH_SHORT).show();
	        	}
			}
		});
	}
	/**
	 * The catch also covers the case where no fetch succeeded and the lists are still null.
	 * Deletes run in the background, and the local lists are not cleared.
	 */
	private void RemoveAlertData(){
		try{
			for (int i = 0; i< alertData.size(); i++){
				ParseObject obj = alertData.get(i);
				obj.deleteInBackground();
			}
			
			for (int i = 0;i < liveData.size(); i++)
			{
				ParseObject obj = liveData.get(i);
				obj.deleteInBackground();
			}
		}
		catch(Exception ex){
			
		}
	}
}
