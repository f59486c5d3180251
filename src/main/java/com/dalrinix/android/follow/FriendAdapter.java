/*
 * Lists users by name, each with a check_on or check_off image chosen by the item's isChecked
 * flag. getView inflates a new row on every call and never reuses convertView, so each row
 * reflects the item's current state. updateData swaps in a new list and tells the attached view to
 * redraw.
 */
package com.dalrinix.android.follow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinix.android.R;
import com.dalrinix.android.model.UserModel;

import java.util.List;

public class FriendAdapter extends BaseAdapter{
	Context context = null;
	List<UserModel> cellList = null;
	LayoutInflater inflater = null;
	private static class ViewHolder {
		public TextView titleView;
		public ImageView imageView;
	}
	
	/**
	 * The inflater is supplied by the caller instead of being looked up from the context.
	 */
	public FriendAdapter(Context context, LayoutInflater inflater, List<UserModel> cellList) {
		this.context = context;
		this.inflater = inflater;
		this.cellList = cellList;
	}
	
	@Override
	public int getCount() {
		if (cellList == null) {
			Log.d("SettingAdapter.java", "getCount: cellList is null");
			return 0;
		}
		return cellList.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public UserModel getItem(int position) {
		return cellList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating on every call means the check image always matches isChecked. The ViewHolder
		// stored as the tag is not read back in this method.
		View itemView = this.inflater.inflate(R.layout.search_friend_list, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleView = (TextView)itemView.findViewById(R.id.friend_username_textview);
        viewHolder.imageView = (ImageView)itemView.findViewById(R.id.friend_check_imageview);
        itemView.setTag(viewHolder);

        viewHolder.titleView.setText(cellList.get(position).getName());
        if (cellList.get(position).isChecked() == true)
        	viewHolder.imageView.setImageResource(R.drawable.check_on);
        else
        	viewHolder.imageView.setImageResource(R.drawable.check_off);
		return itemView;
	}
	
	/**
	 * Only the list reference is stored. notifyDataSetChanged makes the attached list call
	 * getCount and getView again against the new list.
	 */
	public void updateData(List<UserModel> cellList) {
		// update the adapter's dataset
		this.cellList = cellList;
		notifyDataSetChanged();
	}
}
