/*
 * Binds a list of Parse request objects to rows that show the sender and an accept button. Each
 * row takes its label from "fromUser". Tapping the button passes that row's object to ClickItem on
 * the hosting NotificationActivity, so the adapter must be built with that activity as its
 * context.
 */
package com.dalrinix.android.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.dalrinix.android.R;
import com.dalrinix.android.follow.NotificationActivity;

import java.util.List;

public class RequestAdapter extends BaseAdapter {
	Activity context;
	 LayoutInflater inflater;
	 List<ParseObject> cellList;

    
    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        if (cellList == null) {
            Log.d("SettingAdapter.java", "getCount: cellList is null");
            return 0;
        }
        return cellList.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return cellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listener below captures this row's object.
        final ParseObject cell = cellList.get(position);
        
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.request_listview_item, null);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The views are looked up on every call, for new and reused rows alike, and the new holder
        // replaces any earlier tag.
        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.textView);
        viewHolder.btnYes = (ImageView)convertView.findViewById(R.id.btn_yes);
        convertView.setTag(viewHolder);
        
        viewHolder.nameView.setText(cell.getString("fromUser"));
        // The listener is set again on each bind, so a reused row reports the object now at its
        // position, not the one it first showed.
        viewHolder.btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((NotificationActivity) context).ClickItem(cell);
			}
		});
        
        // For type "friend" the label becomes, for example, "alice Sent Friend Request"; other
        // types keep the bare sender name set above.
        if(cell.getString("type").equals("friend"))
        	viewHolder.nameView.setText(cell.getString("fromUser") + " Sent Friend Request");
        
        return convertView;
    }
    
    private static class ViewHolder {
    	public TextView nameView;
    	public ImageView btnYes;
    }
    
    public RequestAdapter(Activity context, LayoutInflater inflater, List<ParseObject> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }
}
