/*
 * Shows users as rows with a name and a check image chosen from each model's checked flag. Rows
 * are inflated once and reused through a holder tag. updateData replaces the list and asks the
 * list view to redraw, which is when a changed checked flag becomes visible.
 */
package com.dalrinix.android.adapter;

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

public class UserAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	
	List<UserModel> cellList;
    
    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if (cellList == null) {
            Log.d("SettingAdapter.java", "getCount: cellList is null");
            return 0;
        }
        return cellList.size();
    }

    @Override
    public UserModel getItem(int position) {
        return cellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
    	
    	ViewHolder viewHolder = null;
    	// Views are found only when a row is inflated; reused rows take them from the tag.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.friend_user_list, null);
    		viewHolder = new ViewHolder();
    		viewHolder.titleView = (TextView) convertView.findViewById(R.id.select_username_textview);
    		viewHolder.imageView = (ImageView)convertView.findViewById(R.id.select_check_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		viewHolder.titleView.setText(cellList.get(position).getName());
		// Both branches set an image because a reused row may still show the other one.
		if(cellList.get(position).isChecked())
			viewHolder.imageView.setImageResource(R.drawable.check_on);
		else
			viewHolder.imageView.setImageResource(R.drawable.check_off);
		
        return convertView;
    }
    
    public UserAdapter(Context context, LayoutInflater inflater, List<UserModel> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }
    
    /**
     * Keeps the given list reference itself, then notifies so every visible row is rebound.
     */
    public void updateData(List<UserModel> cellList) {
        this.cellList = cellList;
        notifyDataSetChanged();
    }
    
    private static class ViewHolder {
    	public TextView titleView;
    	public ImageView imageView;
    }
}
