/*
 * Stand-in for the game, a cocos2d-x C++ program that is not rebuilt here. It shows the level
 * it got in the "nlevel" extra and ends the round as a win (DataManager.nGameResult = 1) or a
 * quit (6).
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinix.android.model.DataManager;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView level = new TextView(this);
        level.setText("Level " + getIntent().getIntExtra("nlevel", 1));
        layout.addView(level);
        layout.addView(resultButton("Win", 1));
        layout.addView(resultButton("Quit", 6));

        setContentView(layout);
    }

    private Button resultButton(String text, final int result) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.nGameResult = result;
                finish();
            }
        });
        return button;
    }
}
