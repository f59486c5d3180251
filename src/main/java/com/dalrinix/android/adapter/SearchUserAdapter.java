/*
 * Shows search results as rows, each with a name and an add-friend button that is hidden for users
 * already marked as friends. A tap on the button reports the row position to clickAddFriend on the
 * hosting SearchActivity, so the context must be that activity. updateData swaps in a new result
 * list and redraws.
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
import com.dalrinix.android.follow.SearchActivity;
import com.dalrinix.android.model.UserModel;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<UserModel> cellList;
	
	public SearchUserAdapter(Context context, LayoutInflater inflater, List<UserModel> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }
	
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
    public View getView(final int position, View convertView, ViewGroup parent) {        
    	ViewHolder viewHolder = null;
    	// Views are found only when a row is inflated and are kept in the holder tag, so reused
    	// rows skip the lookups.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.select_user_list, null);
    		viewHolder = new ViewHolder();
    		viewHolder.titleView = (TextView) convertView.findViewById(R.id.select_username_textview);
    		viewHolder.btnAddFriend = (ImageView)convertView.findViewById(R.id.btnAddFriend);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		viewHolder.titleView.setText(cellList.get(position).getName());
		// Visibility is set in both branches because a reused row may still carry the state of the
		// user it showed before.
		if(cellList.get(position).getFriend()){
			viewHolder.btnAddFriend.setVisibility(View.GONE);
		}else{
			viewHolder.btnAddFriend.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind, so a reused row reports its current position rather
		// than an old one.
		viewHolder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SearchActivity) context).clickAddFriend(position);
			}
		});
        return convertView;
    }
    
    /**
     * Keeps the given list reference rather than copying it; notifyDataSetChanged makes the list
     * view call getCount and getView again.
     */
    public void updateData(List<UserModel> cellList) {
        this.cellList = cellList;
        notifyDataSetChanged();
    }
    
    private static class ViewHolder {
    	public TextView titleView;
    	public ImageView btnAddFriend;
    }
}
