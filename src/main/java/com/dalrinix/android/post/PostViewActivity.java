/*
 * Runs a game level for a chosen post, then shows the post's thumbnail for ten seconds and deletes
 * one-time posts before going home. onCreate builds a fullscreen view and calls new_startPost,
 * which reads the post at nPosition from the shared DataManager.selectedPosts list and starts
 * AppActivity with that post's level. When the game returns, onActivityResult checks the shared
 * DataManager.nGameResult and either calls showPhoto or Exit. showPhoto starts a one-second
 * countdown and schedules Exit ten seconds later. Exit deletes the posts listed in pCompleted and,
 * on success, opens HomeActivity.
 */
package com.dalrinix.android.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.dalrinix.android.HomeActivity;
import com.dalrinix.android.R;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.model.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.AppActivity;

public class PostViewActivity extends Activity {

	ProgressHUD mProgressHUD;
	/**
	 * Copy of the post's "onetimecheck" value; when it is 1, showPhoto queues the post for
	 * deletion.
	 */
	public int nOneTimeClick = 0;
	/**
	 * Read from the post's "gamelevel" and passed to AppActivity as the "nlevel" extra.
	 */
	public int nGameLevel = 1;
	
	/**
	 * Countdown value shown by showingTimeTask, which lowers it by one after each display.
	 */
	int nTiming;
	String strTiming;
	TextView txtShowTimeing;
	/**
	 * Index into DataManager.selectedPosts of the post being played; showPhoto advances it after
	 * handling that post.
	 */
	int nPosition = 0;
	
	ImageView mImageView;
	DisplayImageOptions thumbnailOptions;
	/**
	 * Indices into DataManager.selectedPosts of the posts that Exit deletes.
	 */
	ArrayList<Integer> pCompleted = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_post_view);

		mImageView = (ImageView)findViewById(R.id.imgPhoto);
		// The launcher icon stands in while loading, for an empty URL and on failure; loaded
		// images are cached in memory and on disk.
		thumbnailOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
		
		txtShowTimeing = (TextView)findViewById(R.id.show_time_txtview);

		new_startPost();
	}

	public void new_startPost()
	{
		try {
			
			// Any exception here, for example an index out of range when selectedPosts is empty,
			// closes the activity without starting the game.
			ParseObject mPost = DataManager.selectedPosts.get(nPosition);
			nGameLevel = mPost.getInt("gamelevel");
			
			nOneTimeClick = mPost.getInt("onetimecheck");
			Toast.makeText(PostViewActivity.this, "OneTimeClick = "+ nOneTimeClick + " : GameLevel = "+ nGameLevel, Toast.LENGTH_SHORT).show();
			
	        Intent intent = new Intent(PostViewActivity.this, AppActivity.class);
	        intent.putExtra("nlevel", nGameLevel);
	        // Request code 9 is not checked on return; onActivityResult goes only by
	        // DataManager.nGameResult.
	        startActivityForResult(intent, 9);
			
		} catch (Exception e) { finish(); }		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("OnActivityResult", "----- OnActivityResult called ----");
		
		// Any result other than 1 or 6 leaves the activity as it is.
		if(DataManager.nGameResult == 1)
		{
			showPhoto();
		}
		else if(DataManager.nGameResult == 6)
		{
			Exit();
		}
	}
	
	Timer timer1 = null;
	
	protected void showPhoto()
	{
		// nPosition has not been advanced yet, so this is the same post new_startPost played.
		ParseObject mPost = DataManager.selectedPosts.get(nPosition);
		
		nTiming = 10;  //seconds left for the countdown display
	    timer1 = new Timer();
		
	    showingTimeTask mTimeTask = new showingTimeTask();
	    // The first run fires at once and shows 10, then each second shows one less, so about 0 is
	    // on screen when runnable_play cancels the timer.
	    timer1.schedule(mTimeTask, 0, 1000);
		
		mImageView.setVisibility(View.VISIBLE);
		
		ParseFile mFileThumb = mPost.getParseFile("thumb");
		if(mFileThumb != null)
		{
			ImageLoader imageLoader = ImageLoader.getInstance();
			// ImageLoader is a process-wide singleton, so it is set up with default settings only
			// the first time.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(PostViewActivity.this));
			}
			
			imageLoader.displayImage(mFileThumb.getUrl(), mImageView, thumbnailOptions);
		}
		
		nOneTimeClick = mPost.getInt("onetimecheck");
		if(nOneTimeClick == 1)
		{
			// Only posts flagged 1 are deleted by Exit; others remain on the server.
			pCompleted.add(nPosition);
		}
		
		++nPosition;

		handler.postDelayed(runnable_play, 1000*10);  //1000 is 1 second scheduler
	}
	
	private Handler handler = new Handler();	
	/**
	 * The Handler was created on the main thread, so this runs there and may touch views.
	 */
	private Runnable runnable_play = new Runnable() {
		public void run() {
			
		    if (timer1!=null)
		    {
		        timer1.cancel();
		    }
		
		    Exit();
		}
	};
	
	public void Exit()
	{
		// This drops a pending timed exit, so pressing Back does not run Exit() a second time
		// later, and stops the countdown that the timed exit would have cancelled.
		handler.removeCallbacks(runnable_play);
		if (timer1 != null)
			timer1.cancel();
		
		mProgressHUD = ProgressHUD.show(PostViewActivity.this, "Deleting...", true, false, null);

	    List<ParseObject> list = new ArrayList<ParseObject>();
    	// Maps the stored indices back to posts, so selectedPosts must not change between
    	// showPhoto and Exit.
    	for(int i = 0; i<pCompleted.size(); i++)
    	{
    		ParseObject mPost = DataManager.selectedPosts.get(pCompleted.get(i));
    		list.add(mPost);
    	}
    	
		// The list may be empty. A failed delete shows the error and stays here, so Back tries
		// again.
		ParseObject.deleteAllInBackground(list, new DeleteCallback() {
				    public void done(ParseException e) {

				    	// The dialog is dismissed before the error check, so it closes on both
				    	// success and failure.
				    	mProgressHUD.dismiss();
				    	if (e != null) {
				    		Toast.makeText(PostViewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				    		return;
				    	}
				           
				    	Intent mHomeIntent = new Intent(PostViewActivity.this, HomeActivity.class);
				    	startActivity(mHomeIntent);
				    	finish();

				    }
				});		
	}
	
    /**
     * Timer task that updates the countdown text on the UI thread.
     * It is scheduled to run every second.
     */
    class showingTimeTask extends TimerTask
    {
		@Override
	    public void run() 
		{
		    runOnUiThread(new Runnable()
		    {
		        public void run() 
		        {
		            // Views can only be changed on the UI thread, so the timer thread hands this
		            // work to it.
		            strTiming = Integer.toString(nTiming);

		            txtShowTimeing.setText(strTiming);
		            
		            nTiming--;
		        }
		    });            
	    }
    }	
 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Dismisses a dialog left by an earlier Exit before Exit shows a new one.
        	if(mProgressHUD != null && mProgressHUD.isShowing())
        		mProgressHUD.dismiss();
        	
        	Exit();
        	
        	// Returning true consumes Back, so the activity does not close until Exit's delete
        	// succeeds.
        	return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }
 
}
