/*
 * Previews the captured media and collects two post options before handing off to PostActivity.
 * For anything but a video it shows DataManager.photo; the user toggles a one-time check flag and
 * picks one of ten levels from a list, both held in fields. Forward copies the fields into
 * DataManager, where PostActivity's save reads them, starts PostActivity and closes this screen.
 */
package com.dalrinix.android.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrinix.android.R;
import com.dalrinix.android.adapter.GameListAdapter;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.ProgressHUD;

public class PostPreviewActivity extends Activity {

	DisplayImageOptions 		thumbnailOptions;
	ImageView					mImageView;
	TextView					mTextView;
	ProgressHUD                 mProgressHUD;
	/**
	 * Both options start at 1 (one-time check on, level 1) and reach DataManager only when Forward
	 * is pressed.
	 */
	public int					one_time_check_value = 1;
	public int					game_level_value = 1;

	/**
	 * Set from the "type" intent extra; startPost treats only "video" as a video post.
	 */
	private String				PostType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_post_preview);
		
		PostType = getIntent().getStringExtra("type");
		
		mImageView = (ImageView)findViewById(R.id.imgPhoto);
		mTextView = (TextView)findViewById(R.id.txtView);
		
		// Display options use the launcher icon while loading, for an empty URI and on failure,
		// and cache images in memory and on disk.
		thumbnailOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
				.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		((Button)findViewById (R.id.btnBack )).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((ImageView)findViewById (R.id.setting_one_watch_ImageView )).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 - value flips between 1 and 0, so 1 becomes 0 and 0 becomes 1, and the icon
				// follows.
				one_time_check_value = 1 - one_time_check_value;
				((ImageView) v).setImageResource(one_time_check_value == 1 ? R.drawable.check_on : R.drawable.check_off);
			}
		});
		
		((Button)findViewById (R.id.btnForward )).setOnClickListener(new View.OnClickListener() {
			@Override
			//going post page
			public void onClick(View v) {
				// Copying into DataManager is the only hand-off to PostActivity; this screen then
				// finishes, so leaving PostActivity does not return here.
				DataManager.nOneTimeCheck = one_time_check_value;
				DataManager.nGameLevel = game_level_value;
				
				Intent intent = new Intent(PostPreviewActivity.this, PostActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//for game level scroll view
		final RelativeLayout game_level_scroll_layout = (RelativeLayout)findViewById(R.id.game_level_scroll_layout);
		// The level list stays hidden until the level text is tapped; picking a row or cancel
		// hides it again.
		game_level_scroll_layout.setVisibility(View.GONE);
		
		//for game level icons
		Integer imgLevel[] = {
				R.drawable.mark_level_1,R.drawable.mark_level_2,R.drawable.mark_level_3,R.drawable.mark_level_4,R.drawable.mark_level_5,
				R.drawable.mark_level_6,R.drawable.mark_level_7,R.drawable.mark_level_8,R.drawable.mark_level_9,R.drawable.mark_level_10,
		};
		
		//for game level name
		String strLevel[] = {"Level1","Level2","Level3","Level4","Level5","Level6","Level7","Level8","Level9","Level10"};
		
		//for game level textview
		game_level_textView = (TextView)findViewById(R.id.game_level_textview);
		game_level_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game_level_scroll_layout.setVisibility(View.VISIBLE);
			}
		});
		
		//for game level listview
		ListView lv = (ListView)findViewById(R.id.game_level_listview);
		// Names and icons are index-matched arrays of ten, one row each for levels 1 to 10.
		lv.setAdapter(new GameListAdapter(this, strLevel, imgLevel));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				game_level_scroll_layout.setVisibility(View.GONE);
				// Rows are zero-based, so row 0 gives level 1 and row 9 gives level 10.
				game_level_value = position+1;
				game_level_textView.setText("Level " + game_level_value);
			}
		});
		
		((ImageView)findViewById(R.id.level_cancel_imageview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game_level_scroll_layout.setVisibility(View.GONE);
				// Cancel closes the list and resets the stored and shown level to 1.
				game_level_value = 1;
				game_level_textView.setText("Level 1");
			}
		});
		
		startPost();
	}	 
	
	TextView game_level_textView;
	
	public void startPost() {
		
		// Photo posts show the bitmap and a "5sec" label; a video post leaves both views as the
		// layout has them.
		if ( !PostType.equals("video") ) {
			mImageView.setImageBitmap(DataManager.photo);
			mTextView.setText("5sec");
			mImageView.setVisibility(ImageView.VISIBLE);
		}
	}
	
	/**
	 * The Back key is always consumed: it only dismisses a showing HUD, so the activity closes
	 * through btnBack or Forward instead.
	 */
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  //replaces the default 'Back' button action
	    if(keyCode==KeyEvent.KEYCODE_BACK)   {
	    	if ( mProgressHUD != null && mProgressHUD.isShowing() ) {
				mProgressHUD.dismiss();
			}
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
		
	
}
