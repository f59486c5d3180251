/*
 * Builds a menu popup from a layout once, in the constructor, and shows or hides it on demand. A
 * single click handler routes taps on the name label and the three buttons by view id. The name
 * opens an alert repeating it, search opens SearchActivity, and logout opens FirstSignActivity and
 * finishes the host activity. The actions that leave the menu also dismiss the popup.
 */
package com.dalrinix.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinix.android.FirstSignActivity;
import com.dalrinix.android.R;
import com.dalrinix.android.follow.SearchActivity;

public class MenuDialog implements View.OnClickListener {
	TextView txtUserName ;
	Button btnChat;
	Button btnSearch;
	Button btnLogout;
	Activity context;
	public View parent;
	public PopupWindow popupWindow;
	boolean bShowSetting = true;
	private int viewType;
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public void setShowSetting(boolean bShow)
	{
		bShowSetting = bShow;
	}
	public MenuDialog(Activity context)
	{
		LayoutInflater layoutInfalter = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		parent = layoutInfalter.inflate(R.layout.dialog_menu, null);
		// The last argument makes the popup focusable, so it takes key and touch focus while
		// shown.
		popupWindow = new PopupWindow(parent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		this.context = context;
		
		txtUserName = (TextView)parent.findViewById(R.id.txtUserName);
		btnChat = (Button)parent.findViewById(R.id.btnChat);
		btnSearch = (Button)parent.findViewById(R.id.btnSearch);
		btnLogout = (Button)parent.findViewById(R.id.btnLogout);
		
		txtUserName.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}
	
	public void showAtLocation(View v1,int x, int y)
	{
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.update();
		// Converts 150 by 200 dp to pixels using the screen density. At density 2.0 this is 300 by
		// 400 pixels, which replaces the full-size values given in the constructor.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
	    context.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
	    context.getResources().getDisplayMetrics());
			
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// x and y are offsets from the bottom-right corner of the window that holds v1.
		popupWindow.showAtLocation(v1, Gravity.BOTTOM|Gravity.RIGHT, x, y);
	}
	
	public void hide()
	{
		popupWindow.dismiss();
	}
	
	public boolean isVisible()
	{
		return popupWindow.isShowing();
	}
	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored.
		switch(v.getId())
		{
		case R.id.txtUserName:
			UserName();
			break;
		case R.id.btnChat:
			Chat();
			break;
		case R.id.btnSearch:
			Search();
			break;
		case R.id.btnLogout:
			Logout();
			break;
		}
	}
	public void setUserName(String name)
	{
		// The text set here is also the message that UserName shows.
		txtUserName.setText(name);
	}
	
	public void UserName(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(txtUserName.getText().toString())
	           .setTitle(R.string.app_name);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog dialog = builder.create();
	    dialog.show();
	    // The alert is shown before the popup closes; it is its own window, so it stays on screen.
	    hide();
	}
	
	public void Chat(){
		
	}
	
	public void Search(){
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
		hide();
	}
	
	public void Logout(){
		Intent intent = new Intent(context, FirstSignActivity.class);
		context.startActivity(intent);
		// Finishing the host activity means that going back from the sign-in screen does not
		// return to it.
		context.finish();
		hide();
	}
}
