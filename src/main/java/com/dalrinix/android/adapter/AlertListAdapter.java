/*
 * Adapts a list of Parse objects to rows that each hold one text view. Row views are reused
 * through a ViewHolder kept in the view tag. updateData swaps in a new list and makes the list
 * view redraw.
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

public class AlertListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ParseObject> cellList;

    public AlertListAdapter(Context context, LayoutInflater inflater, List<ParseObject> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be created before any data arrives.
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
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ParseObject cell = cellList.get(i);
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.alert_list_item, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.txtAlert);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only "message" rows show their "content"; every other type clears the text, because a
        // reused view may still hold an earlier row's text.
        if(cell.getString("type").equals("message")){
            holder.nameView.setText(cell.getString("content"));
        } else {
            holder.nameView.setText("");
        }


        return view;
    }

    public void updateData(List<ParseObject> data) {
        // The list is kept by reference, not copied, so changes the caller makes to it appear
        // after the next redraw.
        cellList = data;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView nameView;
    }

}
