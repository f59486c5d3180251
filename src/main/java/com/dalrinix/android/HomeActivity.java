/*
 * Sets up the signed-in home screen. onCreate publishes this activity and the Parse current user
 * into DataManager's static fields, starts an asynchronous save whose server timestamp becomes
 * DataManager.serverTime, and wires each button to another screen, the menu popup or a camera
 * intent. Camera results return through onActivityResult. It either puts the photo bitmap into
 * DataManager.photo or copies the recording to external storage, then opens PostPreviewActivity
 * with a "type" extra. onResume re-reads the stored alert count, so a count changed while the user
 * was on another screen shows on return.
 */
package com.dalrinix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinix.android.dialog.MenuDialog;
import com.dalrinix.android.follow.FollowActivity;
import com.dalrinix.android.follow.NotificationActivity;
import com.dalrinix.android.model.DataManager;
import com.dalrinix.android.post.PostPreviewActivity;
import com.dalrinix.android.post.TodayPostActivity;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The hub after sign-in. It registers itself in DataManager, shows the user and the stored alert
 * count, and leads to following, today's posts, notifications, the menu and the photo or video
 * capture that starts a post.
 */
public class HomeActivity extends Activity {

    /**
     * The request codes let onActivityResult tell the two captures apart. Only REQUEST_PHOTO is
     * tested there, so any other code takes the video branch.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    private TextView alertCountTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The static registration lets other classes reach this screen, for instance to refresh
        // the alert count. onResume repeats it.
        DataManager.homeActivity = this;
        // A Parse user must already be signed in. The username read just below dereferences this
        // value, and initAlertCount uses its objectId.
        DataManager.currentuser = ParseUser.getCurrentUser();
        // The call is asynchronous: DataManager.serverTime keeps its old value until the save
        // callback runs, which is why the tests wait for it to become non-null.
        getServerTime();

        // Final so that the menu listener can capture it and pass it to MenuDialog.
        final String username = DataManager.currentuser.getUsername();
        ((TextView)findViewById(R.id.home_username_textview)).setText(username);
        alertCountTextView = (TextView)findViewById(R.id.home_alert_count_textview);

        findViewById(R.id.home_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FollowActivity.class));
            }
        });

        findViewById(R.id.home_today_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, TodayPostActivity.class));
            }
        });

        findViewById(R.id.home_notification_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
            }
        });

        findViewById(R.id.home_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialog menu = new MenuDialog(HomeActivity.this);
                menu.setUserName(username);
                // Gravity 0 with zero offsets places the popup at the origin of the window that
                // holds the clicked view.
                menu.showAtLocation(v, 0, 0);
            }
        });

        findViewById(R.id.home_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        });

        findViewById(R.id.home_video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Search and Notification clear the registration, so it is set again here.
        DataManager.homeActivity = this;
        // onResume also runs right after onCreate, so the count is first shown here and not in
        // onCreate.
        initAlertCount();
    }

    /**
     * Shows the alert count that PushNotificationReceiver stores for the current user.
     */
    public void initAlertCount() {
        SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The key is per user: objectId "abc" reads "alert_countabc". With nothing stored the
        // count shows 0.
        int count = pref.getInt("alert_count" + DataManager.currentuser.getObjectId(), 0);
        alertCountTextView.setText(Integer.toString(count));
    }

    /**
     * Reads the server clock as the updatedAt of a throwaway "temp" object, then deletes it.
     * PostActivity saves this time as each post's "posttime".
     */
    void getServerTime() {
        // On a failed save e is non-null, so serverTime keeps its previous value and the object is
        // not deleted.
        final ParseObject obj = new ParseObject("temp");
        obj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    DataManager.serverTime = obj.getUpdatedAt();
                    // The delete is not awaited; serverTime has already been taken from the
                    // object's timestamp.
                    obj.deleteInBackground();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no intent, opens no preview.
        if (resultCode != RESULT_OK || data == null) return;

        Intent preview = new Intent(this, PostPreviewActivity.class);
        if (requestCode == REQUEST_PHOTO) {
            // With no EXTRA_OUTPUT the camera returns a small thumbnail bitmap under "data". It
            // reaches the preview through the static field, not through the intent.
            DataManager.photo = (Bitmap)data.getExtras().get("data");
            preview.putExtra("type", "photo");
        } else {
            try {
                // PostActivity reads the recording from this fixed path.
                File dir = new File(Environment.getExternalStorageDirectory(), "Tapalive");
                // mkdirs returns false when the folder already exists. The result is ignored, and
                // the copy decides success.
                dir.mkdirs();
                // The content URI from the recorder is streamed into video.mp4, overwriting any
                // earlier recording there.
                copy(getContentResolver().openInputStream(data.getData()), new File(dir, "video.mp4"));
            } catch (IOException e) {
                // On a read or write failure the exception message is shown and no preview opens.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Clears any bitmap left from an earlier photo capture before the video preview opens.
            DataManager.photo = null;
            preview.putExtra("type", "video");
        }
        startActivity(preview);
    }

    /**
     * Copies in 16 KB chunks until read returns -1 at end of stream, then closes the output and
     * input streams.
     */
    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[1024 * 16];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }
}
