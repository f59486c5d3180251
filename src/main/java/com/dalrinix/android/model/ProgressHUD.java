/*
 * A dialog showing an animated spinner with an optional message line. show builds it with the
 * ProgressHUD style and progress_hud layout, hides the message when it is empty, centers and
 * lightly dims the window, then displays it and returns it so the caller can dismiss it later.
 */
package com.dalrinix.android.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinix.android.R;

public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Starts the spinner's background animation on each focus change, gained or lost; the
	 * background must be an AnimationDrawable for the cast to hold.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();
	}

	/**
	 * A null or empty message is ignored and the earlier text stays; otherwise the view is made
	 * visible again in case show hid it.
	 */
	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0){
			findViewById(R.id.message).setVisibility(View.VISIBLE);

			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);

			txt.invalidate();
		}
	}

	public static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
	{
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_hud);
		if (message == null || message.length() == 0){
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		}else{
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

                
		// Gravity is set on the window's attributes object, then the same object gets dimAmount
		// 0.2 (0 is no dimming, 1 is fully dark) and is applied through setAttributes.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

		dialog.show();

		return dialog;
	}
}
