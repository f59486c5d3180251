/*
 * Shows the settings screen. Its logout button opens the first sign-in screen and then finishes
 * this activity, so pressing Back from the sign-in screen does not return to settings.
 */
package com.dalrinix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Button logoutBtn = (Button)findViewById(R.id.setting_logout_btn);

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goto First Sign page
                Intent goToSign = new Intent(SettingActivity.this, FirstSignActivity.class);
                startActivity(goToSign);
                finish();
            }
        });
    }


}
