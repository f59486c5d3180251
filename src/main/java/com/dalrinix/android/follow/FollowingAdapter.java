/*
 * Shows the users that the current user follows, one row each with the name, the photo count and a
 * remove icon. Tapping the icon opens a Yes/No dialog. On Yes, the "##name##" entry is taken out
 * of the current user's "following" string and the change is saved in the background behind a
 * progress HUD. The save callback reverts the field if the save fails. Rows reuse the recycled
 * view when one is given, and every row gets a new click listener each time it is bound.
 */
package com.dalrinix.android.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalrinix.android.R;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.PostItem;
import com.dalrinix.android.model.ProgressHUD;

import java.util.ArrayList;

public class FollowingAdapter extends BaseAdapter{
	
	/**
	 * The caller's list is used as given. getCount returns 0 when it is null, so the list never
	 * asks for rows from a null list.
	 */
	ArrayList<PostItem> cellList = null;
	LayoutInflater inf = null;
	Context context = null;
	int layout;
	/**
	 * One field is shared by every row. It holds the HUD shown for the latest removal, and the
	 * save callback dismisses it.
	 */
	ProgressHUD mProgressHUD;
	
	public FollowingAdapter(Context context, int layout,  ArrayList<PostItem> cellList) {
		this.context = context;
		this.layout = layout;
		this.cellList = cellList;
		this.inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (cellList == null) {
			Log.d("FollowingAdapter.java", "getCount: cellList is null");
			return 0;
		}
		return cellList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public PostItem getItem(int position) {
		return cellList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the listeners below capture the name for this position. A recycled row
		// therefore removes the user it is currently showing.
		final String follow_user_name = cellList.get(position).username;
		View itemView = convertView;
		// A view is inflated only when no recycled one is given. The images, texts and listener
		// are set again on every call, so nothing stale from an earlier position stays on the row.
		if (convertView == null) {
			itemView = inf.inflate(layout, null);
		}
		
		ImageView leftImg = (ImageView)itemView.findViewById(R.id.follows_row_left_img);
		TextView usernameTxt = (TextView)itemView.findViewById(R.id.follows_row_username_txt);
		ImageView rightImg = (ImageView)itemView.findViewById(R.id.follows_row_right_img);
		TextView followPostCntTxt = (TextView)itemView.findViewById(R.id.follow_postcount_txt);
		
		leftImg.setImageResource(R.drawable.remove_friend);
		rightImg.setImageResource(R.drawable.show_pic);
		usernameTxt.setText(follow_user_name);
		followPostCntTxt.setText(Integer.toString(cellList.get(position).nPhotoCount));
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(context)
		        .setTitle("Remove friends")
		        .setMessage("Are you sure?")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface dialog, int whichButton) {
		            	String strFollowing = "";
		            	ParseUser currentUser = DataManager.currentuser;
		    			
		    			// Without the key the string stays empty, the contains test below fails
		    			// and nothing is changed or saved.
		    			if (currentUser.containsKey("following") == true) {
		    				strFollowing = currentUser.getString("following");
		    			}
		    			
		    			// Matching the full delimited token keeps "bo" from matching "bob". For
		    			// example, with "##ann##bob##", removing bob finds "##bob##", and the
		    			// replace leaves "##ann##" with the shared separator kept.
		    			if (strFollowing.contains("##" + follow_user_name + "##") == true) {
			    			mProgressHUD = ProgressHUD.show(context, "", true, false,null);
			    			// remove only the whole "##name##" entry, keeping the separator
			    			String strUpdatedFollow = strFollowing.replace("##" + follow_user_name + "##", "##");
			    			// This only changes the local user object. It reaches the server only
			    			// if saveInBackground succeeds, and otherwise the callback reverts it.
			    			DataManager.currentuser.put("following", strUpdatedFollow);
			    			DataManager.currentuser.saveInBackground(new SaveCallback() {
			    				
			    				@Override
			    				public void done(ParseException e) {
			    					// Dismissed whether or not the save succeeded. A failed save drops
			    					// the unsaved change, so a repeat tap removes again.
			    					mProgressHUD.dismiss();
			    					if (e != null)
			    						DataManager.currentuser.revert("following");
			    				}
			    			});
		    			}
		            }
		        })
		        .setNegativeButton("No", null)
		        .show();
			}
		});
		return itemView;
	}
}
