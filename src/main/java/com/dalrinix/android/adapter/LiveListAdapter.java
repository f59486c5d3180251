/*
 * Adapts a list of notification Parse objects to rows that hold a name line and a minute line. Row
 * views are reused through a ViewHolder kept in the view tag. Rows of type "live" fill both lines
 * from the object's fields. updateData replaces the list and makes the list view redraw.
 */
package com.dalrinix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.dalrinix.android.R;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ParseObject> cellList;

    public LiveListAdapter(Context context, LayoutInflater inflater, List<ParseObject> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can exist before any data arrives.
        if(cellList == null) {
            Log.d("SettingAdapter.java", "getCount: cellList is null");
            return 0;
        }
        return cellList.size();
    }

    @Override
    public ParseObject getItem(int i) {
        return cellList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not tied to objects and change when the list
        // is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ParseObject cell = cellList.get(i);
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.notification_live_list, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.notification_username_textview);
            holder.minuteView = (TextView) view.findViewById(R.id.notification_minute_textview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only "live" rows set the name and minute and make the minute visible; other rows clear
        // a recycled row's name and hide its minute.
        if(cell.getString("type").equals("live")){
            // The name line joins "fromUser" and "liveDescription" with a colon, e.g.
            // "user1:Match"; a missing field prints as "null".
            holder.nameView.setText(cell.getString("fromUser")+":"+cell.getString("liveDescription"));
            // "liveMinute" is read as a string and shown as stored, without any formatting.
            holder.minuteView.setText(cell.getString("liveMinute"));
            holder.minuteView.setVisibility(View.VISIBLE);

        } else {
            holder.nameView.setText("");
            holder.minuteView.setVisibility(View.GONE);
        }


        return view;
    }

    public void updateData(List<ParseObject> data) {
        // The list is kept by reference, so changes the caller makes to it appear after the next
        // redraw.
        cellList = data;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView nameView;
        public TextView minuteView;
    }

}
