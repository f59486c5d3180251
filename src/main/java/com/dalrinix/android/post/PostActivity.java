/*
 * Lets the user pick, from the users who follow the current user, who receives the pending post,
 * then saves one Post_User record per picked user. onCreate wires the views and calls
 * getFollowerUser, whose query result is sorted into userList with a matching 0/1 flag per entry
 * in userChkList; CreateUserList wraps both lists in StandardArrayAdapter. The adapter's
 * checkboxes write straight into userChkList, and Post reads the flags back to fill
 * DataManager.userList. addUserPost then saves the records one at a time, each save starting the
 * next. The post content comes from DataManager: photo decides photo versus video, alongside the
 * one-time and level values set by the preview screen.
 */
package com.dalrinix.android.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.solo.widget.contactslistview.ContactsListAdapter;
import com.solo.widget.contactslistview.ContactsListView;
import com.dalrinix.android.R;
import com.dalrinix.android.follow.SearchActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.ProgressHUD;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends Activity
{
	Button							btnSendPost;
	ProgressHUD                 	mProgressHUD;
	ContactsListView 				mListView;
	ContactsListAdapter 			sectionAdapter;
	StandardArrayAdapter 			arrayAdapter;
	
	/**
	 * userList and userChkList are index-aligned, so flag i (1 checked, 0 not) belongs to user i;
	 * both are cleared and refilled in place, which keeps adapters holding them in step.
	 */
	ArrayList<ParseUser> 	    	userList;
	ArrayList<Integer>				userChkList;
	CheckBox						chkAll;
	EditText						txtDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_post);

		chkAll = (CheckBox)findViewById(R.id.chkAllUser);
		
		btnSendPost = (Button)findViewById(R.id.btnSendPost);
		mListView = (ContactsListView) findViewById(R.id.section_list_view);
		mListView.setFastScrollEnabled(true);
		mListView.setSpinnedShadowEnabled(true);
		
		txtDescription = (EditText) findViewById(R.id.DescriptionEditText);
		
		btnSendPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Post();
			}
		});
		
		// Select-all rewrites every flag to 1 or 0 and rebuilds both adapters so the visible
		// checkboxes redraw from the new flags. The lists it touches are created below, before any
		// click can reach it.
		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				userChkList.clear();
				if ( isChecked == true ) {
					for ( int i = 0; i < userList.size(); i++ ) {
						userChkList.add( 1 );
					}
				} else {
					for ( int i= 0; i< userList.size(); i++ ) {
						userChkList.add( 0 );
					}
				}
				
				arrayAdapter    = new StandardArrayAdapter( userList, userChkList );
				sectionAdapter  = new ContactsListAdapter(getLayoutInflater(), arrayAdapter);
				mListView.setAdapter(sectionAdapter);
			}
			
		});
		
		userList = new ArrayList<ParseUser>();
		userChkList = new ArrayList<Integer>();
		
		// The description field is hidden, and the saved record stores the fixed text "Post"
		// instead.
		txtDescription.setVisibility(View.GONE);
		getFollowerUser();
		
		((TextView)findViewById (R.id.post_add_friends_textview )).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostActivity.this, SearchActivity.class);
                startActivity(intent);
			}
		});
		
		((TextView)findViewById (R.id.post_invite_friends_textview )).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system chooser to share a plain-text invitation through any app that
				// accepts ACTION_SEND.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "DalriNix - Live at the Moment. \"DalriNix\" experience new way of broadcasting."
						+ " " + "https://play.google.com/store/apps/details?id=com.dalrinix.android&hl=en");
				
				startActivity(Intent.createChooser(sendIntent, "send to"));
			}
		});
	}	 
	
	/**
	 * Finds users whose "following" text contains the current username wrapped in "##" markers (a
	 * follower of alice holds "##alice##"), excluding the current user. Without a current user it
	 * returns before querying, so no adapter is built and Post later reports no friends.
	 */
	public void getFollowerUser() {
		
		if ( DataManager.currentuser == null ) return;
		
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereContains("following", "##"+DataManager.currentuser.getUsername()+"##");
		query.whereNotEqualTo("username", DataManager.currentuser.getUsername());
		
		// The HUD is not cancelable, so the screen waits until the callback dismisses it on
		// success or error; on error the lists keep their previous contents.
		mProgressHUD = ProgressHUD.show(this, "Searching...", true, false, null);
		
		query.findInBackground(new FindCallback<ParseUser>() {
			
			public void done(List<ParseUser> userSearch, ParseException e) {
				mProgressHUD.dismiss();				
				if (e == null) {
					// Both lists are cleared together, then one unchecked flag is appended per
					// outer-loop pass, so each user ends with exactly one flag.
					userList.clear();
					userChkList.clear();
					userList.addAll(userSearch);

					// sort users by lower-cased username
					for ( int i = 0; i < userList.size() ; i++ ) {
						String user_temp1 = userList.get(i).getUsername();
						user_temp1 = user_temp1.toLowerCase();
						for ( int j = i+1; j< userList.size(); j++ ) {
							String user_temp2 = userList.get(j).getUsername();
							user_temp2 = user_temp2.toLowerCase();
							// Exchange sort: when a later name sorts before slot i, the two users
							// swap. Each set returns the element it replaced, so t ends as the
							// user now at i, and user_temp1 follows it. For Bob, alice, Carl the
							// lower-cased names give alice, Bob, Carl.
							if ( user_temp1.compareTo( user_temp2 ) > 0 ) {
								ParseUser t = userList.get(j);
								t = userList.set(i, t);
								t = userList.set(j, t);
								user_temp1 = t.getUsername().toLowerCase();
							}
						}
						userChkList.add( 0 );
					}
					
					CreateUserList();
				}
			}
		});		
	}
	
	/**
	 * Builds adapters only when there is at least one user; an empty result leaves any earlier
	 * adapter in place, or none, in which case Post alerts.
	 */
	public void CreateUserList() {
		
		if ( userList.size() != 0 ) {
			mListView.setFastScrollEnabled(true);
			mListView.setSpinnedShadowEnabled(true);

			arrayAdapter    = new StandardArrayAdapter( userList, userChkList );
			sectionAdapter  = new ContactsListAdapter(getLayoutInflater(), arrayAdapter);
			mListView.setAdapter(sectionAdapter);  
		}
	}	
	
	/**
	 * Leaves without posting and reports RESULT_CANCELED to a caller that started this screen for
	 * a result.
	 */
	public void onClickBack(View view)
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}	
	
    /**
     * Shows a one-button alert titled with the app name; a null text shows nothing, and tapping
     * outside closes it.
     */
    public void needShowAlert( String text ) {

        if ( text == null ) return;
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.app_name);
        build.setMessage(text);
        build.setPositiveButton("Ok", null);
        
        AlertDialog alertDialog = build.show();
                
        alertDialog.setCanceledOnTouchOutside(true);
    }
    
	/**
	 * Copies the checked users into DataManager.userList in list order, relying on adapter
	 * position i matching userList index i, then starts the save chain at index 0. No adapter, or
	 * nothing checked, stops with an alert before any save.
	 */
	public void Post() {
		if ( arrayAdapter == null ) {
			this.needShowAlert("There is no friends"); return;
		}
		
		DataManager.userList = new ArrayList<ParseUser>();
		for ( int i = 0; i < arrayAdapter.getCount(); i++) {
			if ( arrayAdapter.getItemChecked( i ) == true ) {
				DataManager.userList.add( userList.get(i) );
			}
		}
		
		if ( DataManager.userList.size() == 0 ) {
			this.needShowAlert("There is no friends"); return;
		}
		
        mProgressHUD = ProgressHUD.show(this, "Posting...", true, false, null);	
		addUserPost( 0 );
	}
	
	/**
	 * Saves the post for the target at nPosition and, from the save callback, calls itself with
	 * nPosition+1, so saves run strictly one after another. Past the last index it dismisses the
	 * HUD and closes the screen; with 3 targets, calls 0, 1 and 2 save and call 3 finishes.
	 */
	public void addUserPost( final int nPosition ) {
	
		if ( nPosition >= DataManager.userList.size() ) {
		    mProgressHUD.dismiss();
			finish();
			return;
		}
		
		ParseUser targetuser = DataManager.userList.get(nPosition);
		ParseObject post_user = new ParseObject("Post_User");
		
		// Each record links the sender to one receiver and copies posttime and the one-time and
		// level values from DataManager, so those must be set before Post runs.
		post_user.put("user", DataManager.currentuser);
		post_user.put("targetuser", targetuser);
		post_user.put("posttime", DataManager.serverTime);
		post_user.put("description", "Post");

		post_user.put("onetimecheck", DataManager.nOneTimeCheck);
		post_user.put("gamelevel", DataManager.nGameLevel);

		// No photo means a video post, read whole into memory from a fixed path on external
		// storage. If the read fails, the chain stops as on a failed save.
		if ( DataManager.photo == null ) {	
			try {
				post_user.put("video", new ParseFile("video.mp4", readInFile(Environment.getExternalStorageDirectory()+"/Tapalive/video.mp4")));
				post_user.put("posttype", "video");
			} catch (IOException e) {
				mProgressHUD.dismiss();
				needShowAlert(e.getLocalizedMessage());
				return;
			}
		}
		else {
			post_user.put("posttype", "photo");
			
			// The photo is compressed at JPEG quality 100 into memory anew for every target, each
			// as its own thumb.jpg file.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataManager.photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			
			ParseFile thumb = new ParseFile("thumb.jpg", byteArray);		
			post_user.put("thumb", thumb);
		}
		
		post_user.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				if (nPosition == DataManager.userList.size()) {
					mProgressHUD.dismiss();
				}

				if (e == null) {
					// continue with the next selected user
					addUserPost(nPosition+1);
				} else {
					// A failed save stops the chain; records already saved for earlier targets
					// stay saved, and the screen stays open.
					mProgressHUD.dismiss();
					needShowAlert(e.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * Reads the whole file into a byte array in 16 KB (16384-byte) chunks until read returns -1; a
	 * missing file fails at open with an IOException, which addUserPost turns into an alert.
	 */
	private byte[] readInFile(String path) throws IOException {
		// Open file
		File f = new File(path);

		// Read file and return data
		InputStream is = new BufferedInputStream(new FileInputStream(f));
		
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024 * 16;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = is.read(buffer, 0, buffer.length)) != -1) {
		byteBuffer.write(buffer, 0, len);
		}
		
		is.close();
		
		return byteBuffer.toByteArray();
	}	

    /**
     * Ignores the constraint: performFiltering reports the full userList, and publishResults
     * rebuilds the adapters, so the list is redrawn unchanged.
     */
    public class MyFilter extends Filter { 

        @Override 
        protected FilterResults performFiltering(CharSequence constraint) { 

            FilterResults filterResults = new FilterResults(); 
            synchronized (this) {
            	filterResults.count = userList.size(); 
            	filterResults.values = userList; 
            }
            return filterResults; 
        } 

        @Override 
        protected void publishResults(CharSequence constraint, FilterResults results) { 

            arrayAdapter    = new StandardArrayAdapter( userList, userChkList );
			sectionAdapter  = new ContactsListAdapter(getLayoutInflater(), arrayAdapter);
			mListView.setAdapter(sectionAdapter); 
        }
    } 

	/* List View */
	
    public class StandardArrayAdapter extends BaseAdapter implements Filterable{
    	 
    	/**
    	 * The constructor stores the activity's own lists by reference, so checkbox changes land
    	 * in userChkList, where Post reads them.
    	 */
    	private final ArrayList<ParseUser> items;
        private final ArrayList<Integer> chk_items;
        
        public StandardArrayAdapter(ArrayList<ParseUser> items, ArrayList<Integer> chk_items) {

            this.items = items;
            this.chk_items = chk_items;
        }
     
 
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }
        
        public Object getItem(int position){
        	
            // Returns the username string, not the ParseUser; the user itself is reached through
            // userList at the same index.
            return items.get(position).getUsername();
		}
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                // Rows are inflated without a parent and reused through convertView, which is why
                // the checkbox listener is replaced below.
                LayoutInflater vi =   (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.contract_row, null);
            }
     
            String title = items.get(position).getUsername();
     
            TextView titleText = (TextView) view.findViewById(R.id.row_username);
            if (null != titleText)
                titleText.setText(title);
            
            CheckBox cboItem = (CheckBox) view.findViewById(R.id.row_chkItem);
            // A recycled row's listener still writes to its old position, so it goes before the
            // state is set. Flags other than 0 or 1 leave a recycled checkbox in its previous state.
            cboItem.setOnCheckedChangeListener(null);
            if ( chk_items.get(position) == 1 ) {
            	cboItem.setChecked(true);
            } else if ( chk_items.get(position) == 0 ){
            	cboItem.setChecked( false );
            }
            
            // The new listener captures this row's position and stores 1 or 0 in the shared flags
            // that getItemChecked and Post read.
            cboItem.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if ( isChecked == true ) {
						chk_items.set(position, 1);
					} else {
						chk_items.set(position, 0);
					}
				}
            	
            } );
            
            return view;
        }
        
        public boolean getItemChecked(int position) {
        	// Only a flag of exactly 1 counts as checked.
        	return chk_items.get(position) == 1;
        }
        
        @Override
        public Filter getFilter() { 

            return new MyFilter(); 
        }

        @Override
        public int getCount() {
            return items.size();
        }
     
    }
	    
}
