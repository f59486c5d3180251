/*
 * Lists the posts sent to the current user, grouped by sender, and opens the viewer for one
 * sender. onResume clears the list and calls GetPost, which queries "Post_User" rows whose
 * "targetuser" is DataManager.currentuser, newest update first, and fetches each row's "user" with
 * it. Results go into mPosts, and AddListView folds them into one PostItem per username with video
 * and photo counts. Tapping a row makes ShowPost copy that sender's posts into
 * DataManager.selectedPosts and start PostViewActivity.
 */
package com.dalrinix.android.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dalrinix.android.R;
import com.dalrinix.android.adapter.PostListAdapter;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.PostItem;
import com.dalrinix.android.model.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class TodayPostActivity extends Activity {

	ImageView imgBack;
	
	ListView listPosts;
	
	ProgressHUD mProgressHUD;
	/**
	 * Raw query results, newest first; ShowPost filters this list, not the grouped rows.
	 */
	ArrayList<ParseObject> mPosts = new ArrayList<ParseObject>();
	/**
	 * One row per sender; a list position indexes straight into this list.
	 */
	ArrayList<PostItem> adapterDatas = new ArrayList<PostItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		
		imgBack = (ImageView)findViewById(R.id.livesetting_back_imageview);
		listPosts = (ListView)findViewById(R.id.listPosts);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TodayPostActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Removes the old rows so they are not shown while the new query runs; if it finds
		// nothing, the list stays empty.
		listPosts.setAdapter(null);
		
		GetPost();
	}
	
	public void GetPost()
	{
		try {
				
				mProgressHUD = ProgressHUD.show(TodayPostActivity.this, "Searching...", true, false, null);
			
			    // The inner user query matches the one user in this list, so only posts whose
			    // "targetuser" is the current user are found.
			    List<String> userids = new ArrayList<String>();
			    userids.add(DataManager.currentuser.getObjectId());
			    
			    ParseQuery<ParseUser> innerQuery = ParseUser.getQuery();
				innerQuery.whereContainedIn("objectId", userids);
			    
			    ParseQuery<ParseObject> query = ParseQuery.getQuery("Post_User");
			    query.whereMatchesQuery("targetuser", innerQuery);
			    query.include("user");
			    // At most 1000 rows are returned.
			    query.setLimit(1000);
			    query.orderByDescending("updatedAt");
			    query.findInBackground(new FindCallback<ParseObject>() {
				    
			    	public void done(List<ParseObject> objects, ParseException e) {
				        if (e == null) {
				        	mProgressHUD.dismiss();
				        	// On an empty result only a toast is shown; mPosts keeps whatever it
				        	// held before.
				        	if(objects.size() == 0)
				        	{
				        		Toast.makeText(TodayPostActivity.this, "There is no posts", Toast.LENGTH_SHORT).show();
				        	}
				        	else
				        	{
				        		mPosts.clear();
				        		mPosts.addAll(0, objects);
				        		
				        		AddListView();
				        	}
				        	
				        } else {
				        	mProgressHUD.dismiss();
				        	needShowAlert(e.getLocalizedMessage());
				        }
			        }
			    });
			
		} catch (Exception e) { }
	}
	
	public void needShowAlert(String strMsg){
		// With no message, no dialog is shown.
		if(strMsg == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(TodayPostActivity.this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(strMsg);
		builder.setPositiveButton("Ok", null);
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void AddListView()
	{
		// Works on a copy because the inner loop removes merged entries, while mPosts must stay
		// whole for ShowPost.
		ArrayList<ParseObject> data = new ArrayList<ParseObject>();
		data.addAll(0, mPosts);
		adapterDatas.clear();
		
		for(int i = 0; i <data.size(); i++)
		{
			ParseObject mPost = data.get(i);
			ParseUser mUser = mPost.getParseUser("user");
			
			PostItem item = new PostItem();
			item.username = mUser.getUsername();
			// Any posttype other than "video" counts as a photo.
			if(mPost.getString("posttype").equals("video"))
				item.nVideoCount++;
			else
				item.nPhotoCount++;
			
			// Scans from the end down to i+1 so remove(j) never shifts an entry not yet visited.
			// Example: [A video, B photo, A photo] gives A with 1 video and 1 photo after removing
			// index 2, then B with 1 photo; rows keep first-appearance order.
			for(int j = data.size()-1; j>i; j--)
			{
				ParseObject tPost = data.get(j);
				ParseUser tUser = tPost.getParseUser("user");
				
				if(mUser.getUsername().equals(tUser.getUsername()))
				{
					if(tPost.getString("posttype").equals("video"))
						item.nVideoCount++;
					else
						item.nPhotoCount++;
					
					data.remove(j);
				}
			}
			
			adapterDatas.add(item);
		}
		
		PostListAdapter dataAdapter = new PostListAdapter(TodayPostActivity.this, getLayoutInflater(), adapterDatas);
		listPosts.setAdapter(dataAdapter);
		listPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Works because the adapter was built from adapterDatas in the same order.
				PostItem selPostItem = adapterDatas.get(position);
				ShowPost(selPostItem);

			}
		});
	}
	
	public void ShowPost(PostItem item)
	{
		ArrayList<ParseObject> selPosts = new ArrayList<ParseObject>();
		
		for(int i = 0; i<mPosts.size(); i++)
		{
			ParseObject tPost = mPosts.get(i);
			ParseUser mUser = tPost.getParseUser("user");
			
			// Posts are matched by username and keep mPosts' newest-first order.
			if(mUser.getUsername().equals(item.username))
				selPosts.add(tPost);
		}
		
		// Static handoff read by PostViewActivity, which indexes into this list.
		DataManager.selectedPosts = selPosts;
		
		Intent mPostViewIntent = new Intent(TodayPostActivity.this, PostViewActivity.class);
		startActivity(mPostViewIntent);
		
	}
}
