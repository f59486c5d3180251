/*
 * Shows a list of Parse users as one text row each, labelled with the user's "username" field. The
 * inflater comes from the activity passed in, and rows are reused through a holder tag that keeps
 * the text view.
 */
package com.dalrinix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseUser;
import com.dalrinix.android.R;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

	Activity act;
	LayoutInflater		inflater;
	ArrayList<ParseUser> userList;
	
	public static class ViewHolder {
	      public TextView usernameTextView;
	   }
	
	/**
	 * Leaves the list and inflater unset, so getCount and getView need the two-argument
	 * constructor to have been used.
	 */
	public UserListAdapter() {}
	
	public UserListAdapter(Activity act, ArrayList<ParseUser> userList) {
		this.act = act;
		this.userList = userList;
		// The inflater is taken from the given activity's system services, so callers pass only
		// the activity and the list.
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	   public int getCount() {
	      // The list must be non-null here, since its size is read directly.
	      return userList.size() ;
	   }

	   @Override
	   public Object getItem(int position) {
	      return null;
	   }

	   @Override
	   public long getItemId(int position) {
	      return 0;
	   }

	   @Override
	   public View getView(final int position, View convertView, ViewGroup parent) {

	      View rowView;
	      ViewHolder holder;

	      // Only a new row is inflated and searched; a recycled one gets its holder from the tag.
	      if(convertView == null) {
	         holder = new ViewHolder();
	         rowView = inflater.inflate(R.layout.row_search_user_view, null);
	         holder.usernameTextView = (TextView) rowView.findViewById(R.id.UsernameTextView);

	         rowView.setTag(holder);
	      }
	      else {
	         rowView = convertView;
	         holder = (ViewHolder) convertView.getTag();
	      }


	      //Just load the user at the appropriate position

	       ParseUser user = userList.get(position);
	       holder.usernameTextView.setText(user.getString("username"));
	       return rowView;

	   }
}
